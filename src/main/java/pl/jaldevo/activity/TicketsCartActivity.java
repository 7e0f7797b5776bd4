/*
 * Runs a purchase as one layout with three views shown one at a time: the cart list, the login or
 * registration form and the payment WebView. Each asynchronous task reports back through one of
 * the interfaces this class implements. Every step reads the shared TicketsCart from App;
 * removals, undo and promo code changes refresh the totals and ask for a new discount. Buy leads
 * to the reservation, then the payment page, whose bridge starts the confirmation. A successful
 * confirmation clears the cart and downloads the tickets.
 */
package pl.jaldevo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvito.util.DialogUtil;
import com.jalvito.util.LogUtil;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.jaldevo.App;
import pl.jaldevo.LoginManager;
import pl.jaldevo.R;
import pl.jaldevo.VersionProvider;
import pl.jaldevo.activity.js.JavaScriptInterface;
import pl.jaldevo.adapter.TicketsCartListAdapter;
import pl.jaldevo.asynctasc.ConfirmAsyncTask;
import pl.jaldevo.asynctasc.LoginAsyncTask;
import pl.jaldevo.asynctasc.RegisterUserAsyncTask;
import pl.jaldevo.asynctasc.TermsDownloader;
import pl.jaldevo.asynctasc.TicketsDownloader;
import pl.jaldevo.comm.GetDiscountTask;
import pl.jaldevo.comm.TrnRegisterManualTask;
import pl.jaldevo.dialog.CustomOnClickListener;
import pl.jaldevo.model.Event;
import pl.jaldevo.model.GetVersionResult;
import pl.jaldevo.model.LoginUserResult;
import pl.jaldevo.model.RegisterUserResult;
import pl.jaldevo.model.TermsResult;
import pl.jaldevo.model.apiinput.GetTerms;
import pl.jaldevo.model.apiinput.GetTicketInput;
import pl.jaldevo.model.apiinput.LoginParams;
import pl.jaldevo.model.apiinput.RegisterUser;
import pl.jaldevo.model.apiinput.TrnConfirmInput;
import pl.jaldevo.model.room.SelectedTickets;
import pl.jaldevo.model.room.TicketsCart;
import pl.jaldevo.utils.AnswersLogger;
import pl.jaldevo.utils.CheckVersionUtil;
import pl.jaldevo.utils.HashUtil;
import pl.jaldevo.utils.P24CustomConfig;
import pl.jaldevo.utils.P24CustomUtil;
import pl.jaldevo.utils.PropertiesUtil;
import pl.jaldevo.view.EventInfoView;
import pl.jaldevo.view.SetPromoCodeView;

/**
 * The cart of SelectTicketsActivity and the purchase: the tickets with remove and undo, the promo
 * code, then login or registration (the buy/login form), the reservation (trnRegisterManual), the
 * payment page in a WebView, the confirmation (trnConfirm) and the download of the tickets.
 * Results: -2 makes seat selection download the room again, -3 closes it.
 */
