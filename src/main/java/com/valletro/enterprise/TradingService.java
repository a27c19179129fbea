/*
 * Two TradingClients share one HandlerThread. connection carries login, two-factor, queries and
 * data requests; client carries TopTrader login, second password, password change and order
 * changes. Each static helper builds one request from tag and value pairs, with a callback that
 * handles the reply. loginResponse, the error fields and the flags are shared between those
 * callbacks and the commands.
 */
package com.valletro.enterprise;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.valletro.android.model.TradingAccount;
import com.valletro.dzh.MWinner;
import com.valletro.orsl.R;
import com.valletro.trading.RequestMessage;
import com.valletro.trading.ResponseCallback;
import com.valletro.trading.TradingClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Runs every broker command on its worker thread: TradingCommandReceiver takes the command
 * broadcasts there, each command sends its request and its callback broadcasts the reply.
 */
public class TradingService extends Service {
	private static final String ACTION = EnterpriseBaseActivity.ACTION;
	/** The actions of TradingCommandReceiver; the platform ones stand under both prefixes. */
	private static final String[] COMMANDS = ("EBROKER_LOGIN_RESUME EBROKER_2FA EBROKER_RESEND_CODE_REQUEST EBROKER_RESEND_OTP "
			+ "EBROKER_QUERY_LOGIN TOPTRADER_GETSESSION TOPTRADER_SECOND_PASSWORD EBROKER_CHANGE_PASSWORD_REQUEST").split(" ");
	/**
	 * Each name is registered twice, so LOGIN becomes EBROKER_LOGIN and TOPTRADER_LOGIN, adding 22
	 * actions.
	 */
	private static final String[] PLATFORM_COMMANDS = ("LOGIN PLACE_ORDER LOGOUT CANCEL_ORDER UPDATE_ORDER ORDER_STATUS_REQUEST "
			+ "POSITION_REQUEST CASH_REQUEST ORDER_DETAILS_REQUEST ACK CHANGE_LANGUAGE").split(" ");

	/**
	 * This is cleared at the start of each login. The two-factor, resend and query commands read
	 * its session id, so they need a login reply first.
	 */
	com.valletro.trading.LoginResponse loginResponse;
	String errorCode;
	String errorMessage;
	/**
	 * When set, logout also stops the service.
	 */
	boolean logoutFlag;
	boolean ackRejected;
	final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
	Handler handler;
	final SessionCheckTask sessionCheckTask = new SessionCheckTask(this);
	/** EBroker's connection. */
	TradingClient connection;
	/** TopTrader's connection. */
	TradingClient client;
	final EbrokerPasswordChangeCallback passwordSession = new EbrokerPasswordChangeCallback(this);
	final TopTraderLoginCallback secondPasswordSession = new TopTraderLoginCallback(this);
	private HandlerThread worker;
	private TradingCommandReceiver receiver;

