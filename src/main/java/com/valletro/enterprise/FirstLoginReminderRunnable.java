/*
 * Runs on the UI thread when LoginResultCallback sees first-login flag "1". It replaces the
 * activity's reminder dialog with a new one-button dialog and passes this runnable to its dismiss
 * listener.
 */
package com.valletro.enterprise;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valletro.android.AndroidUtils;
import com.valletro.orsl.R;

/**
 * Clicks the OTP dialog's positive button, then shows a one-button first-login reminder.
 */
final class FirstLoginReminderRunnable implements Runnable {
	final LoginResultCallback parent;

	FirstLoginReminderRunnable(LoginResultCallback parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void run() {
		((AlertDialog) this.parent.activity.otpDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		this.parent.activity.reminderDialog = AndroidUtils.createAlertDialog(this.parent.activity,
				this.parent.activity.getString(R.string.enterprise_first_login_reminder),
				this.parent.activity.getString(R.string.confirm), null);
		this.parent.activity.reminderDialog.setOnDismissListener(new FirstLoginReminderDismissListener(this));
		this.parent.activity.reminderDialog.show();
	}
}
