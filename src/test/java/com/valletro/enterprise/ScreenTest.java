/*
 * Shared base of the screen tests. It starts a server through Host before each test and stops Host
 * and that server afterwards. Static helpers launch the login screen, fill its form, answer the
 * code dialog and wait on conditions through Host.waitFor, and each wait fails the test when
 * waitFor returns false. Waits watch state that Robolectric's shadows record: started activities,
 * shown dialogs and the server's last code.
 */
package com.valletro.enterprise;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.valletro.orsl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import host.Host;
import server.TradingServer;

/** Runs each test against a fresh stand-in server, from the launcher as the app starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	TradingServer server;

	@Before
	public void startServer() throws Exception {
		// Public because a test also calls it to replace the server mid-test; the field then holds
		// the new instance.
		server = Host.startServer();
	}

	@After
	public void stopServer() {
		Host.stop();
		server.stop();
	}

	static void await(BooleanSupplier condition) throws Exception {
		assertTrue(Host.waitFor(condition));
	}

	static EnterpriseLoginActivity launch(String platform) {
		// A null platform is still stored as a null extra, so every launch sets the same
		// "platform" key.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterpriseLoginActivity.class).putExtra("platform", platform);
		return Robolectric.buildActivity(EnterpriseLoginActivity.class, intent).setup().get();
	}

	static void login(EnterpriseLoginActivity activity, String loginId, String password) {
		((EditText) activity.findViewById(R.id.edit_login_id)).setText(loginId);
		((EditText) activity.findViewById(R.id.edit_password)).setText(password);
		activity.findViewById(R.id.button_login).performClick();
	}

	/** Waits for the code dialog, then answers it with the code that the stand-in delivered. */
	void answerCode(EnterpriseLoginActivity activity, String loginId) throws Exception {
		// Both conditions must hold before typing, so the code read on the next line is never
		// null.
		await(() -> activity.otpDialog.isShowing() && server.lastCode(loginId) != null);
		typeCode(activity, server.lastCode(loginId));
	}

	static void typeCode(EnterpriseLoginActivity activity, String code) {
		activity.otpInput.setText(code);
		((AlertDialog) activity.otpDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static void awaitTradingScreen() throws Exception {
		await(() -> {
			// Peeking leaves the intent queued, so a later caller can still take the started
			// activity.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(EnterpriseTradingActivity.class.getName());
		});
	}

	/** Waits until a shown dialog has this text as its title or message. */
	static void awaitMessage(String text) throws Exception {
		// Only showing AlertDialogs count. String.valueOf turns a missing message or title into
		// "null", so equals never meets a null.
		await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing() && dialog instanceof AlertDialog
				&& (text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))
						|| text.equals(String.valueOf(shadowOf(dialog).getTitle())))));
	}
}
