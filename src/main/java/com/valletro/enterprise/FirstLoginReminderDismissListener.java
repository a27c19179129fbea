/*
 * Clears the login screen's reminderDialog reference when the reminder closes, reaching the
 * activity through the runnable's parent.
 */
package com.valletro.enterprise;

import android.content.DialogInterface;

final class FirstLoginReminderDismissListener implements DialogInterface.OnDismissListener {
	final FirstLoginReminderRunnable runnable;

	FirstLoginReminderDismissListener(FirstLoginReminderRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.runnable.parent.activity.reminderDialog = null;
	}
}
