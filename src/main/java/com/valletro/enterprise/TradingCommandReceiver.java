/*
 * Routes command broadcasts to the TradingService. Each action, in its EBROKER or TOPTRADER form
 * where both exist, maps to one static TradingService method; for orders, positions and order
 * details, that method also gets the intent carrying the parameters. A few actions are handled
 * inline. Login resume replays a success or a stored error, logout records the "flag" extra first,
 * and ACK records whether the acknowledgement was rejected before sending it. Unmatched actions
 * and intents with no action do nothing.
 */
package com.valletro.enterprise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TradingCommandReceiver extends BroadcastReceiver {
    final TradingService service;

    TradingCommandReceiver(TradingService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // Both action names reach the same TradingService entry points, so either form behaves
            // identically here.
            if ((action.equals("com.valletro.orsl.action.EBROKER_LOGIN")) || (action.equals("com.valletro.orsl.action.TOPTRADER_LOGIN")))
                TradingService.login(this.service);
            else if (action.equals("com.valletro.orsl.action.EBROKER_LOGIN_RESUME")) {
                // Resume relies on state left by an earlier login. A stored loginResponse
                // rebroadcasts success. Otherwise only errorCode "72" is reported again, as
                // EBROKER_ERROR with the saved message, and any other state sends nothing.
                if (this.service.loginResponse != null) {
                    TradingService.broadcast(this.service, "com.valletro.orsl.action.EBROKER_LOGIN_SUCCESS");
                } else {
                    if ("72".equals(this.service.errorCode)) {
                        Intent errorIntent = new Intent();
                        errorIntent.setAction("com.valletro.orsl.action.EBROKER_ERROR");
                        errorIntent.putExtra("error_code", this.service.errorCode);
                        errorIntent.putExtra("error_message", this.service.errorMessage);
                        this.service.sendBroadcast(errorIntent);
                        return;
                    }
                }
            } else if (action.equals("com.valletro.orsl.action.EBROKER_2FA"))
                TradingService.submitTwoFactor(this.service);
            else if (action.equals("com.valletro.orsl.action.EBROKER_RESEND_CODE_REQUEST"))
                TradingService.resendCodeRequest(this.service);
            else if (action.equals("com.valletro.orsl.action.EBROKER_RESEND_OTP"))
                TradingService.resendOtp(this.service);
            else if (action.equals("com.valletro.orsl.action.EBROKER_QUERY_LOGIN"))
                TradingService.queryLogin(this.service);
            else if ((action.equals("com.valletro.orsl.action.EBROKER_PLACE_ORDER")) || (action.equals("com.valletro.orsl.action.TOPTRADER_PLACE_ORDER")))
                TradingService.placeOrder(this.service, intent);
            else if (action.equals("com.valletro.orsl.action.TOPTRADER_GETSESSION"))
                TradingService.getSession(this.service);
            else if (action.equals("com.valletro.orsl.action.TOPTRADER_SECOND_PASSWORD"))
                TradingService.submitSecondPassword(this.service);
            else if ((action.equals("com.valletro.orsl.action.EBROKER_LOGOUT")) || (action.equals("com.valletro.orsl.action.TOPTRADER_LOGOUT"))) {
                // The flag is stored on the service before logout() is called, and a missing extra
                // counts as false.
                this.service.logoutFlag = intent.getBooleanExtra("flag", false);
                this.service.logout();
            } else if ((action.equals("com.valletro.orsl.action.EBROKER_CANCEL_ORDER")) || (action.equals("com.valletro.orsl.action.TOPTRADER_CANCEL_ORDER")))
                TradingService.cancelOrder(this.service, intent);
            else if ((action.equals("com.valletro.orsl.action.EBROKER_UPDATE_ORDER")) || (action.equals("com.valletro.orsl.action.TOPTRADER_UPDATE_ORDER")))
                TradingService.updateOrder(this.service, intent);
            else if ((action.equals("com.valletro.orsl.action.EBROKER_ORDER_STATUS_REQUEST")) || (action.equals("com.valletro.orsl.action.TOPTRADER_ORDER_STATUS_REQUEST")))
                TradingService.requestOrderStatus(this.service);
            else if ((action.equals("com.valletro.orsl.action.EBROKER_POSITION_REQUEST")) || (action.equals("com.valletro.orsl.action.TOPTRADER_POSITION_REQUEST")))
                TradingService.requestPosition(this.service, intent);
            else if ((action.equals("com.valletro.orsl.action.EBROKER_CASH_REQUEST")) || (action.equals("com.valletro.orsl.action.TOPTRADER_CASH_REQUEST")))
                TradingService.requestCash(this.service);
            else if ((action.equals("com.valletro.orsl.action.EBROKER_ORDER_DETAILS_REQUEST")) || (action.equals("com.valletro.orsl.action.TOPTRADER_ORDER_DETAILS_REQUEST")))
                TradingService.requestOrderDetails(this.service, intent);
            else if (action.equals("com.valletro.orsl.action.EBROKER_CHANGE_PASSWORD_REQUEST")) {
                TradingService.changePassword(this.service, intent);
            } else {
                // Reached only by actions no branch above matched. Language changes are forwarded
                // here, and any other action that is not an ACK is ignored.
                if ((!action.equals("com.valletro.orsl.action.EBROKER_ACK")) && (!action.equals("com.valletro.orsl.action.TOPTRADER_ACK"))) {
                    if ((action.equals("com.valletro.orsl.action.EBROKER_CHANGE_LANGUAGE")) || (action.equals("com.valletro.orsl.action.TOPTRADER_CHANGE_LANGUAGE")))
                        TradingService.changeLanguage(this.service);
                    return;
                }
                // ackRejected is set before sendAck runs in both branches. A missing flag counts
                // as a rejection, which also runs handleAckRejected after the ACK is sent.
                if (intent.getBooleanExtra("flag", false))
                {
                    this.service.ackRejected = false;
                    TradingService.sendAck(this.service);
                } else {
                    this.service.ackRejected = true;
                    TradingService.sendAck(this.service);
                    TradingService.handleAckRejected(this.service);
                }
            }
        }
    }
}