public class TicketsCartActivity extends AppCompatActivity implements TicketsCartListAdapter.TicketRemoveListener,
		SetPromoCodeView.PromoCodeChangeObserver, GetDiscountTask.OnDiscountRecalculated,
		TrnRegisterManualTask.OnTransactionRegistered, ConfirmAsyncTask.ITicketConfirmed, LoginAsyncTask.IUserLogged,
		RegisterUserAsyncTask.IUserRegistered, TermsDownloader.ITermsDownloaded, JavaScriptInterface.OnHtmLoadedListener {

	private static final String EVENT_INTENT_PARAM = "event";
	/** The name under which the payment page calls the bridge. */
	public static final String JS_INTERFACE_NAME = "Android";
	/**
	 * Negative result codes, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_RELOAD_ROOM = -2;
	public static final int RESULT_CLOSE_SELECTION = -3;

	private Event event;
	private TicketsCart cart;
	private TicketsCartListAdapter adapter;
	private SetPromoCodeView promoView;
	private TextView totalView, discountView;
	private View cartContent, undoButton, buyButton;
	private WebView paymentView;
	/**
	 * Set in onTransactionRegistered; the payment post, its signature, the confirmation and the
	 * ticket download all read it.
	 */
	private String sessionId;

	private View loginForm;
	private RadioGroup loginVariants;
	private EditText mEmail, mPass1, mPass2, mPhone;
	private CheckBox cbTerms;
	private View tvTermsLink;

	private VersionProvider.OnGetVersionCompletedListener mOnVersionListener = new VersionProvider.OnGetVersionCompletedListener() {
		@Override
		public void onGetVersionSuccess(GetVersionResult result) {
			CheckVersionUtil.checkVersion(TicketsCartActivity.this);
		}

		@Override
		public void onGetVersionError(Exception e) {

		}
	};

	public static Intent createIntent(Context context, Event event) {
		Intent i = new Intent(context, TicketsCartActivity.class);
		i.putExtra(EVENT_INTENT_PARAM, event);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		event = (Event) getIntent().getSerializableExtra(EVENT_INTENT_PARAM);
		cart = App.getTicketsCart();
		// The cart comes from App, not from the intent; without it or the event the screen closes
		// before any view is set up.
		if (event == null || cart == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_tickets_cart);
		setTitle(R.string.cart);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		cartContent = findViewById(R.id.cart_content);
		((EventInfoView) findViewById(R.id.cart_event_info)).setEvent(event);
		// The cart's only change listener belongs to SelectTicketsActivity, so this screen hears
		// about removals through the adapter.
		adapter = new TicketsCartListAdapter(this, cart);
		// The adapter removes and restores tickets itself and reports through onTicketRemoved and
		// onTicketReverted.
		adapter.setTicketRemoveListener(this);
		((ListView) findViewById(R.id.cart_list)).setAdapter(adapter);
		promoView = (SetPromoCodeView) findViewById(R.id.cart_promo_code);
		// The promo field starts from the cart's stored code, so a code entered earlier is kept.
		promoView.setPromoCode(cart.getPromoCode());
		promoView.setPromoCodeChangedListener(this);
		totalView = (TextView) findViewById(R.id.cart_total);
		discountView = (TextView) findViewById(R.id.cart_discount);
		undoButton = findViewById(R.id.cart_undo);
		buyButton = findViewById(R.id.cart_buy);
		// The form and the WebView are set up before anything reads their visibility,
		// onBackPressed and showCart included.
		initLoginForm();
		initPaymentView();
		// Totals are shown from the cart at once; a discount, if one is needed, arrives later in
		// onDiscountRecalculated.
		updateTotals();
		recalculateDiscountIfNeeded();
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.setContext(this);
		VersionProvider.getInstance().setListener(mOnVersionListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back leaves the payment page or the login form for the cart first.
		if (paymentView.getVisibility() == View.VISIBLE || loginForm.getVisibility() == View.VISIBLE) {
			// Returns to the cart view and leaves the activity open.
			showCart();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	// ---- cart

	private void showCart() {
		// The three views are exclusive: hiding both others before showing one keeps exactly one
		// visible.
		paymentView.setVisibility(View.GONE);
		loginForm.setVisibility(View.GONE);
		cartContent.setVisibility(View.VISIBLE);
		setTitle(R.string.cart);
	}

	private void updateTotals() {
		// The total is the cart's amount, discount included, formatted by the cart.
		totalView.setText(getString(R.string.cart_total, cart.getCartAmountString(this)));
		discountView.setVisibility(cart.hasDiscount() ? View.VISIBLE : View.GONE);
		// The cart keeps the discount only inside its amount: the sum of the tickets minus the amount.
		int discount = -cart.getCartAmount();
		for (SelectedTickets tickets : cart.getTicketsForSections().values()) {
			discount += tickets.getAmount();
		}
		// Amounts are in hundredths. Example: tickets of 5000 and 3000 with a cart amount of 7200
		// give 800, shown as "8.00 " plus the currency, in the default locale's number format.
		discountView.setText(getString(R.string.cart_discount, String.format("%.2f ", discount / 100f)
				+ getString(R.string.currency_pln)));
		// Undo is shown only while the adapter holds a removed ticket it can put back.
		undoButton.setVisibility(adapter.canRevert() ? View.VISIBLE : View.GONE);
		// An empty cart disables buying; onBuyClicked checks this again.
		buyButton.setEnabled(cart.hasTickets());
	}

	/**
	 * Every change of the cart or of the code resets the discount, so it is asked for again.
	 */
	private void recalculateDiscountIfNeeded() {
		// No request goes out for an empty cart, even when the cart says a recalculation is due.
		if (cart.shouldRecalculateDiscount() && cart.hasTickets()) {
			// The task takes the cart as its argument and answers through OnDiscountRecalculated.
			new GetDiscountTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cart);
		}
	}

	public void onUndoClicked(View view) {
		adapter.revertRemovedTicket();
	}

	@Override
	public void onTicketRemoved() {
		updateTotals();
		recalculateDiscountIfNeeded();
	}

	@Override
	public void onTicketReverted() {
		updateTotals();
		recalculateDiscountIfNeeded();
	}

	@Override
	public void onPromoCodeChanged(String newCode) {
		// The code is stored on the cart first, so the totals and the discount task read the new
		// value.
		cart.setPromoCode(newCode);
		updateTotals();
		recalculateDiscountIfNeeded();
	}

	@Override
	public void onDiscountRecalculated(int newDiscount) {
		// The discount is stored on the cart before the totals are shown again.
		cart.setDiscount(newDiscount);
		updateTotals();
	}

	@Override
	public void onDiscountRecalculationCancelled() {
		// A cancelled recalculation clears the code from both the cart and the input so they
		// match, then the totals are shown again.
		cart.setPromoCode("");
		promoView.setPromoCode("");
		updateTotals();
	}

	// ---- buy: login or registration, then the reservation

	public void onBuyClicked(View view) {
		// Guards the click even if the button was still enabled with an empty cart.
		if (!cart.hasTickets()) {
			return;
		}
		if (LoginManager.isLogged()) {
			// A logged-in user goes straight to the reservation; otherwise the form comes first,
			// and onLoggedIn continues from there.
			registerTransaction();
		} else {
			showLoginForm();
		}
	}

	private void registerTransaction() {
		// The checkout is logged before the reservation task starts, whether or not it succeeds.
		AnswersLogger.logStartCheckout(cart.getCartAmountAsFloat(), cart.getTicketsCount(), event.title);
		new TrnRegisterManualTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cart);
	}

	private void initLoginForm() {
		loginForm = findViewById(R.id.cart_buy_login);
		loginVariants = (RadioGroup) findViewById(R.id.loginVariants);
		mEmail = (EditText) findViewById(R.id.editTextEmail);
		mPass1 = (EditText) findViewById(R.id.editTextPassword);
		mPass2 = (EditText) findViewById(R.id.editTextPassword2);
		mPhone = (EditText) findViewById(R.id.editTextPhone);
		cbTerms = (CheckBox) findViewById(R.id.cbTerms);
		tvTermsLink = findViewById(R.id.tvTermsLink);
		tvTermsLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The terms arrive in onTermsDownloaded; onError is called if they do not.
				new TermsDownloader(TicketsCartActivity.this, TicketsCartActivity.this)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GetTerms(0));
			}
		});
		loginVariants.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				updateFormVariant();
			}
		});
		// Run once here so the form matches the radio button checked at start.
		updateFormVariant();
	}

	private boolean isRegistration() {
		// Any choice other than the register button counts as logging in.
		return loginVariants.getCheckedRadioButtonId() == R.id.rbRegister;
	}

	/**
	 * Logging in needs the e-mail and the password; registration also the repeated password, the
	 * phone and the terms.
	 */
	private void updateFormVariant() {
		int visibility = isRegistration() ? View.VISIBLE : View.GONE;
		mPass2.setVisibility(visibility);
		findViewById(R.id.phoneRow).setVisibility(visibility);
		cbTerms.setVisibility(visibility);
		tvTermsLink.setVisibility(visibility);
		((TextView) findViewById(R.id.okButton)).setText(isRegistration() ? R.string.button_register : R.string.button_login);
	}

	private void showLoginForm() {
		cartContent.setVisibility(View.GONE);
		paymentView.setVisibility(View.GONE);
		loginForm.setVisibility(View.VISIBLE);
		setTitle(R.string.login_label);
		// The saved e-mail fills the field only when it is empty, so typed text is kept.
		if (TextUtils.isEmpty(mEmail.getText())) {
			mEmail.setText(LoginManager.getEmail());
		}
	}

	public void okClick(View view) {
		if (isRegistration()) {
			register();
		} else {
			login();
		}
	}

	public void hintClicked(View view) {
		DialogUtil.showInfoDialogB24(this, getString(R.string.phone_no_hint_message), getString(R.string.phone_no_title));
	}

	private void login() {
		String email = mEmail.getText().toString();
		// The e-mail must be non-empty and match the platform's address pattern before the
		// password is checked.
		if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			String password = mPass1.getText().toString();
			if (TextUtils.isEmpty(password)) {
				DialogUtil.showInfoDialogB24(this, getString(R.string.type_password_to_login), getString(R.string.type_password_title));
				return;
			}
			// The password field is cleared before the task starts; only the SHA-256 hash of the
			// password with a fixed suffix is sent.
			mPass1.setText("");
			AnswersLogger.logLogin(email, false);
			LoginParams loginParams = new LoginParams(email, HashUtil.SHA256(password + "PASSWORD_SALT_PLACEHOLDER"));
			new LoginAsyncTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginParams);
		} else {
			DialogUtil.showInfoDialogB24(this, getString(R.string.type_correct_email_to_login), getString(R.string.type_email_title));
		}
	}

	private void register() {
		String email = mEmail.getText().toString();
		String pass1 = mPass1.getText().toString();
		String phone = mPhone.getText().toString();
		// Non-digits are removed only for the length check; the phone is sent as typed. Example:
		// "+48 600-700-800" keeps 11 digits, inside 9 to 15; an empty phone skips the check.
		String phoneDigits = phone.replaceAll("\\D+", "");
		if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			DialogUtil.showInfoDialogB24(this, getString(R.string.enter_correct_email), getString(R.string.incorrect_email));
		} else if (pass1.length() < 4) {
			DialogUtil.showInfoDialogB24(this, getString(R.string.type_correct_password_to_sign_up), "");
		} else if (!pass1.equals(mPass2.getText().toString())) {
			DialogUtil.showInfoDialogB24(this, getString(R.string.type_correct_repeated_password), "");
			// Only the repeated password is cleared after a mismatch.
			mPass2.setText("");
		} else if (phoneDigits.length() > 0 && (phoneDigits.length() < 9 || phoneDigits.length() > 15)) {
			DialogUtil.showInfoDialogB24(this, getString(R.string.type_correct_number), "");
		} else if (!cbTerms.isChecked()) {
			DialogUtil.showInfoDialogB24(this, getString(R.string.accept_terms_required), getString(R.string.terms_link));
		} else {
			// The same hashing as login, so both paths send the same kind of password value to the
			// server.
			RegisterUser registerUser = new RegisterUser(email, HashUtil.SHA256(pass1 + "PASSWORD_SALT_PLACEHOLDER"), phone);
			new RegisterUserAsyncTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, registerUser);
		}
	}

	@Override
	public void onUserLogged(LoginUserResult user) {
		// The e-mail from the field is saved, and showLoginForm prefills it next time.
		LoginManager.login(user.userID);
		LoginManager.saveEmail(mEmail.getText().toString());
		onLoggedIn();
	}

	@Override
	public void onUserRegistered(RegisterUserResult result) {
		LoginManager.login(result.userID);
		LoginManager.saveEmail(mEmail.getText().toString());
		// Records a sign-up before moving on to the reservation.
		AnswersLogger.logSignUp("email", true, true);
		onLoggedIn();
	}

	@Override
	public void onRegistrationError() {
		// The task has shown the error; the form stays for another try.
	}

	/**
	 * Clears both password fields and hides the keyboard, then shows the cart and starts the
	 * reservation the buy click asked for.
	 */
	private void onLoggedIn() {
		mPass1.setText("");
		mPass2.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(loginForm.getWindowToken(), 0);
		showCart();
		registerTransaction();
	}

	@Override
	public void onTermsDownloaded(TermsResult result) {
		// The HTML terms are turned into plain text; accepting ticks the terms box, cancelling
		// leaves it as it is.
		DialogUtil.showTextAcceptDialogB24(this, Html.fromHtml(result.terms).toString(), getString(R.string.terms_link),
				new CustomOnClickListener() {
					@Override
					public void onClick() {
						cbTerms.setChecked(true);
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
	}

	@Override
	public void onError() {
		// TermsDownloader: the retry dialog was closed, the terms stay unread.
	}

	@Override
	public void onTransactionRegistered(String sessionId) {
		// Stored before startPayment, which reads it for the post data and the signature.
		this.sessionId = sessionId;
		startPayment();
	}

	@Override
	public void onSessionExpired() {
		// The login is dropped and the form shown; logging in again runs the reservation once more
		// through onLoggedIn.
		LoginManager.logout();
		showLoginForm();
	}

	@Override
	public void onReservationError() {
		// Seat selection downloads the room again when this screen closes.
		setResult(RESULT_RELOAD_ROOM);
		finish();
	}

	@Override
	public void trnCancelled() {
		// The cart stays as it is.
	}

	// ---- payment

	private void initPaymentView() {
		paymentView = (WebView) findViewById(R.id.cart_payment);
		// JavaScript must be on for the bridge; a plain WebViewClient keeps page navigation inside
		// this WebView.
		paymentView.getSettings().setJavaScriptEnabled(true);
		paymentView.setWebViewClient(new WebViewClient());
		// The page reaches the bridge as window.Android; the bridge is built with this activity as
		// its listener.
		paymentView.addJavascriptInterface(new JavaScriptInterface(this), JS_INTERFACE_NAME);
	}

	/**
	 * Posts the transaction to the payment gateway and shows its page; the page reports the end
	 * of the payment through the bridge (startAutoTransaction).
	 */
	private void startPayment() {
		P24CustomConfig config = new P24CustomConfig();
		String url = PropertiesUtil.readProperty("p24Url");
		// An empty property is passed to the config as null.
		config.setP24Url(TextUtils.isEmpty(url) ? null : url);
		config.setMerchantId(PropertiesUtil.readProperty("p24MerchantId"));
		config.setCrc(PropertiesUtil.readProperty("p24Crc"));
		// An integer in hundredths, e.g. 7200 for 72.00; the same string goes into both the amount
		// field and the signature.
		String amount = String.valueOf(cart.getCartAmount());
		// LinkedHashMap keeps insertion order, so the post body lists the fields in this order.
		Map<String, String> params = new LinkedHashMap<>();
		try {
			params.put("p24_merchant_id", URLEncoder.encode(config.getMerchantId(), "UTF-8"));
			params.put("p24_session_id", URLEncoder.encode(sessionId, "UTF-8"));
			params.put("p24_amount", amount);
			params.put("p24_currency", "PLN");
			params.put("p24_email", URLEncoder.encode(LoginManager.getEmail(), "UTF-8"));
			params.put("p24_api_version", P24CustomConfig.P24_SDK_VERSION);
			// The signature is computed from the raw session id, merchant id, amount and CRC, not
			// from the URL-encoded values.
			params.put("p24_sign", P24CustomUtil.generateMD5(sessionId, config.getMerchantId(), amount, config.getCrc()));
		} catch (Exception e) {
			LogUtil.logE(e);
		}
		cartContent.setVisibility(View.GONE);
		loginForm.setVisibility(View.GONE);
		paymentView.setVisibility(View.VISIBLE);
		// postUrl sends the encoded fields as the request body; the page's later steps report back
		// through the bridge.
		paymentView.postUrl(config.getP24Url(), P24CustomUtil.generatePostData(params).getBytes());
	}

	@Override
	public void loadHtml(String html) {
		LogUtil.logD("PAYMENT page: " + html);
	}

	@Override
	public void loadHtmlByAddress(final String address) {
		// Bridge methods run on a WebView background thread, and WebView calls must be made on the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				paymentView.loadUrl(address);
			}
		});
	}

	@Override
	public void onParsePageOrdered() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs script in the page that passes the whole document's markup to the bridge's
				// getHtmlFromPage.
				paymentView.loadUrl("javascript:" + JS_INTERFACE_NAME + ".getHtmlFromPage(document.documentElement.outerHTML)");
			}
		});
	}

	/**
	 * Bridge calls may come on a WebView thread; the confirmation starts on the UI thread.
	 */
	@Override
	public void onStartAutoTransaction(String userId, String orderId) {
		// The ids from the page are only logged; the confirmation uses the stored user id and
		// sessionId.
		LogUtil.logD("PAYMENT done, user " + userId + ", order " + orderId);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new ConfirmAsyncTask(TicketsCartActivity.this, TicketsCartActivity.this)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TrnConfirmInput(LoginManager.getUserId(), sessionId));
			}
		});
	}

	@Override
	public void onTicketConfirmed(Boolean confirmedResult) {
		// Boolean.TRUE.equals treats a null result as a failure.
		if (Boolean.TRUE.equals(confirmedResult)) {
			AnswersLogger.logPurchase(cart.getCartAmountAsFloat(), cart.getTicketsCount(), true, sessionId);
			cart.clear();
			// The close result is set before the download, so seat selection closes once this
			// screen finishes.
			setResult(RESULT_CLOSE_SELECTION);
			GetTicketInput getTicketInput = new GetTicketInput();
			getTicketInput.setUserMobileId(LoginManager.getUserId());
			getTicketInput.setSessionId(sessionId);
			// Opens HomeActivity with the first ticket and closes this screen.
			new TicketsDownloader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getTicketInput);
		} else {
			// Any other result goes back to the cart with its tickets kept and shows an error.
			showCart();
			DialogUtil.showInfoDialogB24(this, getString(R.string.ticket_processing_error), getString(R.string.error));
		}
	}
}
