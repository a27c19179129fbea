/*
 * Delivers position replies as EBROKER_POSITION_RESPONSE broadcasts limited to this package. On
 * the error path, one error code is treated as a normal position result, so a PositionInfo with
 * that code reaches receivers exactly as a success would. Any other Response error becomes a
 * TOPTRADER_ERROR broadcast with its code and message.
 */
package com.valletro.enterprise;

import android.content.Intent;

import com.valletro.trading.PositionInfo;
import com.valletro.trading.Response;
import com.valletro.trading.ResponseCallback;

final class EbrokerPositionCallback extends ResponseCallback {
    final TradingService service;

    EbrokerPositionCallback(TradingService service) {
        this.service = service;
    }

    @Override
    public final void onResponse(Object o) {
        if (o instanceof Response) {
            Response response = (Response) o;
            response.print(System.err);
        }
        if (o instanceof PositionInfo) {
            PositionInfo position = (PositionInfo) o;
            Intent intent = new Intent();
            intent.setAction("com.valletro.orsl.action.EBROKER_POSITION_RESPONSE");
            intent.putExtra("position", position);
            intent.setPackage(this.service.getPackageName());
            this.service.sendBroadcast(intent);
        }
    }

    @Override
    public final void onError(Object o) {
        // The PositionInfo test runs before the Response test, and the return skips the error
        // broadcast, so a code-130 position is never also reported as an error. A PositionInfo
        // with any other code falls through and is reported only if it is also a Response.
        if (o instanceof PositionInfo) {
            PositionInfo position = (PositionInfo) o;
            // Error code "130" still carries a position to deliver
            if (position.getErrorCode().equals("130")) {
                Intent positionIntent = new Intent();
                positionIntent.setAction("com.valletro.orsl.action.EBROKER_POSITION_RESPONSE");
                positionIntent.putExtra("position", position);
                positionIntent.setPackage(this.service.getPackageName());
                this.service.sendBroadcast(positionIntent);
                return;
            }
        }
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
