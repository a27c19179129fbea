/*
 * Runs on the UI thread when OtpLoginCallback sees OTP method "S". It records "S" as the
 * activity's OTP method, then titles the OTP dialog for SMS and shows it.
 */
package com.valletro.enterprise;

import com.valletro.orsl.R;

final class SmsOtpRunnable implements Runnable {
	final OtpLoginCallback parent;

	SmsOtpRunnable(OtpLoginCallback parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void run() {
		this.parent.activity.otpMethod = "S";
		this.parent.activity.otpDialog.setTitle(this.parent.activity.getString(R.string.enterprise_one_time_password_title_sms));
		this.parent.activity.otpDialog.show();
	}
}
