/*
 * Static helpers for the screens: the password form that requests carry, and a one-button alert
 * dialog.
 */
package com.valletro.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class AndroidUtils {
	private AndroidUtils() {
	}

	/** The form in which a password travels to the back end: Base64 of its UTF-8 bytes. */
	public static String encodePassword(String password) {
		// NO_WRAP keeps the result on a single line with no trailing newline.
		return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static AlertDialog createAlertDialog(Context context, String message, String button,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(button, listener).create();
	}
}
