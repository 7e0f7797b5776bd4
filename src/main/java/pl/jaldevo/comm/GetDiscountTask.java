/*
 * Asks the web service for the discount on a ticket cart in the background and reports it as an
 * int to an OnDiscountRecalculated listener. doInBackground posts the cart's discount JSON and
 * keeps the cart and any exception in fields. onPostExecute forwards the discount only when a
 * result exists and no exception was stored. onError offers a retry dialog whose retry button
 * starts a fresh task with the same cart and whose close button reports cancellation.
 */
package pl.jaldevo.comm;

import android.app.Activity;
import android.os.AsyncTask;

import com.jalvito.util.CancalableAsyncTaksWithDialogs;
import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;

import pl.jaldevo.R;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.CartDiscount;
import pl.jaldevo.model.room.TicketsCart;
import pl.jaldevo.utils.WebServiceClient;

public class GetDiscountTask extends CancalableAsyncTaksWithDialogs<TicketsCart, Void, CartDiscount> {

    private final OnDiscountRecalculated listener;

    private TicketsCart cart;


    public GetDiscountTask(Activity activity, OnDiscountRecalculated listener) {
        super(activity, false);
        this.listener = listener;

        // Unlike TrnRegisterManualTask, no dialog cancel listener is set; the only cancellation
        // report to the listener comes from the close button built in onError.
        setCancelable(false);
        showDialog = true;
    }

    @Override
    protected void onError() {
        if (isCancelled)
            return;

        CustomOnClickListener retryListener = new CustomOnClickListener() {
            @Override
            public void onClick() {
                // An AsyncTask instance runs only once, so retry builds a new task and resubmits
                // the cart saved by doInBackground on the thread pool executor.
                new GetDiscountTask(activity, listener)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cart);
            }
        };
        CustomOnClickListener closeListener = new CustomOnClickListener() {
            @Override
            public void onClick() {

                if (listener != null) {
                    listener.onDiscountRecalculationCancelled();
                }
            }
        };

        // Only an exception whose message is exactly "No Internet connection" gets the
        // connection_error text; any other failure, including a null exception, gets the
        // server_error text.
        if (exception != null && "No Internet connection".equals(exception.getMessage())) {
            DialogUtil.showRetryDialogB24(activity,
                    activity.getString(R.string.connection_error),
                    activity.getString(R.string.comunication_error_label),
                    retryListener,
                    closeListener);
        } else {

            DialogUtil.showRetryDialogB24(activity,
                    activity.getString(R.string.server_error),
                    activity.getString(R.string.comunication_error_label),
                    retryListener, closeListener);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected CartDiscount doInBackground(TicketsCart... cart) {
        this.cart = cart[0];
        CartDiscount result = null;
        try {
            String jResult = WebServiceClient.doPost(this.cart.toGetDiscountJson(), this.cart.getDiscountWebMethodName());
            CartDiscount newDiscount = new CartDiscount(jResult);
            result = newDiscount;

        } catch (Exception e) {
            LogUtil.logE(e);
            exception = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(CartDiscount result) {
        if (isCancelled) {
            return;
        }
        if (result != null && exception == null) {
            if (listener != null) {
                listener.onDiscountRecalculated(result.getDiscount());
            }

        }

        super.onPostExecute(result);

    }

    public interface OnDiscountRecalculated {
        void onDiscountRecalculated(int newDiscount);
        void onDiscountRecalculationCancelled();
    }
}
