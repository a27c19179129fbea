/*
 * Callback for the trading screen's deposit request: any reply, whatever its content, runs
 * DepositSuccessRunnable on the UI thread, and an error shows its code and message.
 */
package com.valletro.enterprise;

import com.valletro.trading.Response;
import com.valletro.trading.ResponseCallback;

final class DepositCallback extends ResponseCallback {
	final EnterpriseTradingActivity activity;

	DepositCallback(EnterpriseTradingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Object o) {
		this.activity.runOnUiThread(new DepositSuccessRunnable(this));
	}

	@Override
	public void onError(Object o) {
		Response response = (Response) o;
		this.activity.showError(response.getErrorCode(), response.getErrorMessage());
	}
}
