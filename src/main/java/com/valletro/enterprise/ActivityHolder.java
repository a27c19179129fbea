/*
 * Callback for orders that the trading screen sends from its own client: an OrderResponse reply
 * moves to the UI thread as a ShowOrderDialogTask, and an error goes to the screen's showError.
 */
package com.valletro.enterprise;

import com.valletro.trading.OrderResponse;
import com.valletro.trading.Response;
import com.valletro.trading.ResponseCallback;

/** Takes the reply of an order that the trading screen sends itself. */
final class ActivityHolder extends ResponseCallback {
	final EnterpriseTradingActivity activity;

	ActivityHolder(EnterpriseTradingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Object o) {
		// Other reply types are dropped.
		if (o instanceof OrderResponse) {
			this.activity.runOnUiThread(new ShowOrderDialogTask(this, (OrderResponse) o));
		}
	}

	@Override
	public void onError(Object o) {
		// The error object must be a Response, or this cast throws.
		Response response = (Response) o;
		this.activity.showError(response.getErrorCode(), response.getErrorMessage());
	}
}
