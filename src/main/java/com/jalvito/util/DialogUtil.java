/*
 * Static helpers that build and show the app's dialogs. The ...B24 methods, showTwoOptionsDialog
 * and showInputDialog configure the app's CustomTwoButtonsDialog, CustomThreeButtonsDialog,
 * CustomInputDialog or CustomInfoDialog, mostly with labels from string resources. The other
 * helpers build platform AlertDialogs. Every method that builds a dialog wraps the work in a
 * catch-all, so a failure simply means no dialog appears; only showTwoOptionsDialog reports it, by
 * returning null. Several overloads fill in defaults and delegate to a fuller version.
 */
package com.jalvito.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import pl.jaldevo.R;
import pl.jaldevo.dialog.CustomInfoDialog;
import pl.jaldevo.dialog.CustomInputDialog;
import pl.jaldevo.dialog.CustomInputOnClickListener;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.dialog.CustomThreeButtonsDialog;
import pl.jaldevo.dialog.CustomTwoButtonsDialog;

public class DialogUtil {

	/**
	 * The positive button is labelled with the yes string and runs positiveOnclick; the cancel
	 * slot is labelled with the exit string and runs cancelOnClick.
	 */
	public static void showUnsupportedVersionDialogB24(Context context, String message, String title,
			CustomOnClickListener positiveOnclick, CustomOnClickListener cancelOnClick) {

		try {
			CustomTwoButtonsDialog dialog = new CustomTwoButtonsDialog(context);

			dialog.setTitleString(title);
			dialog.setTextOnCalcelButton(context.getString(R.string.dialog_button_exit));
			dialog.setTextOnPositiveButton(context.getString(R.string.dialog_button_yes));
			dialog.setMessageString(message);
			dialog.setOnPositiveButtonListener(positiveOnclick);
			dialog.setOnCancelButtonListener(cancelOnClick);

			dialog.showDialog();
		} catch (Exception e) {
		}
	}

	/**
	 * Buttons map as follows: the cancel-labelled button to exitOnClick, retry to retryOnClick,
	 * and the extra localization-settings button to settingsOnClick.
	 */
	public static void showSettingsDialogB24(Context context, String message, String title, CustomOnClickListener exitOnClick, CustomOnClickListener retryOnClick,
			CustomOnClickListener settingsOnClick) {

		try {

			CustomThreeButtonsDialog dialog = new CustomThreeButtonsDialog(context);

			dialog.setTitleString(title);
			dialog.setTextOnCalcelButton(context.getString(R.string.dialog_button_cancel));
			dialog.setTextOnPositiveButton(context.getString(R.string.dialog_button_retry));
			dialog.setTextOnExtraButton(context.getString(R.string.dialog_button_localization_settings));
			dialog.setMessageString(message);
			dialog.setOnCancelButtonListener(exitOnClick);
			dialog.setOnPositiveButtonListener(retryOnClick);
			dialog.setOnExtraButtonListener(settingsOnClick);
			dialog.showDialog();
		} catch (Exception e) {
		}
	}

