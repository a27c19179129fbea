/*
 * A request is a code plus parameters. The callback is chosen on the calling thread before the
 * worker starts, and each start builds its own TradingClient and disconnects it.
 */
package com.valletro.dzh;

import android.app.Activity;

import com.valletro.android.RequestCallback;
import com.valletro.orsl.R;
import com.valletro.trading.TradingClient;

/**
 * Sends one back-end request on its own thread and hands its LoginResponse, or the exception, to
 * the callback that the activity names for the request code. The callback runs on that thread.
 */
public class RequestTask {
	/** Implemented by the activity that starts the requests. */
	public interface Callbacks {
		RequestCallback callbackFor(String code);
	}

	private final Activity activity;

	public RequestTask(Activity activity) {
		this.activity = activity;
	}

	/** @param request the request code, then its parameters */
	public void start(String[] request) {
		// The activity must implement Callbacks, or this cast throws ClassCastException before any
		// thread starts.
		RequestCallback callback = ((Callbacks) activity).callbackFor(request[0]);
		TradingClient client = new TradingClient(activity.getString(R.string.trading_server));
		new Thread(() -> {
			Object reply;
			try {
				// For code 14 and params loginId=a, the exchanged text is 14&loginId=a; only
				// element 0 of the reply goes to the callback.
				reply = client.exchange(request[0] + "&" + request[1]).get(0);
			} catch (Exception e) {
				callback.onFailure(e);
				return;
			} finally {
				// Runs after onFailure returns but before onSuccess, which sits past the try.
				client.disconnect();
			}
			callback.onSuccess(reply);
		}).start();
	}
}
