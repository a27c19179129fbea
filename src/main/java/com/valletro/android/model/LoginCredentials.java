/*
 * Serializable holder kept on MWinner; the login screen stores the id and the Base64 form of the
 * password here, and reads both back for its numbered requests.
 */
package com.valletro.android.model;

import java.io.Serializable;

/** The login id and the encoded password that back-end requests carry. */
public class LoginCredentials implements Serializable {
	private String loginId;
	private String password;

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
}
