/*
 * Tests the trading screen reached after a login. Each test logs in through the launcher and takes
 * the started activity from Host.nextActivity. It then checks orders, positions, cash and session
 * handling by clicking views and waiting on dialogs, view text or broadcasts. The controller is
 * kept in a field so a test can drive the destroy step itself.
 */
package com.valletro.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

import com.valletro.orsl.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import host.Host;

public class EnterpriseTradingActivityTest extends ScreenTest {
	/**
	 * Set by open; the session test calls destroy on it.
	 */
	private ActivityController<EnterpriseTradingActivity> screen;

	/** Logs in from the launcher and opens the trading screen that the login starts. */
	private EnterpriseTradingActivity open(String loginId, String platform) throws Exception {
		login(launch(platform), loginId, "pass1234");
		awaitTradingScreen();
		screen = Host.nextActivity(EnterpriseTradingActivity.class);
		return screen.get();
	}

	private static void type(EnterpriseTradingActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(EnterpriseTradingActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<Intent> broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	@Test
	public void orderThroughTheServiceThenItsPosition() throws Exception {
		EnterpriseTradingActivity activity = open("nora", null);
		type(activity, R.id.edit_stock_code, "0700");
		type(activity, R.id.edit_price, "350");
		type(activity, R.id.edit_quantity, "100");
		activity.findViewById(R.id.button_place_order).performClick();
		await(() -> activity.orderDialog != null && activity.orderDialog.isShowing());
		assertEquals(activity.getString(R.string.enterprise_trading_buy_order_sent),
				((TextView) activity.orderDialog.findViewById(R.id.text_view_title)).getText().toString());
		assertEquals(activity.getColor(R.color.enterprise_bid_bg_color),
				((ColorDrawable) activity.orderDialog.findViewById(R.id.layout_background).getBackground()).getColor());
		activity.orderDialog.findViewById(R.id.button_left).performClick();
		await(() -> text(activity, R.id.text_position).equals("0700 : 1000"));
	}

	@Test
	public void directOrderThenViewOrderAndNoPosition() throws Exception {
		EnterpriseTradingActivity activity = open("nora", "toptrader");
		assertEquals(2, activity.orderMode);
		activity.findViewById(R.id.radio_sell).performClick();
		type(activity, R.id.edit_stock_code, "9999");
		type(activity, R.id.edit_quantity, "100");
		activity.findViewById(R.id.button_place_order).performClick();
		await(() -> activity.orderDialog != null && activity.orderDialog.isShowing());
		assertEquals(activity.getString(R.string.enterprise_trading_sell_order_received),
				((TextView) activity.orderDialog.findViewById(R.id.text_view_title)).getText().toString());
		assertEquals("1000001", activity.orderRefNo);
		activity.orderDialog.findViewById(R.id.button_right).performClick();
		await(() -> text(activity, R.id.text_orders).contains("1000001  S 9999  100 @ "));
		await(() -> text(activity, R.id.text_position).equals("9999 : 0"));
	}

	@Test
	public void depositThenWithdraw() throws Exception {
		EnterpriseTradingActivity activity = open("poor", null);
		type(activity, R.id.edit_amount, "700");
		activity.findViewById(R.id.button_withdraw).performClick();
		awaitMessage("76");
		type(activity, R.id.edit_amount, "600");
		activity.findViewById(R.id.button_deposit).performClick();
		awaitMessage(activity.getString(R.string.enterprise_trading_deposit_success_message));
		type(activity, R.id.edit_amount, "700");
		activity.findViewById(R.id.button_withdraw).performClick();
		awaitMessage(activity.getString(R.string.enterprise_trading_withdraw_success_message));
	}

	@Test
	public void sessionCheckQueriesTheLoginAndLeavingLogsOut() throws Exception {
		EnterpriseTradingActivity activity = open("nora", null);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(10));
		await(() -> broadcasts().stream().anyMatch(intent -> intent.getAction().endsWith("EBROKER_QUERY_LOGIN")));
		activity.finish();
		// The controller drives the destroy callback, and the logout broadcast is checked right
		// after, with no wait.
		screen.destroy();
		assertTrue(broadcasts().stream().anyMatch(intent -> intent.getAction().endsWith("EBROKER_LOGOUT")
				&& intent.getBooleanExtra("flag", false)));
	}

	@Test
	public void emptyFieldsSendNothing() throws Exception {
		EnterpriseTradingActivity activity = open("nora", null);
		int sent = broadcasts().size();
		activity.findViewById(R.id.button_place_order).performClick();
		awaitMessage(activity.getString(R.string.enterprise_trading_order_empty));
		activity.findViewById(R.id.button_deposit).performClick();
		awaitMessage(activity.getString(R.string.enterprise_trading_amount_empty));
		assertEquals(sent, broadcasts().size());
		assertFalse(activity.orderDialog != null);
	}
}
