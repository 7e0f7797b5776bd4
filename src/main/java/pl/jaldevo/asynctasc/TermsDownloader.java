/*
 * Downloads the terms of service by posting the GetTerms argument to "getTermsOfService" and
 * parsing a TermsResult in the background. The argument is kept in a field so that onError can
 * show a retry dialog. Retry starts a fresh task with the same argument and listener on the thread
 * pool, while cancel reports onError to the listener. A non-null result is passed to the listener.
 */
package pl.jaldevo.asynctasc;

import android.app.Activity;
import android.os.AsyncTask;

import com.jalvito.util.CancalableAsyncTaksWithDialogs;
import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;

import pl.jaldevo.R;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.TermsResult;
import pl.jaldevo.model.apiinput.GetTerms;
import pl.jaldevo.utils.JsonParser;
import pl.jaldevo.utils.WebServiceClient;

public class TermsDownloader extends CancalableAsyncTaksWithDialogs<GetTerms, Void, TermsResult> {

	private ITermsDownloaded onTermsDownloaded;

	private GetTerms param;

	public TermsDownloader(Activity activity, ITermsDownloaded onTermsDownloaded) {

		super(activity, false);

		this.onTermsDownloaded = onTermsDownloaded;

		setCancelable(false);

		showDialog = false;

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected TermsResult doInBackground(GetTerms... params) {

		TermsResult result = null;

		// Saved before the call so that a retry can resend the same request after a failure.
		this.param = params[0];

		try {

			result = JsonParser.parseTermsResult(WebServiceClient.doPost(param.toJson(),
					"getTermsOfService"));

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

		CustomOnClickListener tryAgain = new CustomOnClickListener() {
			@Override
			public void onClick() {
				// A new instance is needed because an AsyncTask can execute only once.
				new TermsDownloader(activity, onTermsDownloaded)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
			}
		};

		CustomOnClickListener cancel = new CustomOnClickListener() {
			@Override
			public void onClick() {

				if (onTermsDownloaded != null) {
					onTermsDownloaded.onError();
				}
			}
		};

		// The exception message is compared exactly. Any other failure, including a null
		// exception, falls back to the server error text.
		if (exception != null && "No Internet connection".equals(exception.getMessage())) {

			DialogUtil.showRetryDialogB24(activity, activity.getString(R.string.connection_error),
					activity.getString(R.string.comunication_error_label), tryAgain, cancel);

		} else {

			DialogUtil.showRetryDialogB24(activity, activity.getString(R.string.server_error),
					activity.getString(R.string.comunication_error_label), tryAgain, cancel);

		}
	}

	@Override
	protected void onPostExecute(TermsResult result) {

		super.onPostExecute(result);

		if (result != null)
		{
			if (onTermsDownloaded != null)
			{
				onTermsDownloaded.onTermsDownloaded(result);
			}
		}

	}

	public interface ITermsDownloaded {

		void onTermsDownloaded(TermsResult result);

		void onError();

	}

}
