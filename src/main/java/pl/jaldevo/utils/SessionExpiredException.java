package pl.jaldevo.utils;

import pl.jaldevo.model.ErrorInfo;

/**
 * The web service no longer accepts the user's session (error codes 100-199).
 */
public class SessionExpiredException extends WebServiceException {
    private static final long serialVersionUID = 1L;

    /**
     * Thrown by WebServiceClient.doPost for error codes 100 to 199.
     */
    public SessionExpiredException(final ErrorInfo errorInfo) {
        super(errorInfo);
    }

}
