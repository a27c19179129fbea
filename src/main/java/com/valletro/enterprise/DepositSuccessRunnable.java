/*
 * Shows the deposit-success message through the owning callback's activity when run; it holds only
 * that callback reference and keeps no state of its own.
 */
package com.valletro.enterprise;

import com.valletro.orsl.R;

final class DepositSuccessRunnable implements Runnable {
	final DepositCallback owner;

	DepositSuccessRunnable(DepositCallback owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.activity.showMessage(this.owner.activity.getResources()
				.getString(R.string.enterprise_trading_deposit_success_message));
	}
}
