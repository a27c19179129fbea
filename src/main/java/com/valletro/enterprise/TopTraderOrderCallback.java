/*
 * Turns order replies into a TOPTRADER_ORDER_RESPONSE broadcast with no extras. An OrderResponse
 * and an OrderAck trigger the same broadcast; other replies are only printed when they are
 * Responses. Response errors become a TOPTRADER_ERROR broadcast with their code and message.
 */
package com.valletro.enterprise;

import android.content.Intent;

import com.valletro.trading.OrderAck;
import com.valletro.trading.OrderResponse;
import com.valletro.trading.Response;
import com.valletro.trading.ResponseCallback;

final class TopTraderOrderCallback extends ResponseCallback {
    final TradingService service;

    TopTraderOrderCallback(TradingService service) {
        this.service = service;
    }

    @Override
    public final void onResponse(Object o) {
        if (o instanceof Response) {
            Response response = (Response) o;
            response.print(System.err);
        }
        // OrderResponse is tested first, so an object of both types sends one broadcast, not two.
        // Because neither intent carries data, receivers cannot tell the two reply kinds apart.
        if (o instanceof OrderResponse) {
            Intent orderIntent = new Intent();
            orderIntent.setAction("com.valletro.orsl.action.TOPTRADER_ORDER_RESPONSE");
            this.service.sendBroadcast(orderIntent);
        } else if (o instanceof OrderAck) {
            Intent ackIntent = new Intent();
            ackIntent.setAction("com.valletro.orsl.action.TOPTRADER_ORDER_RESPONSE");
            this.service.sendBroadcast(ackIntent);
        }
    }

    @Override
    public final void onError(Object o) {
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
