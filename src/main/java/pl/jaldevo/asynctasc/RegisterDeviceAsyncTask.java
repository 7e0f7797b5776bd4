/*
 * Sends the device registration parameters to the "registerDevice" web service on a background
 * thread and hands the parsed Boolean to an optional listener on the UI thread. When the call
 * fails, the error is logged, the worker thread sleeps for a minute, and null is delivered.
 */
package pl.jaldevo.asynctasc;

import android.os.AsyncTask;

import com.jalvito.util.LogUtil;

import pl.jaldevo.model.apiinput.RegisterDeviceParams;
import pl.jaldevo.utils.JsonParser;
import pl.jaldevo.utils.WebServiceClient;

public class RegisterDeviceAsyncTask extends AsyncTask<RegisterDeviceParams, Void, Boolean> {

	private IDeviceRegistered onDeviceRegistered;

	public RegisterDeviceAsyncTask(IDeviceRegistered onDeviceRegistered) {

		this.onDeviceRegistered = onDeviceRegistered;

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(RegisterDeviceParams... params) {

		// Stays null when the post or the parsing throws, so the listener receives null rather
		// than false.
		Boolean result = null;

		try {

			result = JsonParser.parseRegisterDeviceResult(WebServiceClient.doPost(params[0].toJson(),
					"registerDevice"));

			LogUtil.logD("REGISTER DEVICE result: " + result);

		} catch (Exception e) {

			LogUtil.logE(e.getMessage());

			try
			{
				// czekamy minute
				Thread.sleep(60 * 1000);
			}
			catch (InterruptedException e1) {}

		}

		return result;
	}

	@Override
	protected void onCancelled() {

		super.onCancelled();

		LogUtil.logD("LOGIN cancelled");

	}

	@Override
	protected void onPostExecute(Boolean result) {

		super.onPostExecute(result);

		if (onDeviceRegistered != null)
		{
			// Also called with null and false results, so the listener must handle all three
			// values.
			onDeviceRegistered.onRegisterSentToB24(result);
		}

	}

	public interface IDeviceRegistered {

		void onRegisterSentToB24(Boolean result);

	}

}
