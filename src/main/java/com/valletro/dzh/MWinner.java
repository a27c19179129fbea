/*
 * Application subclass used as process-wide state: screens and TradingService reach the account,
 * credentials, profile and pending-password-change flag by casting getApplication().
 */
package com.valletro.dzh;

import android.app.Application;

import com.valletro.android.model.LoginCredentials;
import com.valletro.android.model.TradingAccount;
import com.valletro.android.model.UserProfile;

/** The application: holds the logged-in account for every screen and the service. */
public class MWinner extends Application {
	/**
	 * Not final: setTradingAccount may swap it, unlike userProfile.
	 */
	private TradingAccount tradingAccount = new TradingAccount();
	private LoginCredentials loginCredentials = new LoginCredentials();
	private final UserProfile userProfile = new UserProfile();
	/**
	 * Raised by the login screen when the user asked for a password change;
	 * clearPendingPasswordChange has the same effect as setPendingPasswordChange(false).
	 */
	private boolean pendingPasswordChange;

	public TradingAccount getTradingAccount() {
		return tradingAccount;
	}

	public void setTradingAccount(TradingAccount tradingAccount) {
		this.tradingAccount = tradingAccount;
	}

	public LoginCredentials getLoginCredentials() {
		return loginCredentials;
	}

	public void setLoginCredentials(LoginCredentials loginCredentials) {
		this.loginCredentials = loginCredentials;
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public boolean hasPendingPasswordChange() {
		return pendingPasswordChange;
	}

	public void setPendingPasswordChange(boolean pendingPasswordChange) {
		this.pendingPasswordChange = pendingPasswordChange;
	}

	public void clearPendingPasswordChange() {
		pendingPasswordChange = false;
	}
}
