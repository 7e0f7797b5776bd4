/*
 * Sends a transaction confirmation to the web service's "trnConfirm" endpoint on a background
 * thread and parses the Boolean answer. The result reaches the ITicketConfirmed callback only if
 * no exception was recorded. When an exception was recorded, onError offers a retry dialog. Retry
 * starts a fresh task with the same input. Cancel shows an error dialog whose button finishes the
 * activity.
 */
package pl.jaldevo.asynctasc;

import android.app.Activity;
import android.os.AsyncTask;

import com.jalvito.util.AsyncTaskWithDialogs;
import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;

import pl.jaldevo.R;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.apiinput.TrnConfirmInput;
import pl.jaldevo.utils.JsonParser;
import pl.jaldevo.utils.WebServiceClient;

public class ConfirmAsyncTask extends AsyncTaskWithDialogs<TrnConfirmInput, Void, Boolean> {

    public interface ITicketConfirmed {
        void onTicketConfirmed(Boolean confirmedResult);
    }

    /**
     * Saved in doInBackground so the retry listener can resend the same input.
     */
    TrnConfirmInput mParam;
    private ITicketConfirmed confirmed;

    public ConfirmAsyncTask(Activity activity, ITicketConfirmed confirmed) {
        super(activity, false, activity.getString(R.string.order_is_confirmating));
        this.confirmed = confirmed;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onError() {
        CustomOnClickListener retryListener = new CustomOnClickListener() {
            @Override
            public void onClick() {
                // A new task is built because an AsyncTask instance can execute only once.
                ConfirmAsyncTask task = new ConfirmAsyncTask(activity, confirmed);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mParam);
            }
        };

        CustomOnClickListener cancelListener = new CustomOnClickListener() {
            @Override
            public void onClick() {
                DialogUtil.showInfoDialogB24(activity,
                        activity.getString(R.string.ticket_processing_error),
                        activity.getString(R.string.error), new CustomOnClickListener() {
                            @Override
                            public void onClick() {
                                activity.finish();
                            }
                        });
            }
        };

        // An exact match on the exception message tells a missing connection apart from other
        // failures; both branches offer the same retry and cancel choices, and only the title text
        // differs.
        if (exception != null && "No Internet connection".equals(exception.getMessage())) {
            DialogUtil.showRetryDialogB24(activity, activity.getString(R.string.connection_error),
                    activity.getString(R.string.comunication_error_label), retryListener, cancelListener);
        } else {
            DialogUtil.showRetryDialogB24(activity, activity.getString(R.string.server_error),
                    activity.getString(R.string.comunication_error_label), retryListener, cancelListener);
        }
    }

    @Override
    protected Boolean doInBackground(TrnConfirmInput... items) {
        mParam = items[0];
        // Stays false when the request or the parsing throws, but in that case onPostExecute does
        // not pass it to the callback.
        Boolean confirmedResult = false;

        try {
            String result = WebServiceClient.doPost(items[0].toJson(), "trnConfirm");
            confirmedResult = JsonParser.parseTrnConfirmResult(result);

        } catch (Exception e) {

            LogUtil.logE(e);
            exception = e;
        }

        return confirmedResult;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (exception == null) {
            if (confirmed != null) confirmed.onTicketConfirmed(result);
        }

    }
}
