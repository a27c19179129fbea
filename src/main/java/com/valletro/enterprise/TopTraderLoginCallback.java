/*
 * Completes a login. A LoginResponse is stored on the service, and its first account id and its
 * session id are copied into the application's TradingAccount with the OTP code cleared. The user
 * id and name go into the UserProfile, and a TOPTRADER_LOGIN_SUCCESS broadcast follows. On a
 * Response error, the client is disconnected and the service session reset before a
 * TOPTRADER_ERROR broadcast reports the code and message.
 */
package com.valletro.enterprise;

import android.content.Intent;

import com.valletro.android.StringUtil;
import com.valletro.android.model.TradingAccount;
import com.valletro.android.model.UserProfile;
import com.valletro.dzh.MWinner;
import com.valletro.trading.LoginResponse;
import com.valletro.trading.Response;
import com.valletro.trading.ResponseCallback;

final class TopTraderLoginCallback extends ResponseCallback {
    final TradingService service;

    TopTraderLoginCallback(TradingService service) {
        this.service = service;
    }

    @Override
    public final void onResponse(Object o) {
        if (o instanceof LoginResponse) {
            this.service.loginResponse = (LoginResponse) o;
            MWinner application = (MWinner) this.service.getApplication();
            TradingAccount account = application.getTradingAccount();
            String accountId = ((LoginResponse) o).getAccountIds();
            // Only the first of the comma-separated accounts is used
            try {
                // Example: "A1,A2" gives "A1", and a string without commas is kept whole. A null
                // id throws inside split and is caught, which leaves accountId null.
                accountId = accountId.split(",")[0];
            } catch (Exception e) {
            }
            String sessionId = ((LoginResponse) o).getSessionId();
            account.setAccountId(accountId);
            account.setSessionId(sessionId);
            account.setOtpCode("");
            UserProfile profile = application.getUserProfile();
            profile.setUserId(this.service.loginResponse.getUserId());
            // The name bytes are decoded with the platform default charset and then passed through
            // StringUtil.convert.
            profile.setUserName(StringUtil.convert(new String(this.service.loginResponse.getUserNameBytes())));
            // The broadcast comes last, so receivers find the account and profile already filled
            // in.
            TradingService.broadcast(this.service, "com.valletro.orsl.action.TOPTRADER_LOGIN_SUCCESS");
        }
    }

    @Override
    public final void onError(Object o) {
        if (o instanceof Response) {
            Response response = (Response) o;
            Intent intent = new Intent();
            intent.setAction("com.valletro.orsl.action.TOPTRADER_ERROR");
            // Disconnect and session reset run before the broadcast, so receivers of the error
            // find the session already cleared.
            this.service.client.disconnect();
            TradingService.resetSession();
            intent.putExtra("error_code", response.getErrorCode());
            intent.putExtra("error_message", response.getErrorMessage());
            this.service.sendBroadcast(intent);
        }
    }
}
