/*
 * Turns server replies seen by the trading service into broadcasts limited to this app's package.
 * A successful ServerResponse becomes the resend-code response action, and an error ServerResponse
 * becomes the error action carrying its code and message. Replies of any other type are ignored by
 * both methods.
 */
package com.valletro.enterprise;

import android.content.Intent;

final class EBrokerResponseListener extends com.valletro.protocol.ResponseListener {
	final TradingService service;

	EBrokerResponseListener(TradingService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onResponse(Object response) {
		if (response instanceof com.valletro.protocol.ServerResponse) {
			Intent intent = new Intent();
			intent.setAction("com.valletro.orsl.action.EBROKER_RESEND_CODE_RESPONSE");
			// EnterpriseLoginReceiver handles this action by clicking the activity's action
			// button, but only while the screen is waiting for a resend.
			intent.setPackage(this.service.getPackageName());
			this.service.sendBroadcast(intent);
			return;
		}
	}

	@Override
	public final void onError(Object response) {
		if (response instanceof com.valletro.protocol.ServerResponse) {
			com.valletro.protocol.ServerResponse serverResponse = (com.valletro.protocol.ServerResponse) response;
			Intent intent = new Intent();
			// The error broadcast carries code and message as EBROKER_ERROR, which the screens
			// show. It is limited to this app's package.
			intent.setAction("com.valletro.orsl.action.EBROKER_ERROR");
			intent.putExtra("error_code", serverResponse.getErrorCode());
			intent.putExtra("error_message", serverResponse.getErrorMessage());
			intent.setPackage(this.service.getPackageName());
			this.service.sendBroadcast(intent);
			return;
		}
	}
}