	@Override
	public void onCreate() {
		super.onCreate();
		worker = new HandlerThread("TradingService");
		worker.start();
		// The handler belongs to the worker, so posted tasks and received commands run one at a
		// time on that thread.
		handler = new Handler(worker.getLooper());
		connection = new TradingClient(getString(R.string.trading_server));
		client = new TradingClient(getString(R.string.trading_server));
		IntentFilter filter = new IntentFilter();
		for (String command : COMMANDS) {
			filter.addAction(ACTION + command);
		}
		for (String command : PLATFORM_COMMANDS) {
			filter.addAction(ACTION + "EBROKER_" + command);
			filter.addAction(ACTION + "TOPTRADER_" + command);
		}
		receiver = new TradingCommandReceiver(this);
		// Passing handler makes onReceive run on the worker thread.
		registerReceiver(receiver, filter, null, handler, RECEIVER_NOT_EXPORTED);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing platform extra picks the EBroker action.
		String connected = "toptrader".equals(intent.getStringExtra("platform")) ? "TOPTRADER_CONNTECTED" : "EBROKER_CONNTECTED";
		// Connecting runs on the worker, so this call does not block on the network. Both clients
		// connect before the connected broadcast; an IOException becomes TOPTRADER_ERROR with code
		// -1.
		handler.post(() -> {
			try {
				connection.connect();
				client.connect();
				sendBroadcast(new Intent(ACTION + connected).setPackage(getPackageName()));
			} catch (IOException e) {
				sendBroadcast(new Intent(ACTION + "TOPTRADER_ERROR").setPackage(getPackageName())
						.putExtra("error_code", "-1").putExtra("error_message", e.getMessage()));
			}
		});
		// Removing first leaves one pending session check however many times the service is
		// started.
		handler.removeCallbacks(sessionCheckTask);
		handler.postDelayed(sessionCheckTask, 10000L);
		// Not sticky: after killing the service, the system does not restart it with a null
		// intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		// Pending tasks are dropped before the worker quits; then both connections close.
		handler.removeCallbacksAndMessages(null);
		worker.quitSafely();
		connection.disconnect();
		client.disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static TradingAccount account(TradingService service) {
		return ((MWinner) service.getApplication()).getTradingAccount();
	}

	/** Sends a request of the given type with its tag and value pairs. */
	static void send(TradingClient client, int type, ResponseCallback callback, Object... tags) {
		RequestMessage request = client.createRequest(callback);
		// Tags alternate key and value, so the array needs even length, with Integer keys and
		// String values: (54, s, 6, c) puts s under 54 and c under 6.
		for (int i = 0; i < tags.length; i += 2) {
			request.put((Integer) tags[i], (String) tags[i + 1]);
		}
		// The type is cast to short; the values used here, 100 to 499, fit.
		client.send((short) type, request);
	}

	private static String session(TradingService service) {
		return account(service).getSessionId();
	}

	private static void resume(TradingService service) {
		// This action is also one of the service's own commands, so its receiver gets it.
		service.sendBroadcast(new Intent(ACTION + "EBROKER_LOGIN_RESUME").setPackage(service.getPackageName()));
	}

	static void login(TradingService service) {
		// Clearing the last reply and error first means the steps that follow see only this
		// login's results.
		service.loginResponse = null;
		service.errorCode = null;
		service.errorMessage = null;
		TradingAccount account = account(service);
		// Sends the plain password from the account on connection as type 100, under tags 1 and 2.
		send(service.connection, 100, new TopTraderErrorListener(service), 1, account.getLoginId(), 2, account.getPassword());
		resume(service);
	}

	static void submitTwoFactor(TradingService service) {
		// Sends loginResponse's session id under 54 and the typed code under 3.
		send(service.connection, 101, new TopTraderErrorListener(service), 54, service.loginResponse.getSessionId(),
				3, account(service).getOtpCode());
		resume(service);
	}

	static void resendOtp(TradingService service) {
		send(service.connection, 102, new TopTraderErrorListener(service), 54, service.loginResponse.getSessionId());
		resume(service);
	}

	static void resendCodeRequest(TradingService service) {
		send(service.connection, 103, new EBrokerResponseListener(service), 54, service.loginResponse.getSessionId());
	}

	static void queryLogin(TradingService service) {
		send(service.connection, 104, new TopTraderErrorListener(service), 54, service.loginResponse.getSessionId());
	}

	static void getSession(TradingService service) {
		TradingAccount account = account(service);
		// Uses the same type and tags as login, but on client with TopTraderLoginCallback.
		send(service.client, 100, new TopTraderLoginCallback(service), 1, account.getLoginId(), 2, account.getPassword());
	}

	static void submitSecondPassword(TradingService service) {
		send(service.client, 499, new TopTraderSecondPasswordCallback(service), 1, account(service).getLoginId());
	}

	static void changePassword(TradingService service, Intent intent) {
		// Uses the same type 499 as the second password, with the message extra under tag 11.
		send(service.client, 499, new TopTraderPasswordChangeCallback(service), 1, account(service).getLoginId(),
				11, intent.getStringExtra("message"));
	}

	static void placeOrder(TradingService service, Intent intent) {
		// Order commands carry the account's session id, not loginResponse's, and go on client.
		send(service.client, 200, new TopTraderOrderCallback(service), 54, session(service),
				6, intent.getStringExtra("stock_code"), 7, intent.getStringExtra("side"),
				8, intent.getStringExtra("price"), 9, intent.getStringExtra("quantity"));
	}

	static void cancelOrder(TradingService service, Intent intent) {
		send(service.client, 201, new TopTraderOrderCallback(service), 54, session(service),
				10, intent.getStringExtra("order_ref_no"));
	}

	static void updateOrder(TradingService service, Intent intent) {
		send(service.client, 202, new TopTraderOrderCallback(service), 54, session(service),
				10, intent.getStringExtra("order_ref_no"), 8, intent.getStringExtra("price"), 9, intent.getStringExtra("quantity"));
	}

	static void requestOrderStatus(TradingService service) {
		// Order status, cash and order details share EbrokerDataCallback on connection.
		send(service.connection, 203, new EbrokerDataCallback(service), 54, session(service));
	}

	static void requestPosition(TradingService service, Intent intent) {
		send(service.connection, 204, new EbrokerPositionCallback(service), 54, session(service),
				6, intent.getStringExtra("stock_code"));
	}

	static void requestCash(TradingService service) {
		send(service.connection, 205, new EbrokerDataCallback(service), 54, session(service));
	}

	static void requestOrderDetails(TradingService service, Intent intent) {
		send(service.connection, 206, new EbrokerDataCallback(service), 54, session(service),
				10, intent.getStringExtra("order_ref_no"));
	}

	static void sendAck(TradingService service) {
		send(service.connection, 106, new TopTraderErrorCallback(service), 54, session(service),
				4, service.ackRejected ? "N" : "Y");
	}

	static void changeLanguage(TradingService service) {
		// The default locale string, such as en_US, goes under tag 5.
		send(service.connection, 107, new TopTraderErrorCallback(service), 54, session(service),
				5, Locale.getDefault().toString());
	}

	static void handleAckRejected(TradingService service) {
		// A rejected ACK logs out and, with logoutFlag set, stops the service.
		service.logoutFlag = true;
		service.logout();
	}

	/** Ends the session on the server and closes both connections; with logoutFlag the service stops too. */
	void logout() {
		// The logout request is handed to connection before both connections close.
		send(connection, 105, new TopTraderErrorCallback(this), 54, session(this));
		connection.disconnect();
		client.disconnect();
		resetSession();
		if (logoutFlag) {
			stopSelf();
		}
	}

	static void resetSession() {
		EnterpriseBaseActivity.clientInfo = null;
	}

	/** Sends the action to this package with the type, message and status of the stored login reply. */
	static void broadcast(TradingService service, String action) {
		// loginResponse must be a non-null protocol LoginResponse; otherwise the cast or getTypeId
		// throws.
		com.valletro.protocol.LoginResponse response = (com.valletro.protocol.LoginResponse) service.loginResponse;
		service.sendBroadcast(new Intent(action).setPackage(service.getPackageName()).putExtra("type_id", response.getTypeId())
				.putExtra("message", response.getMessage()).putExtra("status", response.getStatus()));
	}
}
