/*
 * Shows the "order received" dialog on the trading screen after an order reply arrives. It hides
 * the loading indicator and stores the reply's order reference number on the activity. Only when
 * the activity's orderMode is 2, it replaces any open order dialog with a new one coloured and
 * titled for buy or sell. The dialog lists the reference number and has two buttons whose clicks
 * both go to the activity. The activity's received-order dismiss listener runs when the dialog
 * closes.
 */
package com.valletro.enterprise;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.orsl.R;
import com.valletro.trading.OrderResponse;

final class ShowOrderDialogTask implements Runnable {
    final ActivityHolder holder;
    final OrderResponse response;

    ShowOrderDialogTask(ActivityHolder activityHolder, OrderResponse orderResponse) {
        this.holder = activityHolder;
        this.response = orderResponse;
    }

    @Override
    public final void run() {
        EnterpriseTradingActivity.dismissLoading(this.holder.activity);
        // The reference number is saved for every reply, even when orderMode is not 2 and no
        // dialog appears.
        this.holder.activity.orderRefNo = this.response.getOrderRefNo();
        if (this.holder.activity.orderMode == 2) {
            String title;
            // The side is taken from the buy toggle at the time this runs, not from the reply, so
            // the title and colour follow whatever the toggle shows then.
            if (this.holder.activity.buyButton.isChecked()) {
                title = this.holder.activity.getString(R.string.enterprise_trading_buy_order_received);
            } else {
                title = this.holder.activity.getString(R.string.enterprise_trading_sell_order_received);
            }
            // Cancelling the previous dialog first means the activity's orderDialog field only
            // ever refers to the dialog currently shown.
            if (this.holder.activity.orderDialog != null) {
                this.holder.activity.orderDialog.cancel();
            }
            this.holder.activity.orderDialog = new Dialog(this.holder.activity);
            this.holder.activity.orderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.holder.activity.orderDialog.setContentView(R.layout.enterprise_trading_dialog);
            if (this.holder.activity.buyButton.isChecked()) {
                this.holder.activity.orderDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_bid_bg_color);
            } else {
                this.holder.activity.orderDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_ask_bg_color);
            }
            ((TextView) this.holder.activity.orderDialog.findViewById(R.id.text_view_title)).setText(title);
            LinearLayout linearLayout = (LinearLayout) this.holder.activity.orderDialog.findViewById(R.id.layout_list);
            // The row is inflated without a parent and then added to the list layout, which gives
            // it that layout's default params.
            TextView textView = (TextView) LayoutInflater.from(this.holder.activity).inflate(R.layout.enterprise_trading_dialog_text_view, null);
            textView.setText(this.holder.activity.getString(R.string.enterprise_trading_order_ref_no) + " : " + this.holder.activity.orderRefNo);
            linearLayout.addView(textView);
            Button confirmButton = (Button) this.holder.activity.orderDialog.findViewById(R.id.button_left);
            confirmButton.setText(R.string.confirm);
            confirmButton.setOnClickListener(this.holder.activity);
            Button viewOrderButton = (Button) this.holder.activity.orderDialog.findViewById(R.id.button_right);
            viewOrderButton.setText(R.string.enterprise_trading_view_order);
            viewOrderButton.setOnClickListener(this.holder.activity);
            this.holder.activity.orderDialog.setOnDismissListener(EnterpriseTradingActivity.getOrderReceivedDismissListener(this.holder.activity));
            this.holder.activity.orderDialog.show();
        }
    }
}
