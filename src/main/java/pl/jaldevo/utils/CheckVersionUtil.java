/*
 * Compares the server version result held by VersionProvider with the installed versionCode and
 * shows one of two dialogs: an unsupported-version dialog with store and exit actions, or an
 * update prompt. After a dialog is shown the provider is marked resolved, so later calls return at
 * once. If no result is stored yet, or the activity is finishing, nothing is marked and a later
 * call checks again. openMarket opens this package's store page.
 */
package pl.jaldevo.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;

import pl.jaldevo.App;
import pl.jaldevo.R;
import pl.jaldevo.VersionProvider;
import pl.jaldevo.activity.HomeActivity;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.GetVersionResult;

public class CheckVersionUtil {

	public static void checkVersion(final Activity activity) {

		LogUtil.logD("checkVersion starting");

		if (VersionProvider.getInstance().isResolved()) return;

		GetVersionResult getVersionResult = VersionProvider.getInstance().getResult();

		if (getVersionResult == null) return;

		LogUtil.logD("checkVersion before try");
		// If the package lookup fails, appVersion stays 0, so any positive versionNumber counts as
		// newer.
		int appVersion = 0;

		try {
			appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {}


		// Incompatibility is checked first; for example, compability false with versionNumber 5
		// and installed 7 still shows the unsupported dialog.
		if (!getVersionResult.compability) {
			CustomOnClickListener onExitClickListener = new CustomOnClickListener() {

				// Exit acts on the Activity held as App's context, not on the passed activity, and
				// sets HomeActivity's exit result code before finishing it.
				@Override
				public void onClick() {
					((Activity)App.getContext()).setResult(HomeActivity.EXIT_APP_RESULT_CODE);
					((Activity)App.getContext()).finish();
				}
			};
			CustomOnClickListener onMarketClickListener = new CustomOnClickListener() {

				@Override
				public void onClick() {
					openMarket(activity);
					((Activity)App.getContext()).finish();
				}
			};
			// A finishing activity gets no dialog, and resolved stays false, so the check runs
			// again on the next call.
			if (!activity.isFinishing()) {
				DialogUtil.showUnsupportedVersionDialogB24(activity, activity.getResources().getString(R.string.unsupported_version_info), activity.getResources()
						.getString
						(R.string.unsupported_version_label), onMarketClickListener, onExitClickListener);
				VersionProvider.getInstance().setResolved(true);
			}

		} else if (getVersionResult.versionNumber > appVersion) { // a newer version than the installed apk is available
			// Declining the update prompt only closes it; the user carries on with the installed
			// version.
			CustomOnClickListener onYesClickListener = new CustomOnClickListener() {

				@Override
				public void onClick() {
					openMarket(activity);
				}
			};
			if (!activity.isFinishing()) {
				LogUtil.logD("checkVersion is not finishing");
				DialogUtil.showYesNoDialogB24(activity, activity.getResources().getString(R.string.new_version_info), activity.getResources()
						.getString(R.string.new_version_label), onYesClickListener);
				VersionProvider.getInstance().setResolved(true);
			}
		}
	}

	private static void openMarket(Activity activity) {
		final String appPackageName = activity.getPackageName();
		// The market scheme opens the store's details page for this package id.
		Uri uri = Uri.parse("market://details?id=" + appPackageName);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// startActivity throws when no app handles the intent; the exception is caught, so the tap
		// then does nothing.
		try {
			activity.startActivity(goToMarket);
		} catch (Exception e) {
			// No browse nor google play available - do nothing
		}
	}
}
