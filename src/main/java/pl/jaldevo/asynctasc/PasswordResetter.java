/*
 * Asks the "resetPassword" endpoint for a password reset on a background thread. When the parsed
 * reply text is non-empty, it is shown in an info dialog. Dialogs are always enabled. On failure,
 * onError shows the server's own message, a connection-error retry dialog or a generic
 * server-error retry dialog.
 */
package pl.jaldevo.asynctasc;

import android.app.Activity;
import android.os.AsyncTask;

import com.jalvito.util.CancalableAsyncTaksWithDialogs;
import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;

import pl.jaldevo.R;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.ResetPasswordParams;
import pl.jaldevo.utils.JsonParser;
import pl.jaldevo.utils.WebServiceClient;
import pl.jaldevo.utils.WebServiceException;

public class PasswordResetter extends CancalableAsyncTaksWithDialogs<ResetPasswordParams, Void, String> {

    /**
     * Saved in doInBackground so the retry listener can start a new task with the same input.
     */
    private ResetPasswordParams resetParams;


    public PasswordResetter(Activity activity) {
        super(activity, false, activity.getString(R.string.loading));
        showDialog = true;
    }

    @Override
    protected void onError() {
        CustomOnClickListener retryListener = new CustomOnClickListener() {
            @Override
            public void onClick() {
                PasswordResetter task = new PasswordResetter(activity);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resetParams);
            }
        };
        // A server-reported error shows the server's message with no retry option; only connection
        // and other failures can be retried.
        if (exception != null && exception instanceof WebServiceException) {
            String message = ((WebServiceException) exception).mErrorInfo.getErrorInfo();
            DialogUtil.showInfoDialogB24(activity, message, activity.getString(R.string.error));
        } else if (exception != null && "No Internet connection".equals(exception.getMessage())) {
            DialogUtil.showRetryDialogB24(activity, activity.getString(R.string.connection_error),
                    activity.getString(R.string.comunication_error_label), retryListener);
        } else {
            DialogUtil.showRetryDialogB24(activity, activity.getString(R.string.server_error),
                    activity.getString(R.string.comunication_error_label), retryListener);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(ResetPasswordParams... items) {
        resetParams = items[0];
        String result = null;
        try {

            result = JsonParser.parseResetPasswordResult(WebServiceClient.doPost(items[0].toJson(), "resetPassword"));
            LogUtil.logD("LOGIN result: " + result);

        } catch (Exception e) {
            LogUtil.logE(e);
            exception = e;
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null or empty reply shows nothing, so in that case the user sees no result dialog.
        if (result != null && !result.equals("")) {
            DialogUtil.showInfoDialogB24(activity, result, activity.getString(R.string.password_reset_result));
        }
    }

}
