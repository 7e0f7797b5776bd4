/*
 * Turns the shared buy/login screen into an account editor by hiding the login variants and terms,
 * locking the email field and showing a second PIN field. On create it loads the current user's
 * data in the background, and onUserDataDownloaded fills in the email and phone. okClick validates
 * the form and sends an UpdateUserData built from the user id, an optional hashed PIN and the
 * phone. onUserDataUpdated confirms success and clears both PIN fields. An expired session logs
 * out and finishes with a result code the caller can react to.
 */
package pl.jaldevo.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvito.util.DialogUtil;

import pl.jaldevo.App;
import pl.jaldevo.LoginManager;
import pl.jaldevo.R;
import pl.jaldevo.VersionProvider;
import pl.jaldevo.asynctasc.GetUserDataAsyncTask;
import pl.jaldevo.asynctasc.UpdateUserDataAsyncTask;
import pl.jaldevo.model.GetVersionResult;
import pl.jaldevo.model.UserData;
import pl.jaldevo.model.apiinput.GetUserData;
import pl.jaldevo.model.apiinput.UpdateUserData;
import pl.jaldevo.utils.CheckVersionUtil;
import pl.jaldevo.utils.HashUtil;

public class UpdateAccountActivity extends AppCompatActivity implements GetUserDataAsyncTask.IUserDataDownloaded,
		UpdateUserDataAsyncTask.IUserDataUpdated {

	/**
	 * mEmail only displays the address; mPass1 and mPass2 hold the new PIN and its repeat; mPhone
	 * is free text checked in validateForm.
	 */
	private EditText mEmail, mPass1, mPass2, mPhone;

	/**
	 * On a successful version fetch, runs the version check against this activity; fetch errors
	 * are ignored.
	 */
	private VersionProvider.OnGetVersionCompletedListener mOnVersionListener = new VersionProvider.OnGetVersionCompletedListener() {
		@Override
		public void onGetVersionSuccess(GetVersionResult result) {
			CheckVersionUtil.checkVersion(UpdateAccountActivity.this);
		}

		@Override
		public void onGetVersionError(Exception e) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_login);
		// Hides the parts of the shared layout that do not apply to editing an existing account.
		findViewById(R.id.loginVariants).setVisibility(View.GONE);
		mEmail = (EditText) findViewById(R.id.editTextEmail);
		mEmail.setEnabled(false);
		mPass1 = (EditText) findViewById(R.id.editTextPassword);
		mPass1.setHint(R.string.newPin);
		mPass2 = (EditText) findViewById(R.id.editTextPassword2);
		mPass2.setVisibility(View.VISIBLE);
		findViewById(R.id.cbTerms).setVisibility(View.GONE);
		findViewById(R.id.tvTermsLink).setVisibility(View.GONE);
		mPhone = (EditText) findViewById(R.id.editTextPhone);
		// Fetches the logged-in user's data off the main thread; the result comes back through
		// onUserDataDownloaded, and an expired session through onSessionExpired.
		new GetUserDataAsyncTask(this, this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new GetUserData(1, LoginManager.getUserId()));
		// getIdentifier returns 0 when the platform has no view with that name, and findViewById
		// may still return null, so both cases are guarded before the font is applied.
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		if (titleId != 0) {
			TextView title = (TextView) findViewById(titleId);
			if (title != null) {
				title.setTypeface(App.getCustomMediumTf());
			}
		}
	}

	@Override protected void onResume() {
		super.onResume();
		// Runs on every resume, so the activity in front is the one that receives version
		// callbacks and serves as the app context.
		App.setContext(this);
		VersionProvider.getInstance().setListener(mOnVersionListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the exit code back to the previous activity, so the whole stack closes one
		// activity at a time.
		if (resultCode == HomeActivity.EXIT_APP_RESULT_CODE) {
			setResult(HomeActivity.EXIT_APP_RESULT_CODE);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	/**
	 * An empty PIN is allowed and means no change. A non-empty PIN needs at least 4 characters and
	 * must equal the repeat. The phone is reduced to digits and must be empty or 9 to 15 digits
	 * long, so "+48 600-700-800" becomes "48600700800", which is 11 digits and passes. The first
	 * failing check shows a dialog and returns false.
	 */
	private boolean validateForm() {
		String pass1 = mPass1.getText().toString();
		String pass2 = mPass2.getText().toString();
		if (!TextUtils.isEmpty(pass1) && pass1.length() < 4) {
			DialogUtil.showInfoDialogB24(this, getString(R.string.type_correct_password_to_sign_up), "");
			return false;
		} else if (!TextUtils.isEmpty(pass1) && !pass1.equals(pass2)) {
			DialogUtil.showInfoDialogB24(this, getString(R.string.type_correct_repeated_password), "");
			// Only the repeat field is cleared, so the user retypes just that one.
			mPass2.setText("");
			return false;
		}
		String phoneNoStr = mPhone.getText().toString().replaceAll("\\D+", "");
		if (phoneNoStr.length() > 0 && (phoneNoStr.length() < 9 || phoneNoStr.length() > 15)) {
			DialogUtil.showInfoDialogB24(this, getString(R.string.type_correct_number), "");
			return false;
		}
		return true;
	}

	public void okClick(View view) {
		if (validateForm()) {
			UpdateUserData updateUserData = new UpdateUserData(String.valueOf(LoginManager.getUserId()));
			// When the PIN field is empty, no password is set on the request.
			if (!TextUtils.isEmpty(mPass1.getText().toString())) {
				// Hashes the PIN joined to a fixed suffix string with SHA-256, so the plain PIN is
				// never placed on the request.
				updateUserData.setPass(HashUtil.SHA256(mPass1.getText().toString() + "<PASSWORD_HASH_SALT>"));
			}
			// Sends the phone exactly as typed, not the digits-only form used during validation.
			updateUserData.setPhone(mPhone.getText().toString());
			new UpdateUserDataAsyncTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					updateUserData);
		}
	}

	@Override public void onUserDataDownloaded(UserData userData) {
		mEmail.setText(userData.getEmail());
		String userPhone = userData.getPhone();
		// A missing phone or the value "0" leaves the field empty.
		mPhone.setText(TextUtils.isEmpty(userPhone) || userPhone.equals("0") ? "" : userPhone);
	}


	public void hintClicked(View view) {
		DialogUtil.showInfoDialogB24(this, getString(R.string.phone_no_hint_message), getString(R.string.phone_no_title));
	}

	/**
	 * Logs out and returns a result code to the caller instead of staying on a screen that needs a
	 * session.
	 */
	@Override public void onSessionExpired() {
		LoginManager.logout();
		setResult(SettingsActivity.UPDATE_DATA_ACTIVITY);
		finish();
	}

	@Override public void onCancel() {

	}

	@Override public void onUserDataUpdated() {
		DialogUtil.showInfoDialogB24(this, getString(R.string.data_updated), "");
		mPass1.setText("");
		mPass2.setText("");
	}
}
