/*
 * Updates the trading screen from service broadcasts. A position response passes its PositionInfo
 * to the activity. An order response replaces the loading indicator with an "order sent" dialog,
 * coloured and titled by the current buy/sell toggle. The dialog's two buttons send clicks to the
 * activity, and closing it runs the activity's order-sent dismiss listener.
 */
package com.valletro.enterprise;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.orsl.R;
import com.valletro.trading.PositionInfo;

final class TradingResponseReceiver extends BroadcastReceiver {
    final EnterpriseTradingActivity activity;

    TradingResponseReceiver(EnterpriseTradingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // There is no else here, so after a position update the next check returns, because
            // the action is not an order response.
            if ((action.equals("com.valletro.orsl.action.EBROKER_POSITION_RESPONSE")) || (action.equals("com.valletro.orsl.action.TOPTRADER_POSITION_RESPONSE")))
                EnterpriseTradingActivity.updatePosition(this.activity, (PositionInfo) intent.getSerializableExtra("position"));
            // Every action except the two order-response actions stops here.
            if (!action.equals("com.valletro.orsl.action.EBROKER_ORDER_RESPONSE") && !action.equals("com.valletro.orsl.action.TOPTRADER_ORDER_RESPONSE"))
                return;
            EnterpriseTradingActivity.dismissLoading(this.activity);
            // The new dialog takes the activity's orderDialog field, the same field the
            // received-order dialog uses.
            this.activity.orderDialog = new Dialog(this.activity);
            this.activity.orderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.activity.orderDialog.setContentView(R.layout.enterprise_trading_dialog);
            TextView titleView = (TextView) this.activity.orderDialog.findViewById(R.id.text_view_title);
            if (this.activity.buyButton.isChecked()) {
                this.activity.orderDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_bid_bg_color);
                titleView.setText(R.string.enterprise_trading_buy_order_sent);
            } else {
                this.activity.orderDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_ask_bg_color);
                titleView.setText(R.string.enterprise_trading_sell_order_sent);
            }
            Button confirmButton = (Button) this.activity.orderDialog.findViewById(R.id.button_left);
            confirmButton.setText(R.string.confirm);
            confirmButton.setOnClickListener(this.activity);
            Button viewOrderButton = (Button) this.activity.orderDialog.findViewById(R.id.button_right);
            viewOrderButton.setText(R.string.enterprise_trading_view_order);
            viewOrderButton.setOnClickListener(this.activity);
            this.activity.orderDialog.setOnDismissListener(EnterpriseTradingActivity.getOrderSentDismissListener(this.activity));
            this.activity.orderDialog.show();
        }
    }
}
