/*
 * Answers a server challenge using the account password. The reply is read as a ChallengeResponse,
 * and the password is encrypted through CryptoUtil with the reply's key and challenge. The result
 * is sent back with the session id as message type 500 on the service's passwordSession. A
 * Response error disconnects the client and resets the service session, then broadcasts
 * TOPTRADER_ERROR with the code and message.
 */
package com.valletro.enterprise;

import android.content.Intent;

import com.valletro.android.CryptoUtil;
import com.valletro.android.model.TradingAccount;
import com.valletro.dzh.MWinner;
import com.valletro.trading.ChallengeResponse;
import com.valletro.trading.RequestMessage;
import com.valletro.trading.Response;
import com.valletro.trading.ResponseCallback;

final class TopTraderPasswordChangeCallback extends ResponseCallback {
    final TradingService service;

    TopTraderPasswordChangeCallback(TradingService service) {
        this.service = service;
    }

    @Override
    public final void onResponse(Object o) {
        if (o instanceof Response) {
            TradingAccount account = ((MWinner) this.service.getApplication()).getTradingAccount();
            String challenge = ((ChallengeResponse) o).getChallenge();
            String key = ((ChallengeResponse) o).getKey();
            String encrypted = CryptoUtil.encrypt(account.getPassword(), key, challenge);
            // The request is created against passwordSession. Field 54 carries the account's
            // session id and field 55 the encrypted password.
            RequestMessage request = this.service.client.createRequest(this.service.passwordSession);
            request.put(54, account.getSessionId());
            request.put(55, encrypted);
            this.service.client.send((short) 500, request);
        }
    }

    @Override
    public final void onError(Object o) {
        if (o instanceof Response) {
            Response response = (Response) o;
            Intent intent = new Intent();
            intent.setAction("com.valletro.orsl.action.TOPTRADER_ERROR");
            // The connection is dropped and the session reset before the broadcast, so listeners
            // see an already-cleared session.
            this.service.client.disconnect();
            TradingService.resetSession();
            intent.putExtra("error_code", response.getErrorCode());
            intent.putExtra("error_message", response.getErrorMessage());
            this.service.sendBroadcast(intent);
        }
    }
}
