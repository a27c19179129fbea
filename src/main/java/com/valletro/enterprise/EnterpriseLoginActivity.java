/*
 * Login runs as a chain of steps. connect stores the typed login and starts TradingService; the
 * service connects and logs in; the receiver's actions then drive this screen's dialogs.
 * Two-factor steps go to the service as broadcasts when otpMethod is null, or otherwise as
 * numbered RequestTask requests whose code picks the callback in callbackFor. twoFactorAction
 * changes what the three buttons do.
 */
package com.valletro.enterprise;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.android.AndroidUtils;
import com.valletro.android.RequestCallback;
import com.valletro.android.RequestParams;
import com.valletro.android.model.LoginCredentials;
import com.valletro.android.model.TradingAccount;
import com.valletro.dzh.MWinner;
import com.valletro.dzh.RequestTask;
import com.valletro.orsl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the login form, the two-factor screens and dialogs. It starts TradingService for
 * the platform of its launch intent ("platform", EBroker by default); EnterpriseLoginReceiver and
 * the request callbacks carry the login on until the trading screen opens.
 */
public class EnterpriseLoginActivity extends EnterpriseBaseActivity
		implements RequestTask.Callbacks, View.OnClickListener {
	/**
	 * These are the buttons this screen handles; cancelTwoFactor restores their text from each
	 * view's tag.
	 */
	private static final int[] BUTTONS = { R.id.button_login, R.id.layout_tel, R.id.button_more };
	/**
	 * Resend stays disabled for this many seconds; the first tick is posted 1000 ms after the
	 * dialog shows.
	 */
	private static final int OTP_SECONDS = 60;

	Dialog progressDialog;
	Dialog loadingDialog;
	/**
	 * These are parallel lists, one label and one single-character input per position from 1 to 8;
	 * index 0 is position 1.
	 */
	final List<TextView> passwordCharLabels = new ArrayList<>();
	final List<EditText> passwordCharInputs = new ArrayList<>();
	Dialog passwordCharDialog;
	RequestTask requestTask;
	/**
	 * Null on the normal form. REGISTER or RESEND changes what the login button does, and any
	 * non-null value turns the tel button into Back.
	 */
	TwoFactorAction twoFactorAction;
	Dialog otpDialog;
	TextView otpMessageView;
	TextView otpHintView;
	String changePasswordMessage;
	Button actionButton;
	String loginStatus;
	/**
	 * Null when codes go through TradingService; otherwise confirm and resend go as requests 14
	 * and 15. connect resets it to null.
	 */
	String otpMethod;
	int otpCountdown;
	Handler countdownHandler;
	Runnable countdownRunnable;
	AlertDialog reminderDialog;
	String platform;
	private EditText loginIdInput;
	private EditText passwordInput;
	EditText otpInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterprise_login);
		// May be null; the service then picks EBroker, because it checks only for toptrader.
		platform = getIntent().getStringExtra("platform");
		loginIdInput = findViewById(R.id.edit_login_id);
		passwordInput = findViewById(R.id.edit_password);
		actionButton = findViewById(R.id.layout_tel);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
		progressDialog = new ProgressDialog(this);
		loadingDialog = new ProgressDialog(this);
		// A main-looper handler, so the countdown can touch the dialog's buttons.
		countdownHandler = new Handler(Looper.getMainLooper());
		countdownRunnable = new OtpCountdownRunnable(this);
		prepareOtpDialog();
		// These spellings, CONNTECTED included, must match the actions TradingService broadcasts
		// exactly.
		register(new EnterpriseLoginReceiver(this), "EBROKER_CONNTECTED", "TOPTRADER_CONNTECTED", "TOPTRADER_LOGIN_SUCCESS",
				"EBROKER_LOGIN_SUCCESS", "EBROKER_CHANGE_PASSWORD_RESPONSE", "EBROKER_RESEND_CODE_RESPONSE");
	}

	/** The code dialog: Confirm keeps it open, Resend waits for the countdown. */
	private void prepareOtpDialog() {
		otpMessageView = new TextView(this);
		otpHintView = new TextView(this);
		otpInput = new EditText(this);
		otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(otpMessageView);
		content.addView(otpHintView);
		content.addView(otpInput);
		// The positive button gets a real listener only in the show listener, because a builder
		// listener would dismiss the dialog on every click, even with an empty code.
		AlertDialog dialog = new AlertDialog.Builder(this).setView(content).setPositiveButton(R.string.confirm, null)
				.setNegativeButton(R.string.enterprise_2fa_register_button_resend, (d, which) -> resendCode()).create();
		dialog.setOnShowListener(d -> {
			otpInput.setText("");
			// Each show clears the input, disables Resend and restarts the countdown at 60;
			// removing pending ticks first keeps two countdowns from running at once.
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
			otpCountdown = OTP_SECONDS;
			countdownHandler.removeCallbacks(countdownRunnable);
			countdownHandler.postDelayed(countdownRunnable, 1000);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> confirmCode());
		});
		otpDialog = dialog;
	}

	private void confirmCode() {
		String code = otpInput.getText().toString();
		// On an empty code the dialog stays open, since this listener never dismisses it.
		if (code.isEmpty()) {
			showMessageDialog(getString(R.string.enterprise_2fa_title), getString(R.string.enterprise_2fa_code_empty));
			return;
		}
		progressDialog.show();
		// Service path: the code goes on the shared account, the dialog closes, and EBROKER_2FA
		// makes the service send the code. Request path: the dialog is left as it is.
		if (otpMethod == null) {
			((MWinner) getApplication()).getTradingAccount().setOtpCode(code);
			otpDialog.dismiss();
			send("EBROKER_2FA");
		} else {
			request("14", RequestParams.buildCode(credentials().getLoginId(), code));
		}
	}

	private void resendCode() {
		progressDialog.show();
		if (otpMethod == null) {
			send("EBROKER_RESEND_OTP");
		} else {
			// Resending on the request path repeats the login with the stored id and Base64
			// password, as request 15.
			request("15", RequestParams.buildLogin(credentials().getLoginId(), credentials().getPassword()));
		}
	}

	private LoginCredentials credentials() {
		return ((MWinner) getApplication()).getLoginCredentials();
	}

	private void request(String code, String params) {
		requestTask = new RequestTask(this);
		requestTask.start(new String[] { code, params });
	}

	@Override
	public RequestCallback callbackFor(String code) {
		// Codes 13, 14 and 15 get their own callbacks; any other code, such as 16 from the
		// register button, gets DismissProgressCallback.
		switch (code) {
			case "13": return new OtpLoginCallback(this);
			case "14": return new LoginResultCallback(this);
			case "15": return new LoginCallback(this);
			default: return new DismissProgressCallback(this);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.button_login) {
			// REGISTER shows progressDialog before request 16; RESEND shows no dialog and only
			// broadcasts to the service.
			if (twoFactorAction == TwoFactorAction.REGISTER) {
				progressDialog.show();
				request("16", RequestParams.buildLogin(credentials().getLoginId(), credentials().getPassword()));
			} else if (twoFactorAction == TwoFactorAction.RESEND) {
				send("EBROKER_RESEND_CODE_REQUEST");
			} else {
				connect(loadingDialog, null);
			}
		} else if (id == R.id.layout_tel) {
			// During two-factor the tel button acts as Back; otherwise it opens the dialer on the
			// hotline number.
			if (twoFactorAction != null) {
				cancelTwoFactor();
			} else {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.hotline_number))));
			}
		} else if (twoFactorAction != null) {
			showMessageDialog(getString(R.string.enterprise_2fa_title), getString(R.string.enterprise_2fa_about_message));
		} else {
			EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			new AlertDialog.Builder(this).setTitle(R.string.enterprise_change_password).setView(input)
					.setPositiveButton(R.string.confirm, (d, which) -> connect(progressDialog, input.getText().toString()))
					.setNegativeButton(R.string.cancel, null).show();
		}
	}

	/** Back from a two-factor screen to the login form. */
	private void cancelTwoFactor() {
		for (int id : BUTTONS) {
			Button button = findViewById(id);
			// Each button's tag must hold its normal-form label as a String.
			button.setText((String) button.getTag());
		}
		findViewById(R.id.layout_input).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_headline).setVisibility(View.GONE);
		twoFactorAction = null;
	}

	/**
	 * Keeps the typed login in the application and starts the service, which connects and then
	 * logs in, or changes the password when newPassword is given.
	 */
	private void connect(Dialog dialog, String newPassword) {
		String loginId = loginIdInput.getText().toString();
		String password = passwordInput.getText().toString();
		if (loginId.isEmpty() || password.isEmpty()) {
			showMessageDialog(getString(R.string.app_name), getString(R.string.enterprise_login_empty));
			return;
		}
		MWinner application = (MWinner) getApplication();
		TradingAccount account = application.getTradingAccount();
		// The plain password goes on the account, which the service's login sends; the Base64 form
		// goes on the credentials that the numbered requests use.
		account.setLoginId(loginId);
		account.setPassword(password);
		credentials().setLoginId(loginId);
		credentials().setPassword(AndroidUtils.encodePassword(password));
		// A null newPassword means a plain login; otherwise the text is kept and the application
		// flag is raised.
		changePasswordMessage = newPassword;
		application.setPendingPasswordChange(newPassword != null);
		otpMethod = null;
		dialog.show();
		// Starting a service that is already running only calls onStartCommand again, which
		// connects both clients again and reschedules the session check.
		startService(new Intent(this, TradingService.class).putExtra("platform", platform));
	}

	/** Builds the password-character dialog once; every input starts disabled. */
	void preparePasswordCharDialog() {
		// The rows are built once and reused; each call disables every input, so only positions
		// enabled afterwards count in submitSecondPassword.
		if (passwordCharDialog == null) {
			LinearLayout rows = new LinearLayout(this);
			rows.setOrientation(LinearLayout.VERTICAL);
			for (int position = 1; position <= 8; position++) {
				TextView label = new TextView(this);
				label.setText(String.valueOf(position));
				EditText input = new EditText(this);
				input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
				input.setMinEms(3);
				LinearLayout row = new LinearLayout(this);
				row.addView(label);
				row.addView(input);
				rows.addView(row);
				passwordCharLabels.add(label);
				passwordCharInputs.add(input);
			}
			passwordCharDialog = new AlertDialog.Builder(this).setTitle(R.string.enterprise_second_password).setView(rows)
					.setPositiveButton(R.string.confirm, (d, which) -> submitSecondPassword()).create();
		}
		for (EditText input : passwordCharInputs) {
			input.setEnabled(false);
		}
	}

	private void submitSecondPassword() {
		StringBuilder characters = new StringBuilder();
		for (EditText input : passwordCharInputs) {
			// Only enabled inputs count, in position order: with positions 2, 5 and 7 enabled and
			// holding x, y and z, the second password is xyz.
			if (input.isEnabled()) {
				characters.append(input.getText());
			}
		}
		TradingAccount account = ((MWinner) getApplication()).getTradingAccount();
		account.setSecondPassword(characters.toString());
		account.setPasswordCharPositions(null);
		send("TOPTRADER_SECOND_PASSWORD");
	}

	@Override
	void closeDialogs() {
		// Dismissing a dialog that is not showing has no effect, so both are closed whichever one
		// was used.
		progressDialog.dismiss();
		loadingDialog.dismiss();
	}

	/**
	 * All three error variants end in showError, so each closes both dialogs before showing the
	 * code and message.
	 */
	void showLoginError(String code, String message) {
		showError(code, message);
	}

	void showOtpLoginError(String code, String message) {
		showError(code, message);
	}

	void showLoginResultError(String code, String message) {
		showError(code, message);
	}

	void handleLoginException(Exception e) {
		handleRequestException(e);
	}

	void handleOtpLoginException(Exception e) {
		handleRequestException(e);
	}

	void handleLoginResultException(Exception e) {
		handleRequestException(e);
	}

	void handleRequestException(Exception e) {
		// The title is the exception's simple class name, such as IOException; the message may be
		// null.
		showError(e.getClass().getSimpleName(), e.getMessage());
	}
}
