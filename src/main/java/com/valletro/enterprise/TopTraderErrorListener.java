/*
 * Keeps the trading service's current TopTrader login response and reports server errors. A
 * success stores the first LoginResponse and replaces it only when a later one carries a different
 * session ID; other response types are ignored. An error records its code and message on the
 * service, disconnects, resets the session, then broadcasts the error within the package.
 */
package com.valletro.enterprise;

import android.content.Intent;

final class TopTraderErrorListener extends com.valletro.protocol.ResponseListener {
	final TradingService service;

	TopTraderErrorListener(TradingService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onResponse(Object response) {
		if (response instanceof com.valletro.protocol.LoginResponse) {
			if (this.service.loginResponse == null) {
				this.service.loginResponse = (com.valletro.protocol.LoginResponse) response;
			} else {
				com.valletro.protocol.LoginResponse loginResponse = (com.valletro.protocol.LoginResponse) response;
				// Only replace the stored response when the session has changed
				if (!loginResponse.getSessionId().equals(this.service.loginResponse.getSessionId())) {
					this.service.loginResponse = loginResponse;
				}
			}
		}
	}

	@Override
	public final void onError(Object response) {
		if (response instanceof com.valletro.protocol.ServerResponse) {
			com.valletro.protocol.ServerResponse serverResponse = (com.valletro.protocol.ServerResponse) response;
			this.service.errorCode = serverResponse.getErrorCode();
			this.service.errorMessage = serverResponse.getErrorMessage();

			Intent intent = new Intent();
			intent.setAction("com.valletro.orsl.action.TOPTRADER_ERROR");
			// Disconnecting and resetting happen before the broadcast is sent, so its receivers
			// act after the service is already disconnected.
			this.service.connection.disconnect();
			TradingService.resetSession();
			intent.putExtra("error_code", serverResponse.getErrorCode());
			intent.putExtra("error_message", serverResponse.getErrorMessage());
			intent.setPackage(this.service.getPackageName());
			this.service.sendBroadcast(intent);
		}
	}
}
