/*
 * Drives TradingService the way the app does, through broadcasts: start logs in with the shared
 * TradingAccount and starts the service, command sends an action to the app's own package, and
 * await reads the reply from the list of broadcasts Robolectric records. A cursor, taken, marks
 * how far that list has been read, so each await takes a broadcast later than the one taken before
 * it, and a test fails if replies come in a different order. Login codes come from the server
 * field, whose last delivered code is read by login id.
 */
package com.valletro.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valletro.android.model.TradingAccount;
import com.valletro.dzh.MWinner;
import com.valletro.protocol.ServerResponse;
import com.valletro.trading.PositionInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

/** Each broker command, from its broadcast to the service to the reply broadcast. */
public class TradingServiceTest extends ScreenTest {
	private static final String ACTION = "com.valletro.orsl.action.";
	private final Application application = RuntimeEnvironment.getApplication();
	/**
	 * The test changes this account's password between commands, as in
	 * lockedLoginAfterThreeWrongPasswords, so the application must be an MWinner.
	 */
	private final TradingAccount account = ((MWinner) application).getTradingAccount();
	/**
	 * The commands the test sends land here too, so next matches a full action name, never just a
	 * position.
	 */
	private final List<Intent> sent = shadowOf(application).getBroadcastIntents();
	/**
	 * One past the index of the last broadcast taken; JUnit makes a new instance for each test, so
	 * this starts at 0.
	 */
	private int taken;

	/** Starts the service for the login and waits until it is connected. */
	private void start(String loginId, String platform) throws Exception {
		account.setLoginId(loginId);
		account.setPassword("pass1234");
		application.startService(new Intent(application, TradingService.class).putExtra("platform", platform));
		// A null platform waits for the EBROKER reply and any other value for the TOPTRADER reply.
		await(platform == null ? "EBROKER_CONNTECTED" : "TOPTRADER_CONNTECTED");
	}

	/**
	 * Extras go in key/value pairs: ("stock_code", "0700", "side", "B") gives two string extras,
	 * and an odd count throws at extras[i + 1].
	 */
	private void command(String action, String... extras) {
		Intent intent = new Intent(ACTION + action).setPackage(application.getPackageName());
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		application.sendBroadcast(intent);
	}

	/** Waits for the next broadcast of the action after the last one taken, and takes it. */
	private Intent await(String action) throws Exception {
		// Polls until a matching broadcast exists at or after taken.
		await(() -> next(action) >= 0);
		// The cursor jumps past the match and past anything before it. With taken 3 and a match at
		// 5, taken becomes 6 and index 4 can no longer be awaited.
		taken = next(action) + 1;
		return sent.get(taken - 1);
	}

	private int next(String action) {
		for (int i = taken; i < sent.size(); i++) {
			if (sent.get(i).getAction().equals(ACTION + action)) {
				return i;
			}
		}
		// -1 means no matching broadcast since taken, which the poll above treats as not yet.
		return -1;
	}

	/** Starts the service on TopTrader and takes a session for the account. */
	private void session() throws Exception {
		start("emma", "toptrader");
		command("TOPTRADER_GETSESSION");
		await("TOPTRADER_LOGIN_SUCCESS");
	}

	/** The account's data went to this package alone. */
	private void assertDataKeptInPackage() {
		// The pattern allows any prefix, so TOPTRADER_CURRENCY_CASH_RESPONSE counts as well. It
		// scans every broadcast of the test, not just those after taken, and passes on none, so it
		// is called only after such replies were awaited.
		assertTrue(sent.stream().filter(intent -> intent.getAction().matches(".*(CASH|STATUS|POSITION|DETAILS)_RESPONSE"))
				.allMatch(intent -> application.getPackageName().equals(intent.getPackage())));
	}

	private String error() throws Exception {
		// eBroker tests wait for this TOPTRADER action too, so every failing command is expected
		// to raise it.
		return await("TOPTRADER_ERROR").getStringExtra("error_code");
	}

	@Test
	public void eBrokerLoginThenResendCode() throws Exception {
		start("mail", null);
		command("EBROKER_LOGIN");
		Intent success = await("EBROKER_LOGIN_SUCCESS");
		assertEquals("2", success.getStringExtra("type_id"));
		assertEquals("mail@example.com", success.getStringExtra("message"));
		// The first code is kept so the assertion can show the resend delivered a different one.
		String code = server.lastCode("mail");
		command("EBROKER_RESEND_OTP");
		await("EBROKER_LOGIN_SUCCESS");
		assertNotEquals(code, server.lastCode("mail"));
	}

