/*
 * Sends UpdateUserData to "updateUserData" in the background and parses a Boolean reply. The
 * listener's onUserDataUpdated fires only for a true result; false or null does nothing further.
 * When showDialog is set, onError picks a dialog by exception type. An expired session shows the
 * server message and calls onSessionExpired when clicked. A server error or any other error offers
 * a retry that resends the saved argument in a new task.
 */
package pl.jaldevo.asynctasc;

import android.app.Activity;
import android.os.AsyncTask;

import com.jalvito.util.CancalableAsyncTaksWithDialogs;
import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;

import pl.jaldevo.R;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.apiinput.UpdateUserData;
import pl.jaldevo.utils.JsonParser;
import pl.jaldevo.utils.SessionExpiredException;
import pl.jaldevo.utils.WebServiceClient;
import pl.jaldevo.utils.WebServiceException;

public class UpdateUserDataAsyncTask extends CancalableAsyncTaksWithDialogs<UpdateUserData, Void, Boolean> {

	private IUserDataUpdated onUserDataUpdated;

	private UpdateUserData param;

	public UpdateUserDataAsyncTask(Activity activity, IUserDataUpdated onUserDataUpdated) {

		super(activity, false, activity.getString(R.string.updating_data));

		this.onUserDataUpdated = onUserDataUpdated;

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(UpdateUserData... params) {

		Boolean result = null;
		// Saved so the retry listener can resend the same data.
		this.param = params[0];

		try {

			result = JsonParser.parseUpdateData(WebServiceClient.doPost(param.toJson(), "updateUserData"));

			LogUtil.logD("UPDATE result: " + result);

		} catch (Exception e) {

			LogUtil.logE(e);

			this.exception = e;

		}

		return result;
	}

	@Override
	protected void onCancelled() {

		super.onCancelled();

		LogUtil.logD("UPDATE cancelled");

	}

	@Override
	protected void onError() {

		// Without dialogs the failure is dropped silently, and the listener is not told.
		if (!showDialog)
		{
			return;
		}

		CustomOnClickListener tryAgain = new CustomOnClickListener() {
			@Override
			public void onClick() {
				new UpdateUserDataAsyncTask(activity, onUserDataUpdated)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
			}
		};

		CustomOnClickListener sessionExpired = new CustomOnClickListener() {
			@Override
			public void onClick() {

				if (onUserDataUpdated != null) {
					onUserDataUpdated.onSessionExpired();
				}
			}
		};

		// Checked before WebServiceException so that an exception matching both takes the session
		// path, which has no retry.
		if (exception instanceof SessionExpiredException)
		{
			String errorInfo = ((SessionExpiredException)exception).mErrorInfo.getErrorInfo();

			DialogUtil.showInfoDialogB24(activity, errorInfo,	activity.getString(R.string.error), sessionExpired);
		}
		else if (exception instanceof WebServiceException)
		{
			String errorInfo = ((WebServiceException)exception).mErrorInfo.getErrorInfo();

			// No cancel listener is passed here; only retry is wired.
			DialogUtil.showRetryDialogB24(activity, errorInfo,	activity.getString(R.string.error), tryAgain);
		}
		else {


			DialogUtil.showRetryDialogB24(activity, activity.getString(R.string.server_error),
					activity.getString(R.string.error), tryAgain);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {

		super.onPostExecute(result);

		// Checks for null first, since unboxing a null Boolean would throw.
		if (result != null && result)
		{
			if (onUserDataUpdated != null)
			{
				onUserDataUpdated.onUserDataUpdated();
			}
		}

	}

	public interface IUserDataUpdated {

		void onUserDataUpdated();

		void onSessionExpired();

	}

}
