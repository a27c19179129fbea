/*
 * Runs on the UI thread when OtpLoginCallback sees OTP method "T". It records "T" as the
 * activity's OTP method, then titles the shared OTP dialog for a software token and shows it.
 */
package com.valletro.enterprise;

import com.valletro.orsl.R;

final class SoftwareTokenOtpRunnable implements Runnable {
	final OtpLoginCallback parent;

	SoftwareTokenOtpRunnable(OtpLoginCallback parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void run() {
		this.parent.activity.otpMethod = "T";
		this.parent.activity.otpDialog
				.setTitle(this.parent.activity.getString(R.string.enterprise_one_time_password_title_software_token));
		this.parent.activity.otpDialog.show();
	}
}
