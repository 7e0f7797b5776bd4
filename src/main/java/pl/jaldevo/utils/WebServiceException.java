package pl.jaldevo.utils;

import pl.jaldevo.model.ErrorInfo;

/**
 * An error the web service reported in its reply (result.error), carrying the server's ErrorInfo.
 */
public class WebServiceException extends Exception {
    private static final long serialVersionUID = 1L;
    public final ErrorInfo mErrorInfo;

    public WebServiceException(final ErrorInfo errorInfo) {
        // The message is the server's error text; errorInfo must not be null.
        super(errorInfo.getErrorInfo());
        mErrorInfo = errorInfo;
    }

}
