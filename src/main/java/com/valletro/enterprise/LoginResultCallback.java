/*
 * Handles the login result that follows the OTP step. On success it first closes any progress and
 * loading dialogs. An error is shown and TradingService is stopped. Flag "1" hands off to the
 * first-login reminder. Otherwise the returned password positions and session ID are saved to the
 * shared account, login request "13" is sent and the OTP dialog is closed.
 */
package com.valletro.enterprise;

import android.content.Intent;

import com.valletro.android.RequestParams;
import com.valletro.android.model.LoginCredentials;
import com.valletro.android.model.TradingAccount;
import com.valletro.dzh.MWinner;
import com.valletro.dzh.RequestTask;

final class LoginResultCallback extends com.valletro.android.RequestCallback {
	final EnterpriseLoginActivity activity;

	LoginResultCallback(EnterpriseLoginActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Object result) {
		if (this.activity.progressDialog != null) {
			this.activity.progressDialog.dismiss();
		}
		if (this.activity.loadingDialog != null) {
			this.activity.loadingDialog.dismiss();
		}
		com.valletro.protocol.LoginResponse response = (com.valletro.protocol.LoginResponse) result;
		if (response.isError()) {
			this.activity.showLoginResultError(response.getErrorCode(), response.getErrorMessage());
			Intent serviceIntent = new Intent(this.activity, TradingService.class);
			this.activity.stopService(serviceIntent);
		} else if ("1".equalsIgnoreCase(response.getFirstLoginFlag())) {
			this.activity.runOnUiThread(new FirstLoginReminderRunnable(this));
		} else {
			MWinner application = (MWinner) this.activity.getApplication();
			TradingAccount account = application.getTradingAccount();
			// The positions saved here are what EnterpriseLoginReceiver reads when deciding
			// whether to show the password-character dialog.
			account.setPasswordCharPositions(response.getPasswordCharPositions());
			account.setSessionId(response.getSessionId());
			LoginCredentials credentials = application.getLoginCredentials();
			this.activity.requestTask = new RequestTask(this.activity);
			this.activity.requestTask.start(new String[] { "13", RequestParams.buildLogin(credentials.getLoginId(), credentials.getPassword()) });
			// The OTP dialog is closed only after the request task has been started.
			this.activity.otpDialog.dismiss();
		}
	}

	@Override
	public final void onFailure(Exception e) {
		this.activity.handleLoginResultException(e);
	}
}
