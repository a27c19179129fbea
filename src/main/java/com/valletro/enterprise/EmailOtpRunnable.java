/*
 * Runs on the UI thread when OtpLoginCallback sees OTP method "E". It records "E" as the
 * activity's OTP method, then titles the OTP dialog for email and shows it.
 */
package com.valletro.enterprise;

import com.valletro.orsl.R;

final class EmailOtpRunnable implements Runnable {
	final OtpLoginCallback parent;

	EmailOtpRunnable(OtpLoginCallback parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void run() {
		this.parent.activity.otpMethod = "E";
		this.parent.activity.otpDialog
				.setTitle(this.parent.activity.getString(R.string.enterprise_one_time_password_title_email));
		this.parent.activity.otpDialog.show();
	}
}
