/*
 * Registers a ticket cart as a transaction with the web service in the background and reports the
 * session id, or one of three failure outcomes, to an OnTransactionRegistered listener.
 * doInBackground keeps the cart and any exception in fields, and onPostExecute reports the session
 * id on success. onError picks a dialog by exception type or message, and its buttons lead to a
 * retry or to the session-expired, reservation-error or cancel callbacks. Cancelling the progress
 * dialog marks the task cancelled, so neither later step reports anything else.
 */
package pl.jaldevo.comm;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.jalvito.util.CancalableAsyncTaksWithDialogs;
import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;

import pl.jaldevo.R;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.room.TicketsCart;
import pl.jaldevo.model.room.TrnRegisterResult;
import pl.jaldevo.utils.ReservationErrorException;
import pl.jaldevo.utils.SessionExpiredException;
import pl.jaldevo.utils.WebServiceClient;

public class TrnRegisterManualTask extends CancalableAsyncTaksWithDialogs<TicketsCart, Void, TrnRegisterResult> {

    private final OnTransactionRegistered listener;

    private TicketsCart cart;


    public TrnRegisterManualTask(Activity activity, OnTransactionRegistered _listener) {
        super(activity, false);
        listener = _listener;

        // Setting isCancelled before notifying the listener makes onError and onPostExecute return
        // early, so after a dialog cancel the listener sees trnCancelled and nothing more.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCancelled = true;
                dialog.dismiss();
                listener.trnCancelled();
            }
        });

        showDialog = true;
    }

    @Override
    protected void onError() {

        if (isCancelled)
            return;

        CustomOnClickListener retryListener = new CustomOnClickListener() {
            @Override
            public void onClick() {
                // A finished AsyncTask cannot be executed again, so retry starts a new task with
                // the same listener and the cart saved by doInBackground.
                new TrnRegisterManualTask(activity, listener)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cart);
            }
        };
        CustomOnClickListener sessionExpiredListener = new CustomOnClickListener() {
            @Override
            public void onClick() {

                if (listener != null) {
                    listener.onSessionExpired();
                }
            }
        };
        CustomOnClickListener reservationErrorListener = new CustomOnClickListener() {
            @Override
            public void onClick() {

                if (listener != null) {
                    listener.onReservationError();
                }
            }
        };
        CustomOnClickListener cancelListener = new CustomOnClickListener() {
            @Override
            public void onClick() {

                if (listener != null) {
                    listener.trnCancelled();
                }
            }
        };

        // The typed exceptions are checked before the message test; a session-expired or
        // reservation error shows an info dialog with no retry, carrying the server's text from
        // mErrorInfo.
        if (exception != null && exception instanceof SessionExpiredException) {

            String errorMessage = ((SessionExpiredException) exception).mErrorInfo.getErrorInfo();

            DialogUtil.showInfoDialogB24(activity,
                    errorMessage,
                    activity.getString(R.string.error),
                    sessionExpiredListener);

        } else if (exception != null && exception instanceof ReservationErrorException) {

            String errorMessage = ((ReservationErrorException) exception).mErrorInfo.getErrorInfo();

            // Here the fixed reservation_error_message string and the server text sit in the
            // reverse argument positions from the session-expired branch.
            DialogUtil.showInfoDialogB24(activity,
                    activity.getString(R.string.reservation_error_message),
                    errorMessage,
                    reservationErrorListener);

        } else if (exception != null && "No Internet connection".equals(exception.getMessage())) {
            // Only the exact message "No Internet connection" gets the connection_error text;
            // every other failure falls to the server_error dialog, and both dialogs offer retry
            // or cancel.
            DialogUtil.showRetryDialogB24(activity,
                    activity.getString(R.string.connection_error),
                    activity.getString(R.string.comunication_error_label),
                    retryListener,
                    cancelListener);
        } else {

            DialogUtil.showRetryDialogB24(activity,
                    activity.getString(R.string.server_error),
                    activity.getString(R.string.comunication_error_label),
                    retryListener,
                    cancelListener);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected TrnRegisterResult doInBackground(TicketsCart... cart) {
        this.cart = cart[0];
        TrnRegisterResult result = null;
        try {
            // The cart builds its own request body and names the web method; any exception from
            // the post or from building TrnRegisterResult is stored and leaves the result null.
            String jResult = WebServiceClient.doPost(this.cart.toJson(), this.cart.getWebMethodName());

            TrnRegisterResult trnRegisterResult = new TrnRegisterResult(jResult);
            result = trnRegisterResult;

        } catch (Exception e) {
            LogUtil.logE(e);
            exception = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(TrnRegisterResult result) {
        if (isCancelled) {
            return;
        }
        if (result != null && exception == null) {
            if (listener != null) {
                // The listener is told only the session id; the log line relies on the result's
                // toString.
                listener.onTransactionRegistered(result.getSessionId());
                LogUtil.logD("TRANSACTION SESSION ID " + result);
            }

        }

        super.onPostExecute(result);

    }

    public interface OnTransactionRegistered {

        void onTransactionRegistered(String sessionId);

        void onSessionExpired();

        void onReservationError();

        void trnCancelled();
    }
}
