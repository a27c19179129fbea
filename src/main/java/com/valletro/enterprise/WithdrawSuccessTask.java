/*
 * Runnable that shows the withdraw-success message through the controller's activity, reading the
 * text from string resources when it runs.
 */
package com.valletro.enterprise;

import com.valletro.orsl.R;

final class WithdrawSuccessTask implements Runnable {
    final WithdrawController controller;

    WithdrawSuccessTask(WithdrawController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        this.controller.activity.showMessage(this.controller.activity.getResources().getString(R.string.enterprise_trading_withdraw_success_message));
    }
}
