package pl.jaldevo.utils;

import pl.jaldevo.model.ErrorInfo;

/**
 * The web service refused a seat reservation (error codes 200-299).
 */
public class ReservationErrorException extends WebServiceException {
    private static final long serialVersionUID = 1L;

    /**
     * Thrown by WebServiceClient.doPost for error codes 200 to 299.
     */
    public ReservationErrorException(final ErrorInfo errorInfo) {
        super(errorInfo);
    }

}
