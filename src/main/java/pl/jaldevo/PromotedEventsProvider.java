/*
 * Process-wide holder for the promoted events download. The downloading code stores the JSON text
 * or an exception here, and the one registered listener is told when either is stored. Registering
 * later replays nothing, so a listener should also check getResult and getError. Only callers set
 * and read the resolved and service-alive flags; nullify drops the instance, so the next
 * getInstance starts empty.
 */
package pl.jaldevo;

public class PromotedEventsProvider {

    private static PromotedEventsProvider instance;

    private boolean isResolved = false;
    private boolean isServiceAlive = false;

    private String mPromotedEventsJson;
    private Exception mException;
    private PromotedEventsListener mListener;

    private PromotedEventsProvider() {
    }

    public static PromotedEventsProvider getInstance() {
        if (instance == null) {
            instance = new PromotedEventsProvider();
        }
        return instance;
    }

    public String getResult() {
        return mPromotedEventsJson;
    }

    public Exception getError() {
        return mException;
    }

    public void setResult(String result) {
        this.mPromotedEventsJson = result;
        if (mListener != null) {
            mListener.onSuccess(result);
        }
    }

    public void setError(Exception exception) {
        this.mException = exception;
        if (mListener != null) {
            mListener.onError(exception);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void registerListener(PromotedEventsListener listener) {
        this.mListener = listener;
    }

    public boolean isDownloadResolved() {
        return isResolved;
    }

    public void setDownloadAsResolved() {
        this.isResolved = true;
    }

    public void setDownloadAsPending() {
        this.isResolved = false;
    }

    public void nullify() {
        instance = null;
    }

    public boolean isDownloading() {
        return isServiceAlive;
    }

    public void setServiceAlive(boolean isDownloading) {
        this.isServiceAlive = isDownloading;
    }
}
