/*
 * Keeps one ProgressDialog per manager for an activity and ties it to an AsyncTask set with
 * setCurrentTask. Showing again from the thread that created the dialog only refreshes its
 * settings and message; from any other thread a new dialog is built. Cancelling the dialog or
 * pressing its optional cancel button calls cancel(true) on the current task. hideLoadingDialog
 * dismisses the dialog and clears the reference.
 */
package pl.jaldevo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.jalvito.util.LogUtil;

import pl.jaldevo.R;

public class ProgressDialogManager
{
	private ProgressDialog loadingDialog;
	private boolean showCancelButton;
	private boolean mCancelable = false;
	private AsyncTask currentTask;
	
	private Activity activity;
	
	private long mDialogOwnerId;
	
	/**
	 * Shared by every dialog this manager shows; it does nothing when no task is set.
	 */
	private DialogInterface.OnCancelListener mListener = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			if (currentTask != null)
			{
				currentTask.cancel(true);
			}
		}
	};
	
	
	public ProgressDialogManager(boolean showCancelButton, Activity activity)
	{
		super();
		this.showCancelButton = showCancelButton;
		this.activity = activity;
	}
	
	public void setCurrentTask(AsyncTask currentTask)
	{
		this.currentTask = currentTask;
	}
	
	/**
	 * True from the moment a dialog is stored until hideLoadingDialog clears it, whether or not it
	 * is still on screen.
	 */
	public boolean isDialogVisivble()
	{
		return loadingDialog != null;
	}
	
	protected void showLoadingDialog(String content, Activity activity)
	{
		// No dialog is shown for an activity that is already finishing.
		if (activity.isFinishing())
		{
			return;
		}
		
		if (isDialogVisivble())
		{
			// Reuse only when the caller is the thread that created the dialog; otherwise the code
			// falls through and builds a new one.
			if ((Thread.currentThread().getId() == mDialogOwnerId))
			{
				// Settings are reapplied because setCancalable may have changed since the dialog
				// was created.
				loadingDialog.setCancelable(mCancelable);
				loadingDialog.setCanceledOnTouchOutside(false);
				
				loadingDialog.setOnCancelListener(mListener);
				
				loadingDialog.setMessage(content);
				return;
			} else
			{
				LogUtil.logI("currentDialogOwner != mDialogOwner !!!");
			}
		}
		
		ProgressDialog dialog = new ProgressDialog(activity);
		
		// Records the creating thread for the reuse check above.
		mDialogOwnerId = Thread.currentThread().getId();
		
		dialog.setCanceledOnTouchOutside(false);
		// mCancelable defaults to false, so back cannot cancel unless setCancalable(true) was
		// called first.
		dialog.setCancelable(mCancelable);
		
		dialog.setOnCancelListener(mListener);
				
		dialog.setMessage(content);
		
		if (showCancelButton)
		{
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					currentTask.cancel(true);
				}
			});
		}
		loadingDialog = dialog;
		dialog.show();
	}
	
		
	protected void hideLoadingDialog()
	{
		try{
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		}catch(Exception e){
			//ignore dismiss errors
		}
	}
	
	/**
	 * Affects only dialogs shown or reused after this call.
	 */
	public void setCancalable(boolean mCancelable)
	{
		this.mCancelable = mCancelable;
	}
	
}
