/*
 * Callback for the promoted events download: the result text on success, or the exception.
 */
package pl.jaldevo;

public interface PromotedEventsListener {
    public void onSuccess(String result);

    public void onError(Exception exception);
}
