/*
 * Performs one tick of the OTP countdown. While the activity's counter is positive, it decrements
 * the counter, shows the remaining count in the OTP message and reposts the activity's countdown
 * runnable one second later.
 */
package com.valletro.enterprise;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valletro.orsl.R;

final class OtpCountdownRunnable implements Runnable {
	final EnterpriseLoginActivity activity;

	OtpCountdownRunnable(EnterpriseLoginActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity.otpCountdown > 0) {
			this.activity.otpCountdown--;
			this.activity.otpMessageView.setText(this.activity.getString(R.string.enterprise_2fa_one_time_password_message,
					"" + this.activity.otpCountdown));
			// Starting from 3, the ticks show 2, 1 and 0, and the next tick enables the button
			// without reposting; a negative count does nothing.
			this.activity.countdownHandler.postDelayed(this.activity.countdownRunnable, 1000);
		} else if (this.activity.otpCountdown == 0) {
			// Countdown finished: enable the negative button again
			((AlertDialog) this.activity.otpDialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
		}
	}
}
