/*
 * Handles a login request's result. On success it closes any progress and loading dialogs, then
 * either shows the error or stores the login status and has the UI thread show the SMS/email OTP
 * dialog. Failures go to the activity's login-exception handler.
 */
package com.valletro.enterprise;

final class LoginCallback extends com.valletro.android.RequestCallback {
	final EnterpriseLoginActivity activity;

	LoginCallback(EnterpriseLoginActivity activity) {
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
			this.activity.showLoginError(response.getErrorCode(), response.getErrorMessage());
		} else {
			this.activity.loginStatus = response.getStatus();
			this.activity.runOnUiThread(new ShowOtpDialogRunnable(this));
		}
	}

	@Override
	public final void onFailure(Exception e) {
		this.activity.handleLoginException(e);
	}
}
