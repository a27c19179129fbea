/*
 * Drives the login screen under Robolectric against each test's server. Each test launches the
 * screen, types a login id whose server behaviour it relies on, and waits for dialogs, mode
 * changes, broadcasts or the start of the trading screen. The login ids pick the path: "nora" is
 * expected to reach trading without a code, "emma" to be asked for one, and "newbie" to need
 * registration. Screen fields such as otpDialog, twoFactorAction and passwordCharInputs are read
 * directly, so renaming them breaks these tests.
 */
package com.valletro.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valletro.android.model.TradingAccount;
import com.valletro.dzh.MWinner;
import com.valletro.orsl.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class EnterpriseLoginActivityTest extends ScreenTest {
	/**
	 * String.valueOf turns a missing title into "null", so assertEquals reports a mismatch instead
	 * of throwing.
	 */
	private static String title(EnterpriseLoginActivity activity) {
		return String.valueOf(shadowOf(activity.otpDialog).getTitle());
	}

	/**
	 * Also used on R.id.layout_tel, so that view must be a Button for the cast to hold.
	 */
	private static String text(EnterpriseLoginActivity activity, int id) {
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void backEndCodeCompletesTheLogin() throws Exception {
		EnterpriseLoginActivity activity = launch(null);
		login(activity, "emma", "pass1234");
		answerCode(activity, "emma");
		assertEquals(activity.getString(R.string.enterprise_one_time_password_title_email), title(activity));
		awaitTradingScreen();
	}

	@Test
	public void accountWithNoCodeDueGoesStraightToTrading() throws Exception {
		login(launch(null), "nora", "pass1234");
		awaitTradingScreen();
	}

	@Test
	public void twoFactorCodeByEmailThenBackEndCode() throws Exception {
		EnterpriseLoginActivity activity = launch(null);
		login(activity, "mail", "pass1234");
		await(() -> activity.otpDialog.isShowing());
		assertEquals(activity.getString(R.string.enterprise_2fa_email_hints_2) + " (mail@example.com)", activity.otpHintView.getText().toString());
		typeCode(activity, "wrong");
		awaitMessage("73");
		answerCode(activity, "mail");
		await(() -> "E".equals(activity.otpMethod));
		answerCode(activity, "mail");
		awaitTradingScreen();
	}

	@Test
	public void softwareTokenActiveAndInactive() throws Exception {
		EnterpriseLoginActivity activity = launch(null);
		login(activity, "token", "pass1234");
		await(() -> activity.otpDialog.isShowing());
		assertEquals(View.GONE, activity.otpHintView.getVisibility());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(intent -> intent.getAction().endsWith("EBROKER_QUERY_LOGIN")));
		activity.otpDialog.dismiss();
		login(activity, "idle", "pass1234");
		await(() -> activity.twoFactorAction == TwoFactorAction.RESEND);
		assertEquals(View.GONE, activity.findViewById(R.id.layout_input).getVisibility());
		activity.findViewById(R.id.button_login).performClick();
		await(() -> activity.twoFactorAction == null);
		assertEquals("Login", text(activity, R.id.button_login));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_input).getVisibility());
		server.stop();
		// Reassigns server, so the old instance is stopped first and the @After method stops only
		// the new one.
		startServer();
		activity.send("EBROKER_RESEND_CODE_REQUEST");
		activity.send("EBROKER_RESEND_CODE_REQUEST");
		awaitMessage("74");
	}

	@Test
	public void registrationMakesAnEmailLogin() throws Exception {
		EnterpriseLoginActivity activity = launch(null);
		login(activity, "newbie", "pass1234");
		await(() -> activity.twoFactorAction == TwoFactorAction.REGISTER);
		assertEquals("Cancel", text(activity, R.id.layout_tel));
		activity.findViewById(R.id.button_more).performClick();
		awaitMessage(activity.getString(R.string.enterprise_2fa_about_message));
		activity.findViewById(R.id.button_login).performClick();
		await(() -> !activity.progressDialog.isShowing());
		activity.findViewById(R.id.layout_tel).performClick();
		assertEquals("Hotline", text(activity, R.id.layout_tel));
		activity.findViewById(R.id.button_login).performClick();
		await(() -> activity.otpDialog.isShowing());
		assertEquals(activity.getString(R.string.enterprise_2fa_email_hints_1), activity.otpMessageView.getText().toString());
	}

	@Test
	public void resendWaitsForTheCountdown() throws Exception {
		EnterpriseLoginActivity activity = launch(null);
		login(activity, "emma", "pass1234");
		await(() -> activity.otpDialog.isShowing());
		Button resend = ((AlertDialog) activity.otpDialog).getButton(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(resend.isEnabled());
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(resend.isEnabled());
		String first = server.lastCode("emma");
		resend.performClick();
		await(() -> activity.otpDialog.isShowing());
		assertEquals(activity.getString(R.string.enterprise_one_time_password_title_sms_email), title(activity));
		assertFalse(first.equals(server.lastCode("emma")));
	}

	@Test
	public void firstLoginShowsTheReminder() throws Exception {
		EnterpriseLoginActivity activity = launch(null);
		login(activity, "first", "pass1234");
		answerCode(activity, "first");
		await(() -> activity.reminderDialog != null);
		assertEquals(activity.getString(R.string.enterprise_first_login_reminder), shadowOf(activity.reminderDialog).getMessage());
		awaitTradingScreen();
		activity.reminderDialog.dismiss();
		await(() -> activity.reminderDialog == null);
	}

	@Test
	public void topTraderAsksThePasswordCharacters() throws Exception {
		TradingAccount account = ((MWinner) RuntimeEnvironment.getApplication()).getTradingAccount();
		account.setPasswordCharPositions("135");
		EnterpriseLoginActivity activity = launch("toptrader");
		login(activity, "emma", "pass1234");
		await(() -> activity.passwordCharDialog != null && activity.passwordCharDialog.isShowing());
		assertTrue(activity.passwordCharInputs.get(2).isEnabled());
		assertFalse(activity.passwordCharInputs.get(1).isEnabled());
		for (int i = 0; i < 5; i += 2) {
			activity.passwordCharInputs.get(i).setText("abcdefgh".substring(i, i + 1));
		}
		((AlertDialog) activity.passwordCharDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		answerCode(activity, "emma");
		awaitTradingScreen();
	}

	@Test
	public void badPositionListFallsBackToTheLogin() throws Exception {
		((MWinner) RuntimeEnvironment.getApplication()).getTradingAccount().setPasswordCharPositions("19");
		EnterpriseLoginActivity activity = launch("toptrader");
		login(activity, "emma", "pass1234");
		await(() -> activity.otpDialog.isShowing());
		assertFalse(activity.passwordCharDialog.isShowing());
	}

	/**
	 * In the normal form, button_more opens the change-password prompt. The latest alert dialog
	 * must be that prompt, and its view an EditText, which receives "newpass99".
	 */
	private static void changePassword(EnterpriseLoginActivity activity, String current) {
		((EditText) activity.findViewById(R.id.edit_login_id)).setText("emma");
		((EditText) activity.findViewById(R.id.edit_password)).setText(current);
		activity.findViewById(R.id.button_more).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("newpass99");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void changePasswordThenTheOldOneIsWrong() throws Exception {
		EnterpriseLoginActivity activity = launch(null);
		changePassword(activity, "pass1234");
		awaitMessage(activity.getString(R.string.enterprise_change_password_success));
		changePassword(activity, "pass1234");
		awaitMessage("71");
	}

	@Test
	public void errorsAreShown() throws Exception {
		EnterpriseLoginActivity activity = launch(null);
		login(activity, "", "pass1234");
		awaitMessage(activity.getString(R.string.enterprise_login_empty));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		login(activity, "emma", "bad");
		awaitMessage("71");
		assertFalse(activity.loadingDialog.isShowing());
	}

	@Test
	public void backEndErrorStopsTheService() throws Exception {
		EnterpriseLoginActivity activity = launch(null);
		login(activity, "emma", "pass1234");
		await(() -> activity.otpDialog.isShowing());
		typeCode(activity, "wrong");
		awaitMessage("73");
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
	}
}
