/*
 * Downloads user data from the "getUserData" endpoint on a background thread and parses it into
 * UserData; a non-null result goes to an IUserDataDownloaded callback. Failures are stored in
 * exception and handled in onError, whose behaviour depends on showDialog. Without dialogs, only
 * an expired session is acted on. With dialogs, an expired session, a web-service error and any
 * other failure each get their own dialog. Cancelling the task finishes the activity.
 */
package pl.jaldevo.asynctasc;

import android.app.Activity;
import android.os.AsyncTask;

import com.jalvito.util.CancalableAsyncTaksWithDialogs;
import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;

import pl.jaldevo.R;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.UserData;
import pl.jaldevo.model.apiinput.GetUserData;
import pl.jaldevo.utils.JsonParser;
import pl.jaldevo.utils.SessionExpiredException;
import pl.jaldevo.utils.WebServiceClient;
import pl.jaldevo.utils.WebServiceException;

/**
 * AsyncTask for retrieving user data
 */
public class GetUserDataAsyncTask extends CancalableAsyncTaksWithDialogs<GetUserData, Void, UserData> {

    public interface IUserDataDownloaded {
        void onUserDataDownloaded(UserData userData);

        void onCancel();

        void onSessionExpired();
    }

    private IUserDataDownloaded onUserDataDownloaded;
    /**
     * Saved in doInBackground so a retry can repeat the same request.
     */
    private GetUserData param;


    public GetUserDataAsyncTask(Activity activity, IUserDataDownloaded onUserDownloaded, boolean showDialog) {
        super(activity, false);
        this.onUserDataDownloaded = onUserDownloaded;
        // Also decides in onError whether failures other than an expired session are reported at
        // all.
        this.showDialog = showDialog;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UserData doInBackground(GetUserData... items) {
        param = items[0];
        UserData result = null;
        try {
            String response = WebServiceClient.doPost(items[0].toJson(), "getUserData");
            result = JsonParser.parseUserData(response);
            LogUtil.logD("GetUserData result: " + result);
        } catch (Exception e) {
            LogUtil.logE(e);
            exception = e;
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        LogUtil.logD("GetUserData cancelled");
        // Cancelling closes the calling activity, unlike LoginAsyncTask, which only logs.
        activity.finish();
    }

    @Override
    protected void onError() {
        CustomOnClickListener sessionExpiredListener = new CustomOnClickListener() {
            @Override
            public void onClick() {
                if (onUserDataDownloaded != null)
                    onUserDataDownloaded.onSessionExpired();
            }
        };

        // In silent mode the session-expired callback fires at once, before the user sees the
        // message, and the info dialog gets no click listener; any other error is ignored.
        if (!showDialog) {
            if (exception instanceof SessionExpiredException) {
                sessionExpiredListener.onClick();
                String message = ((SessionExpiredException) exception).mErrorInfo.getErrorInfo();
                DialogUtil.showInfoDialogB24(activity, message, activity.getString(R.string.error), null);
            }
            return;
        }


        CustomOnClickListener retryListener = new CustomOnClickListener() {
            @Override
            public void onClick() {
                // A fresh task is built with the same callback and dialog setting, since an
                // AsyncTask runs only once.
                GetUserDataAsyncTask task = new GetUserDataAsyncTask(activity,onUserDataDownloaded,showDialog);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, GetUserDataAsyncTask.this.param);
            }
        };

        CustomOnClickListener cancelClick = new CustomOnClickListener() {
            @Override
            public void onClick() {
                activity.finish();
            }
        };

        // With dialogs, the session-expired callback waits until the user dismisses the message. A
        // web-service error shows the server's own message, and any other failure a generic server
        // error; both of these offer retry, or cancel, which finishes the activity.
        if (exception instanceof SessionExpiredException) {
            String message = ((SessionExpiredException) exception).mErrorInfo.getErrorInfo();
            DialogUtil.showInfoDialogB24(activity, message, activity.getString(R.string.error), sessionExpiredListener);
        } else if (exception instanceof WebServiceException) {
            String message = ((WebServiceException) exception).mErrorInfo.getErrorInfo();
            DialogUtil.showRetryDialogB24(activity, message, activity.getString(R.string.error), retryListener, cancelClick);
        } else {
            DialogUtil.showRetryDialogB24(activity, activity.getString(R.string.server_error),
                    activity.getString(R.string.error), retryListener, cancelClick);
        }
    }

    @Override
    protected void onPostExecute(UserData result) {
        super.onPostExecute(result);
        // A null result, whether from a failure or from the parser, never reaches the callback.
        if (result != null)
            if (onUserDataDownloaded != null)
                onUserDataDownloaded.onUserDataDownloaded(result);
    }
}
