/*
 * Base for the login and trading screens. Every action is the shared prefix plus a short name;
 * broadcasts go only to this package, and receivers are not exported. Subclasses add receivers
 * with register, or route extra actions through the shared receiver with registerActions and
 * handle them by overriding onBroadcast. They supply closeDialogs for showError.
 */
package com.valletro.enterprise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.valletro.android.AndroidUtils;
import com.valletro.orsl.R;
import com.valletro.trading.ClientInfo;

import java.util.HashSet;
import java.util.Set;

/** The screens' base: shows the service's error broadcasts, and the actions a screen names, on the UI thread. */
public abstract class EnterpriseBaseActivity extends Activity {
	/**
	 * Prefix for every action: register(r, "CHECK_SESSION") listens on
	 * com.valletro.orsl.action.CHECK_SESSION.
	 */
	static final String ACTION = "com.valletro.orsl.action.";
	/** The account's client info from the last cash reply; cleared when the session is reset. */
	static ClientInfo clientInfo;

	/**
	 * Holds every registered receiver so onDestroy can unregister them all; as a set, the shared
	 * receiver added by both onCreate and registerActions is unregistered once.
	 */
	private final Set<BroadcastReceiver> receivers = new HashSet<>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onBroadcast(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		register(receiver, "TOPTRADER_ERROR", "EBROKER_ERROR");
	}

	@Override
	protected void onDestroy() {
		for (BroadcastReceiver registered : receivers) {
			unregisterReceiver(registered);
		}
		super.onDestroy();
	}

	/** Registers the receiver, on the UI thread, for the given actions. */
	final void register(BroadcastReceiver broadcastReceiver, String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(ACTION + action);
		}
		// RECEIVER_NOT_EXPORTED stops other apps from delivering these actions.
		registerReceiver(broadcastReceiver, filter, RECEIVER_NOT_EXPORTED);
		receivers.add(broadcastReceiver);
	}

	/** Passes these actions to onBroadcast too. */
	final void registerActions(String... actions) {
		register(receiver, actions);
	}

	final void send(String action) {
		// setPackage limits delivery to this app's receivers, TradingService's among them.
		sendBroadcast(new Intent(ACTION + action).setPackage(getPackageName()));
	}

	/** An error broadcast shows its code and message. */
	void onBroadcast(Intent intent) {
		showError(intent.getStringExtra("error_code"), intent.getStringExtra("error_message"));
	}

	/** Closes the screen's waiting dialogs and shows the error, on the UI thread. */
	final void showError(String code, String message) {
		// Posting to the UI thread lets callbacks on worker threads call this directly.
		runOnUiThread(() -> {
			closeDialogs();
			showMessageDialog(code, message);
		});
	}

	abstract void closeDialogs();

	public void showMessageDialog(String title, String message) {
		AlertDialog dialog = AndroidUtils.createAlertDialog(this, message, getString(R.string.confirm), null);
		dialog.setTitle(title);
		dialog.show();
	}
}
