/*
 * Variant of the task base whose progress dialog the user can dismiss with the back key, which by
 * default calls cancel(true) on the task. Touches outside the dialog still do not close it. Its
 * showLoadingDialog replaces the parent's, so the showCancelButton argument no longer adds a
 * button.
 */
package com.jalvito.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public abstract class CancalableAsyncTaksWithDialogs<Params, Progress, Result> extends AsyncTaskWithDialogs<Params, Progress, Result> {

	protected boolean isCancelled;
	private boolean mCancelable;
	private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			cancel(true);
		}
	};

	public CancalableAsyncTaksWithDialogs(Activity activity) {
		super(activity);
		setCancelable(true);
	}

	public CancalableAsyncTaksWithDialogs(Activity activity, boolean showCancelButton) {
		super(activity, showCancelButton);
		setCancelable(true);
	}

	public CancalableAsyncTaksWithDialogs(Activity activity, boolean showCancelButton, String loadingMessage) {
		super(activity, showCancelButton, loadingMessage);
		setCancelable(true);
	}

	/**
	 * A replacement listener takes over entirely: unless it calls cancel itself, dismissing the
	 * dialog no longer stops the task.
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		mOnCancelListener = onCancelListener;
	}

	@Override
	protected void showLoadingDialog(String message) {
		if (!showDialog) {
			return;
		}

		hideLoadingDialog();

		loadingDialog = new ProgressDialog(activity);

		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setMessage(message);

		// This later call overrides the earlier false. Because mCancelable is only read here,
		// setCancelable must be called before the task starts to have any effect.
		loadingDialog.setCancelable(mCancelable);
		loadingDialog.setOnCancelListener(mOnCancelListener);

		loadingDialog.show();
	}

	public void setCancelable(boolean cancelable) {
		mCancelable = cancelable;
	}
}
