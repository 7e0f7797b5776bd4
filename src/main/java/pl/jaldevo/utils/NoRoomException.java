/*
 * Checked exception that carries an ErrorInfo, exposed through the public mErrorInfo field.
 */
package pl.jaldevo.utils;

import pl.jaldevo.model.ErrorInfo;

public class NoRoomException extends Exception {
    private static final long serialVersionUID = 1L;
    public final ErrorInfo mErrorInfo;

    public NoRoomException(final ErrorInfo errorInfo) {
        mErrorInfo = errorInfo;
    }

}
