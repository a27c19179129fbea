/*
 * Serializable holder for one login: the id and password typed on the form, the second password
 * and code typed later, and the session id. The login screen and TradingService's worker thread
 * read and write the same instance through MWinner, so this is the state they share.
 */
package com.valletro.android.model;

import java.io.Serializable;

/** The logged-in account: what the user typed and what the server answered. */
public class TradingAccount implements Serializable {
	private String loginId;
	private String password;
	/**
	 * Built from only the enabled character inputs of the password-character dialog, in position
	 * order.
	 */
	private String secondPassword;
	private String accountNo;
	private String accountId;
	private String sessionId;
	private String otpCode;
	/**
	 * Set back to null once the second password has been submitted.
	 */
	private String passwordCharPositions;
	private boolean statusOk;

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSecondPassword() {
		return secondPassword;
	}

	public void setSecondPassword(String secondPassword) {
		this.secondPassword = secondPassword;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getOtpCode() {
		return otpCode;
	}

	public void setOtpCode(String otpCode) {
		this.otpCode = otpCode;
	}

	public String getPasswordCharPositions() {
		return passwordCharPositions;
	}

	public void setPasswordCharPositions(String passwordCharPositions) {
		this.passwordCharPositions = passwordCharPositions;
	}

	public void setStatusOk(boolean statusOk) {
		this.statusOk = statusOk;
	}
}
