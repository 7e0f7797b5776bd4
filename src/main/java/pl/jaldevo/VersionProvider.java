/*
 * Process-wide holder for the version check result, which App.checkVersion reads, and for its
 * error. A result or error is passed to the current listener when it is stored, and setListener
 * replays stored values to a new listener while the provider is not resolved. Handing an error to
 * a listener marks the provider resolved, so later listeners get no replay; a success does not.
 */
package pl.jaldevo;

import com.jalvito.util.LogUtil;

import pl.jaldevo.model.GetVersionResult;

public class VersionProvider {

    private static VersionProvider instance;
    private GetVersionResult mGetVersionResult;
    private Exception mException;
    private boolean resolved = false;

    private VersionProvider() {
    }

    /**
     * If both a result and an error are stored, the new listener receives both, the success first.
     */
    public void setListener(OnGetVersionCompletedListener listener) {
        this.mListener = listener;
        if (mListener != null && !resolved) {
            if (mGetVersionResult != null) {
                mListener.onGetVersionSuccess(mGetVersionResult);
            }
            if (mException != null) {
                mListener.onGetVersionError(mException);
                setResolved(true);
            }
        }
    }

    /**
     * The next getInstance creates a fresh, unresolved provider.
     */
    public void nullify(){
        instance = null;
    }

    private OnGetVersionCompletedListener mListener;

    public static VersionProvider getInstance() {
        if (instance == null) {
            instance = new VersionProvider();
        }
        return instance;
    }

    public GetVersionResult getResult() {
        return mGetVersionResult;
    }

    public Exception getError() {
        return mException;
    }

    public void setError(Exception mException) {
        this.mException = mException;
        if (mListener != null) {
            mListener.onGetVersionError(mException);
            setResolved(true);
        }
    }

    public void setVersion(GetVersionResult result) {
        this.mGetVersionResult = result;
        LogUtil.logD("Setting version , listener " + mListener);
        if (mListener != null) {
            mListener.onGetVersionSuccess(result);
        }
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        LogUtil.logD("setting resolved " + resolved);
        this.resolved = resolved;
    }

    public interface OnGetVersionCompletedListener {
        public void onGetVersionSuccess(GetVersionResult result);

        public void onGetVersionError(Exception exception);
    }

}