	/**
	 * No listener is given for the cancel button; the overload further down takes one.
	 */
	public static void showRetryDialogB24(Context context, String message, String title, CustomOnClickListener retryOnClick) {

		try {

			CustomTwoButtonsDialog dialog = new CustomTwoButtonsDialog(context);

			dialog.setTitleString(title);
			dialog.setTextOnCalcelButton(context.getString(R.string.dialog_button_cancel));
			dialog.setTextOnPositiveButton(context.getString(R.string.dialog_button_retry));
			dialog.setMessageString(message);
			dialog.setOnPositiveButtonListener(retryOnClick);
			dialog.showDialog();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the shown dialog so the caller can keep and close it, applies setCalcelable(false),
	 * and returns null if building or showing threw.
	 */
	public static Dialog showTwoOptionsDialog(Context context, String message, String title, String positiveButtonText,
			String cancelButtonText, CustomOnClickListener positiveOnclick, CustomOnClickListener calcelOnClick) {

		try {
			CustomTwoButtonsDialog dialog = new CustomTwoButtonsDialog(context);

			dialog.setTitleString(title);
			dialog.setTextOnCalcelButton(cancelButtonText);
			dialog.setTextOnPositiveButton(positiveButtonText);
			dialog.setMessageString(message);
			dialog.setOnPositiveButtonListener(positiveOnclick);
			dialog.setOnCancelButtonListener(calcelOnClick);
			dialog.setCalcelable(false);

			dialog.showDialog();

			return dialog;
		}

		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Null or empty button texts are skipped through TextUtils.isEmpty, leaving those buttons with
	 * the dialog's own labels. The input is prefilled with defaultInputValue and shows
	 * hintInputValue as its hint.
	 */
	public static void showInputDialog(Context context, String message, String title, String positiveButtonText, String cancelButtonText,
			String defaultInputValue, String hintInputValue, CustomInputOnClickListener positiveOnclick, CustomOnClickListener cancelOnclick) {
		try {
			CustomInputDialog dialog = new CustomInputDialog(context);
			dialog.setTitleString(title);
			if (!TextUtils.isEmpty(cancelButtonText)) {
				dialog.setTextOnCalcelButton(cancelButtonText);
			}
			if (!TextUtils.isEmpty(positiveButtonText)) {
				dialog.setTextOnPositiveButton(positiveButtonText);
			}
			dialog.setMessageString(message);
			dialog.setInputString(defaultInputValue);
			dialog.setInputStringHint(hintInputValue);
			dialog.setInputOnPositiveButtonListener(positiveOnclick);
			dialog.setOnCancelButtonListener(cancelOnclick);
			dialog.setCalcelable(true);
			dialog.showDialog();
		}

		catch (Exception e) {
		}
	}

	/**
	 * Same as the three-argument retry dialog, plus exitOnClick on the cancel-labelled button.
	 */
	public static void showRetryDialogB24(Context context, String message, String title, CustomOnClickListener retryOnClick,
			CustomOnClickListener exitOnClick) {

		try {

			CustomTwoButtonsDialog dialog = new CustomTwoButtonsDialog(context);

			dialog.setTitleString(title);
			dialog.setTextOnCalcelButton(context.getString(R.string.dialog_button_cancel));
			dialog.setTextOnPositiveButton(context.getString(R.string.dialog_button_retry));
			dialog.setMessageString(message);
			dialog.setOnPositiveButtonListener(retryOnClick);
			dialog.setOnCancelButtonListener(exitOnClick);
			dialog.showDialog();
		} catch (Exception e) {
		}
	}

	/**
	 * Only the title, message and positive listener are set, so the button labels come from
	 * CustomTwoButtonsDialog itself.
	 */
	public static void showYesNoDialogB24(Context context, String message, String title, CustomOnClickListener okButtonListener) {

		try {

			CustomTwoButtonsDialog dialog = new CustomTwoButtonsDialog(context);

			dialog.setTitleString(title);
			dialog.setMessageString(message);
			dialog.setOnPositiveButtonListener(okButtonListener);
			dialog.showDialog();
		} catch (Exception e) {
		}
	}

	/**
	 * No listener is attached and cancelability is left at the dialog's own setting.
	 */
	public static void showInfoDialogB24(Context context, String message, String title) {
		try {

			CustomInfoDialog dialog = new CustomInfoDialog(context);

			dialog.setTitleString(title);
			dialog.setMessageString(message);
			dialog.showDialog();

		} catch (Exception e) {
		}
	}

	/**
	 * Same as the three-argument form, but with an OK listener and setCalcelable(false).
	 */
	public static void showInfoDialogB24(Context context, String message, String title, CustomOnClickListener okListener) {
		try {

			CustomInfoDialog dialog = new CustomInfoDialog(context);

			dialog.setOnPositiveButtonListener(okListener);
			dialog.setCalcelable(false);

			dialog.setTitleString(title);
			dialog.setMessageString(message);
			dialog.showDialog();

		} catch (Exception e) {
		}
	}

	/**
	 * Both short overloads pass null for the missing listeners and end up in the five-argument
	 * form.
	 */
	public static void showTextAcceptDialogB24(Context context, String message, String title) {
		showTextAcceptDialogB24(context, message, title, null);
	}

	public static void showTextAcceptDialogB24(Context context, String message, String title, CustomOnClickListener okListener) {
		showTextAcceptDialogB24(context, message, title, okListener, null);
	}

	/**
	 * Uses the dialog_text_accept layout with the CustomSherlock style. A non-null
	 * onCancelListener also enables setCalcelable(true); with null, the dialog is made
	 * non-cancelable. A null okListener leaves the positive listener unset.
	 */
	public static void showTextAcceptDialogB24(Context context, String message, String title, CustomOnClickListener okListener,
			DialogInterface.OnCancelListener onCancelListener) {
		try {

			CustomInfoDialog dialog = new CustomInfoDialog(context, R.layout.dialog_text_accept,
					R.style.CustomSherlock);
			if (okListener != null) {
				dialog.setOnPositiveButtonListener(okListener);
			}
			if (onCancelListener != null) {
				dialog.setCalcelable(true);
				dialog.setOnCancelListener(onCancelListener);
			} else {
				dialog.setCalcelable(false);

			}
			dialog.setTitleString(title);
			dialog.setMessageString(message);
			dialog.showDialog();

		} catch (Exception e) {
		}
	}

	public static void showWarningDialog(Context context, String message, String title, DialogInterface.OnClickListener retryListener,
			String retryButtonName) {

		try {
			// A null message or title falls back to the connection-error and error strings; an
			// empty string is kept as it is.
			if (message == null) {
				message = context.getString(R.string.connection_error_occurred_retry);
			}

			if (title == null) {
				title = context.getString(R.string.error);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setTitle(title);
			builder.setMessage(message);

			builder.setPositiveButton(retryButtonName, retryListener);
			// The negative button just cancels the dialog; the next overload lets the caller
			// handle it instead.
			builder.setNegativeButton(context.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Same layout as the previous overload, but the negative button runs the caller's
	 * cancelListener.
	 */
	public static void showWarningDialog(Context context, String message, String title, DialogInterface.OnClickListener retryListener,
			String retryButtonName, DialogInterface.OnClickListener cancelListener) {

		try {
			if (message == null) {
				message = context.getString(R.string.connection_error_occurred_retry);
			}

			if (title == null) {
				title = context.getString(R.string.error);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setTitle(title);
			builder.setMessage(message);

			builder.setPositiveButton(retryButtonName, retryListener);
			builder.setNegativeButton(context.getString(R.string.dialog_button_cancel), cancelListener);

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Both showErrorRetryDialog forms label the positive button with the retry string and delegate
	 * to the matching showWarningDialog.
	 */
	public static void showErrorRetryDialog(Context context, String message, String title,
			android.content.DialogInterface.OnClickListener retryListener) {

		showWarningDialog(context, message, title, retryListener, context.getString(R.string.dialog_button_retry));

	}

	public static void showErrorRetryDialog(Context context, String message, String title,
			android.content.DialogInterface.OnClickListener retryListener, DialogInterface.OnClickListener cancelListener) {

		showWarningDialog(context, message, title, retryListener, context.getString(R.string.dialog_button_retry), cancelListener);
	}

	public static void showInfoDialog(Context context, String message, String title,
			final android.content.DialogInterface.OnClickListener okButtonListener) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			// The OK handler runs the caller's listener first, if one is given, and then cancels
			// the dialog.
			builder.setMessage(message).setPositiveButton(context.getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (okButtonListener != null) {
						okButtonListener.onClick(dialog, which);
					}
					dialog.cancel();
				}
			});

			// A null or empty title leaves the dialog without a title.
			if (title != null && !"".equals(title)) {
				builder.setTitle(title);
			}

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} catch (Exception e) {
		}
	}

	public static void showInfoDialog(Context context, String message, String title) {
		showInfoDialog(context, message, title, null);
	}

	/**
	 * Null texts become empty strings. For example, a null title becomes "", which showInfoDialog
	 * then skips, so the dialog has no title. Pressing OK finishes the activity.
	 */
	public static void showInitializationError(final Activity activity, String message, String title) {
		if (null == message) {
			message = "";
		}

		if (null == title) {
			title = "";
		}

		DialogUtil.showInfoDialog(activity, message, title, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
	}

	public static void showInitializationError(final Activity activity) {
		showInitializationError(activity, "error msg", "msg");
	}

	/**
	 * The single button starts the system location source settings screen from the given context;
	 * there is no cancel button.
	 */
	public static void showDialogLocationProviderDisabled(final Context context, String message, String title, String buttonText) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setMessage(message).setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					context.startActivity(intent);
				}
			});

			if (title != null && !"".equals(title)) {
				builder.setTitle(title);
			}

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} catch (Exception e) {
		}
	}

	public static void showConfirmationDialog(Context context, String message, String title, DialogInterface.OnClickListener yesOnClickListener) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setMessage(message);
			builder.setTitle(title);

			builder.setPositiveButton(context.getString(R.string.dialog_button_yes), yesOnClickListener);

			// Only the yes button runs a caller listener; the no button just cancels the dialog.
			builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} catch (Exception e) {
		}
	}
}
