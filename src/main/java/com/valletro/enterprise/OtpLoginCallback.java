/*
 * Handles the OTP login reply. On success it first closes any open dialogs, then copies the
 * reply's login ID, encoded password, account number, password positions, status and session ID
 * into the application's credentials and trading account. It then either posts the OTP dialog for
 * the reply's method to the UI thread, or opens the trading screen when the first-login flag says
 * no code is due. Errors are shown through the activity, and failures go to its OTP
 * login-exception handler.
 */
package com.valletro.enterprise;

import android.content.Intent;

import com.valletro.android.AndroidUtils;
import com.valletro.android.model.LoginCredentials;
import com.valletro.android.model.TradingAccount;
import com.valletro.dzh.MWinner;

final class OtpLoginCallback extends com.valletro.android.RequestCallback {
	final EnterpriseLoginActivity activity;

	OtpLoginCallback(EnterpriseLoginActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Object result) {
		com.valletro.protocol.LoginResponse response = (com.valletro.protocol.LoginResponse) result;
		if (this.activity.progressDialog != null) {
			this.activity.progressDialog.dismiss();
		}
		if (this.activity.loadingDialog != null) {
			this.activity.loadingDialog.dismiss();
		}
		if (response.isError()) {
			this.activity.showOtpLoginError(response.getErrorCode(), response.getErrorMessage());
		} else {
			MWinner application = (MWinner) this.activity.getApplication();
			LoginCredentials credentials = application.getLoginCredentials();
			credentials.setLoginId(response.getLoginId().trim());
			// The password is converted to a String, trimmed and then encoded, the same form the
			// receiver's login request reads back.
			credentials.setPassword(AndroidUtils.encodePassword(new String(response.getPassword()).trim()));
			TradingAccount account = application.getTradingAccount();
			account.setAccountNo(response.getAccountNo());
			account.setPasswordCharPositions(response.getPasswordCharPositions());
			// Only status "0" marks the account as OK; any other value clears that flag.
			account.setStatusOk(response.getStatus().equals("0"));
			account.setSessionId(response.getSessionId());
			application.setTradingAccount(account);
			application.setLoginCredentials(credentials);
			account.setPasswordCharPositions(response.getPasswordCharPositions());
			// Show the one-time password dialog matching the OTP method unless the flag is "Y" or
			// "1": then no code is due, the login is done and the trading screen opens.
			if (!"Y".equalsIgnoreCase(response.getFirstLoginFlag()) && !"1".equalsIgnoreCase(response.getFirstLoginFlag())) {
				// Methods match case-insensitively. "H" uses the same title and stored method "T"
				// as "T", and a null or unknown method shows no dialog at all.
				if ("E".equalsIgnoreCase(response.getOtpMethod())) {
					this.activity.runOnUiThread(new EmailOtpRunnable(this));
				} else {
					if ("S".equalsIgnoreCase(response.getOtpMethod())) {
						this.activity.runOnUiThread(new SmsOtpRunnable(this));
					} else if ("T".equalsIgnoreCase(response.getOtpMethod())) {
						this.activity.runOnUiThread(new SoftwareTokenOtpRunnable(this));
					} else if ("H".equalsIgnoreCase(response.getOtpMethod())) {
						this.activity.runOnUiThread(new AltSoftwareTokenOtpRunnable(this));
					}
				}
			} else {
				// The activity's platform value is passed on to the trading screen as an extra.
				this.activity.startActivity(new Intent(this.activity, EnterpriseTradingActivity.class).putExtra("platform", this.activity.platform));
			}
		}
	}

	@Override
	public final void onFailure(Exception e) {
		this.activity.handleOtpLoginException(e);
	}
}