	@Test
	public void lockedLoginAfterThreeWrongPasswords() throws Exception {
		start("emma", null);
		account.setPassword("bad");
		for (int attempt = 0; attempt < 3; attempt++) {
			command("EBROKER_LOGIN");
			// Each wrong password must give 71, so the first three attempts fail without locking.
			assertEquals("71", error());
		}
		account.setPassword("pass1234");
		command("EBROKER_LOGIN");
		// The right password still fails with 72 once three wrong ones were counted.
		assertEquals("72", error());
		// The EBROKER error must follow the TOPTRADER one just taken, since await reads on from
		// the cursor.
		assertEquals("72", await("EBROKER_ERROR").getStringExtra("error_code"));
	}

	@Test
	public void placeUpdateCancelOrderAndItsStatus() throws Exception {
		session();
		command("EBROKER_PLACE_ORDER", "stock_code", "0700", "side", "B", "price", "350", "quantity", "100");
		await("TOPTRADER_ORDER_RESPONSE");
		// 1000001 is the reference the test expects the order placed above to get.
		command("EBROKER_UPDATE_ORDER", "order_ref_no", "1000001", "price", "360", "quantity", "200");
		await("TOPTRADER_ORDER_RESPONSE");
		command("EBROKER_CANCEL_ORDER", "order_ref_no", "1000001");
		await("TOPTRADER_ORDER_RESPONSE");
		// Cancelling the same order again must fail with 75, since it is no longer open.
		command("EBROKER_CANCEL_ORDER", "order_ref_no", "1000001");
		assertEquals("75", error());
		command("EBROKER_ORDER_STATUS_REQUEST");
		List<?> orders = (List<?>) await("EBROKER_ORDER_STATUS_RESPONSE").getSerializableExtra("stock_list");
		assertEquals(1, orders.size());
		// The first 21 characters of the entry are left out. The rest shows the updated price and
		// quantity together with the cancelled status.
		assertEquals("1000001  B 0700  200 @ 360  CANCELLED", orders.get(0).toString().substring(21));
		command("EBROKER_ORDER_DETAILS_REQUEST", "order_ref_no", "1000001");
		ServerResponse details = (ServerResponse) await("EBROKER_ORDER_DETAILS_RESPONSE").getSerializableExtra("order_details");
		assertEquals("CANCELLED", details.get("status"));
		assertDataKeptInPackage();
	}

	@Test
	public void positionCashAndLanguage() throws Exception {
		session();
		command("EBROKER_POSITION_REQUEST", "stock_code", "0700");
		assertEquals("1000", ((PositionInfo) await("EBROKER_POSITION_RESPONSE").getSerializableExtra("position")).getQuantity());
		command("EBROKER_POSITION_REQUEST", "stock_code", "9999");
		// A stock the account does not hold still brings a position reply with quantity 0, not an
		// error broadcast.
		assertEquals("0", ((PositionInfo) await("EBROKER_POSITION_RESPONSE").getSerializableExtra("position")).getQuantity());
		// No reply is awaited for the language change; its effect is checked only after the cash
		// replies have arrived.
		command("TOPTRADER_CHANGE_LANGUAGE");
		command("EBROKER_CASH_REQUEST");
		assertEquals("100000", ((ServerResponse) await("EBROKER_CASH_RESPONSE").getSerializableExtra("cash_info")).get("cash"));
		// The currency cash reply must come after the cash reply for this wait to find it.
		await("TOPTRADER_CURRENCY_CASH_RESPONSE");
		assertEquals(Locale.getDefault().toString(), EnterpriseBaseActivity.clientInfo.get("language"));
		assertDataKeptInPackage();
	}

	@Test
	public void rejectedAcknowledgementLogsOut() throws Exception {
		session();
		for (boolean accepted : new boolean[] { true, false }) {
			// Sent directly, not through command, because flag is a boolean and command puts only
			// strings. The first round acknowledges and the second rejects.
			application.sendBroadcast(new Intent(ACTION + "EBROKER_ACK").setPackage(application.getPackageName()).putExtra("flag", accepted));
			command("EBROKER_CASH_REQUEST");
		}
		// Only the first cash request is expected to be answered; after the rejection the test
		// expects error 74 and clientInfo set back to null.
		await("EBROKER_CASH_RESPONSE");
		assertEquals("74", error());
		assertEquals(null, EnterpriseBaseActivity.clientInfo);
	}

	@Test
	public void sessionCheckEveryTenSeconds() throws Exception {
		start("emma", null);
		// Moving the main looper's clock on by ten seconds is what lets the first check run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		await("CHECK_SESSION");
		// The check queues the next one after its broadcast; the clock moves on only once it is queued.
		TradingService service = ((TradingCommandReceiver) shadowOf(application).getReceiversForIntent(new Intent(ACTION + "EBROKER_LOGIN")).get(0)).service;
		await(() -> service.handler.hasCallbacks(service.sessionCheckTask));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		await("CHECK_SESSION");
	}
}
