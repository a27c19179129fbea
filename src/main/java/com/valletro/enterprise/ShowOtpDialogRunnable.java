/*
 * Run on the UI thread by LoginCallback after a successful login, it titles the shared OTP dialog
 * for SMS or email and shows it.
 */
package com.valletro.enterprise;

import com.valletro.orsl.R;

final class ShowOtpDialogRunnable implements Runnable {
	final LoginCallback callback;

	ShowOtpDialogRunnable(LoginCallback callback) {
		super();
		this.callback = callback;
	}

	@Override
	public final void run() {
		this.callback.activity.otpDialog.setTitle(this.callback.activity
				.getString(R.string.enterprise_one_time_password_title_sms_email));
		this.callback.activity.otpDialog.show();
	}
}
