/*
 * Requests take two paths. EBroker orders, positions and order status go as broadcasts to
 * TradingService. TopTrader orders, deposits and withdrawals go through this screen's own
 * TradingClient, each on a fresh thread. Replies come back through TradingResponseReceiver,
 * onBroadcast or the request callbacks.
 */
package com.valletro.enterprise;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valletro.dzh.MWinner;
import com.valletro.orsl.R;
import com.valletro.trading.PositionInfo;
import com.valletro.trading.ResponseCallback;
import com.valletro.trading.TradingClient;

import java.util.List;

/**
 * The trading screen: an order ticket, the position of its stock, deposit and withdraw. Orders go
 * through TradingService, or, on TopTrader (orderMode 2), straight from the screen's own client,
 * which also sends deposits and withdrawals.
 */
public class EnterpriseTradingActivity extends EnterpriseBaseActivity implements View.OnClickListener {
	Dialog orderDialog;
	RadioButton buyButton;
	String orderRefNo;
	/**
	 * 2 for TopTrader and 1 otherwise, fixed from the launch intent.
	 */
	int orderMode;
	private Dialog loadingDialog;
	private TradingClient client;
	private EditText stockCodeInput;
	private EditText priceInput;
	private EditText quantityInput;
	private EditText amountInput;
	private TextView positionView;
	private TextView ordersView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterprise_trading);
		orderMode = "toptrader".equals(getIntent().getStringExtra("platform")) ? 2 : 1;
		buyButton = findViewById(R.id.radio_buy);
		stockCodeInput = findViewById(R.id.edit_stock_code);
		priceInput = findViewById(R.id.edit_price);
		quantityInput = findViewById(R.id.edit_quantity);
		amountInput = findViewById(R.id.edit_amount);
		positionView = findViewById(R.id.text_position);
		ordersView = findViewById(R.id.text_orders);
		for (int id : new int[] { R.id.button_place_order, R.id.button_deposit, R.id.button_withdraw }) {
			findViewById(id).setOnClickListener(this);
		}
		loadingDialog = new ProgressDialog(this);
		client = new TradingClient(getString(R.string.trading_server));
		register(new TradingResponseReceiver(this), "EBROKER_POSITION_RESPONSE", "TOPTRADER_POSITION_RESPONSE",
				"EBROKER_ORDER_RESPONSE", "TOPTRADER_ORDER_RESPONSE");
		// These two reach onBroadcast through the base receiver, alongside the base error actions.
		registerActions("EBROKER_ORDER_STATUS_RESPONSE", "CHECK_SESSION");
	}

	@Override
	protected void onDestroy() {
		// Only a real finish logs out; a destroy for a configuration change sends nothing.
		if (isFinishing()) {
			sendBroadcast(new Intent(ACTION + "EBROKER_LOGOUT").setPackage(getPackageName()).putExtra("flag", true));
		}
		client.disconnect();
		super.onDestroy();
	}

	@Override
	void onBroadcast(Intent intent) {
		if ((ACTION + "CHECK_SESSION").equals(intent.getAction())) {
			send("EBROKER_QUERY_LOGIN");
		} else if ((ACTION + "EBROKER_ORDER_STATUS_RESPONSE").equals(intent.getAction())) {
			StringBuilder lines = new StringBuilder();
			// stock_list must be a serializable List; each entry is shown by its toString on its
			// own line.
			for (Object order : (List<?>) intent.getSerializableExtra("stock_list")) {
				lines.append(order).append('\n');
			}
			ordersView.setText(lines);
		} else {
			super.onBroadcast(intent);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// button_left and button_right belong to orderDialog, which must exist before they are
		// clicked; right also asks for the order status.
		if (id == R.id.button_left) {
			orderDialog.dismiss();
		} else if (id == R.id.button_right) {
			orderDialog.dismiss();
			send("EBROKER_ORDER_STATUS_REQUEST");
		} else if (id == R.id.button_place_order) {
			placeOrder();
		} else if (amountInput.getText().length() == 0) {
			showMessage(getString(R.string.enterprise_trading_amount_empty));
		} else if (id == R.id.button_deposit) {
			// Tag 54 carries the session and tag 12 the amount; deposit is type 300 and withdraw
			// 301, each with its own callback.
			send(300, new DepositCallback(this), 54, session(), 12, amountInput.getText().toString());
		} else {
			send(301, new WithdrawController(this), 54, session(), 12, amountInput.getText().toString());
		}
	}

	private void placeOrder() {
		String stockCode = stockCodeInput.getText().toString();
		String quantity = quantityInput.getText().toString();
		if (stockCode.isEmpty() || quantity.isEmpty()) {
			showMessage(getString(R.string.enterprise_trading_order_empty));
			return;
		}
		String side = buyButton.isChecked() ? "B" : "S";
		String price = priceInput.getText().toString();
		loadingDialog.show();
		if (orderMode == 2) {
			// Both paths send the same fields: here as type 200 under tags 6 to 9, and in the
			// service from the broadcast extras.
			send(200, new ActivityHolder(this), 54, session(), 6, stockCode, 7, side, 8, price, 9, quantity);
		} else {
			sendBroadcast(new Intent(ACTION + "EBROKER_PLACE_ORDER").setPackage(getPackageName()).putExtra("stock_code", stockCode)
					.putExtra("side", side).putExtra("price", price).putExtra("quantity", quantity));
		}
	}

	/** Sends a request from the screen's own client, on a new thread. */
	private void send(int type, ResponseCallback callback, Object... tags) {
		// A new thread per request keeps network work off the UI thread; the callback decides
		// where its result runs.
		new Thread(() -> TradingService.send(client, type, callback, tags)).start();
	}

	private String session() {
		return ((MWinner) getApplication()).getTradingAccount().getSessionId();
	}

	static void updatePosition(EnterpriseTradingActivity activity, PositionInfo position) {
		// Shows, for example, "0005 : 1000" for stock 0005 with a quantity of 1000.
		activity.positionView.setText(position.getStockCode() + " : " + position.getQuantity());
	}

	static void dismissLoading(EnterpriseTradingActivity activity) {
		activity.loadingDialog.dismiss();
	}

	/** Closing the order dialog asks the position of the ticket's stock. */
	static DialogInterface.OnDismissListener getOrderSentDismissListener(EnterpriseTradingActivity activity) {
		// The stock code is read when the dialog closes, not when the order was sent.
		return dialog -> activity.sendBroadcast(new Intent(ACTION + "EBROKER_POSITION_REQUEST")
				.setPackage(activity.getPackageName()).putExtra("stock_code", activity.stockCodeInput.getText().toString()));
	}

	static DialogInterface.OnDismissListener getOrderReceivedDismissListener(EnterpriseTradingActivity activity) {
		return getOrderSentDismissListener(activity);
	}

	void showMessage(String message) {
		showMessageDialog(null, message);
	}

	@Override
	void closeDialogs() {
		loadingDialog.dismiss();
	}
}
