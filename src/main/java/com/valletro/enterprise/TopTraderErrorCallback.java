/*
 * Used where only failures matter. Replies are just printed to standard error when they are
 * Responses, and Response errors become a TOPTRADER_ERROR broadcast carrying the error code and
 * message.
 */
package com.valletro.enterprise;

import android.content.Intent;

import com.valletro.trading.Response;
import com.valletro.trading.ResponseCallback;

final class TopTraderErrorCallback extends ResponseCallback {
    final TradingService service;

    TopTraderErrorCallback(TradingService service) {
        this.service = service;
    }

    @Override
    public final void onResponse(Object o) {
        if (o instanceof Response) {
            Response response = (Response) o;
            response.print(System.err);
        }
    }

    @Override
    public final void onError(Object o) {
        // Error objects that are not Responses are dropped without a broadcast.
        if (o instanceof Response) {
            Response response = (Response) o;
            Intent intent = new Intent();
            intent.setAction("com.valletro.orsl.action.TOPTRADER_ERROR");
            intent.putExtra("error_code", response.getErrorCode());
            intent.putExtra("error_message", response.getErrorMessage());
            this.service.sendBroadcast(intent);
        }
    }
}
