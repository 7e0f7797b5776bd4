/*
 * Base for background tasks that show a modal ProgressDialog while they run. onPreExecute opens
 * the dialog, and onPostExecute or onCancelled closes it. After a normal finish, onError shows an
 * error dialog if the exception field is non-null; this class only reads that field and never
 * assigns it. The showDialog flag gates both opening and closing, so clearing it before execute
 * suppresses the dialog entirely.
 */
package com.jalvito.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import pl.jaldevo.R;
import pl.jaldevo.utils.WebServiceException;

public abstract class AsyncTaskWithDialogs<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected final Activity activity;
	protected final String loadingMessage;
	protected final boolean showCancelButton;
	protected boolean showDialog = true;
	protected ProgressDialog loadingDialog;

	protected Params[] params;
	protected Exception exception;

	public AsyncTaskWithDialogs(Activity activity) {
		this(activity, false);
	}

	/**
	 * @param activity
	 * @param showCancelButton
	 *            if true user can cancel task during execution
	 */
	public AsyncTaskWithDialogs(Activity activity, boolean showCancelButton) {
		this(activity, showCancelButton, "Ładowanie...");
	}

	public AsyncTaskWithDialogs(Activity activity, boolean showCancelButton, String loadingMessage) {
		this.activity = activity;
		this.showCancelButton = showCancelButton;
		this.loadingMessage = loadingMessage;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showLoadingDialog(loadingMessage);
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);

		hideLoadingDialog();

		// Runs only after a normal finish, because a cancelled AsyncTask gets onCancelled instead,
		// so cancellation never produces an error dialog.
		if (exception != null) {
			onError();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		hideLoadingDialog();
	}

	protected void showLoadingDialog(String message) {
		if (!showDialog) {
			return;
		}

		// Closing any open dialog first keeps one dialog on screen; otherwise the field would be
		// overwritten and the older dialog could no longer be dismissed.
		hideLoadingDialog();

		ProgressDialog loadingDialog = new ProgressDialog(activity);

		// The back key and outside touches cannot close it, so the optional negative button is the
		// only way for the user to stop the task.
		loadingDialog.setCancelable(false);

		loadingDialog.setMessage(message);
		if (showCancelButton) {
			loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.dialog_button_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AsyncTaskWithDialogs.this.cancel(true);
						}
					});
		}

		this.loadingDialog = loadingDialog;

		this.loadingDialog.show();
	}

	protected void hideLoadingDialog() {
		if (!showDialog) {
			return;
		}

		// Any exception from dismiss is ignored; in that case the field keeps its old reference.
		try {
			if (this.loadingDialog != null) {
				this.loadingDialog.dismiss();
				this.loadingDialog = null;
			}
		} catch (final Exception e) {
		}
	}

	protected void onError() {
		// A WebServiceException supplies its own error text as the message, while any other
		// exception type gets the generic server_error string.
		if (exception instanceof WebServiceException) {
			String errorInfo = ((WebServiceException) exception).mErrorInfo.getErrorInfo();

			DialogUtil.showInfoDialogB24(activity, errorInfo, activity.getString(R.string.error));

			return;
		}
		DialogUtil.showInfoDialogB24(activity, activity.getString(R.string.server_error),
				activity.getString(R.string.error));
	}

	protected boolean isError() {
		return exception != null;
	}
}
