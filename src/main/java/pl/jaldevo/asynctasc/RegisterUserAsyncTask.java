/*
 * Posts the first RegisterUser argument to the "registerUser" service in the background and parses
 * the reply into a RegisterUserResult. A failure is kept in the inherited exception field. onError
 * reads it, shows either the server's own message or a generic server error, and then reports the
 * failure to the listener. A success reaches the listener only when the parsed result is non-null.
 */
package pl.jaldevo.asynctasc;

import android.app.Activity;

import com.jalvito.util.CancalableAsyncTaksWithDialogs;
import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;

import pl.jaldevo.R;
import pl.jaldevo.model.RegisterUserResult;
import pl.jaldevo.model.apiinput.RegisterUser;
import pl.jaldevo.utils.JsonParser;
import pl.jaldevo.utils.WebServiceClient;
import pl.jaldevo.utils.WebServiceException;

public class RegisterUserAsyncTask extends CancalableAsyncTaksWithDialogs<RegisterUser, Void, RegisterUserResult> {

	private IUserRegistered onUserRegistered;

	public RegisterUserAsyncTask(Activity activity, IUserRegistered onUserRegistered) {

		super(activity, false);

		this.onUserRegistered = onUserRegistered;

		// Set after the base constructor runs, so this value replaces whatever the base class set.
		this.showDialog = false;

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected RegisterUserResult doInBackground(RegisterUser... params) {

		RegisterUserResult result = null;

		try {

			result = JsonParser.parseRegisterUserResult(WebServiceClient.doPost(params[0].toJson(),
					"registerUser"));

			LogUtil.logD("REGISTER USER result: " + result);

		} catch (Exception e) {

			LogUtil.logE(e);

			this.exception = e;

		}

		return result;
	}

	@Override
	protected void onCancelled() {

		super.onCancelled();

		LogUtil.logD("TERMS cancelled");

	}

	@Override
	protected void onError() {

		if (exception instanceof WebServiceException)
		{

			// The server-supplied error text is shown directly as the dialog message.
			String errorInfo = ((WebServiceException)exception).mErrorInfo.getErrorInfo();

			DialogUtil.showInfoDialogB24(activity, errorInfo, activity.getString(R.string.error));
		}
		else {


			DialogUtil.showInfoDialogB24(activity, activity.getString(R.string.server_error),
					activity.getString(R.string.error));
		}

		if (onUserRegistered != null)
		{
			// Fires right after the dialog is shown, whichever message was chosen.
			onUserRegistered.onRegistrationError();
		}
	}

	@Override
	protected void onPostExecute(RegisterUserResult result) {

		super.onPostExecute(result);

		if (result != null)
		{
			if (onUserRegistered != null)
			{
				onUserRegistered.onUserRegistered(result);
			}
		}

	}

	public interface IUserRegistered {

		void onUserRegistered(RegisterUserResult result);

		void onRegistrationError();

	}

}
