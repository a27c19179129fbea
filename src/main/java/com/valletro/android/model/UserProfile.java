/*
 * Serializable user id and name; MWinner holds one final instance.
 */
package com.valletro.android.model;

import java.io.Serializable;

public class UserProfile implements Serializable {
	private String userId;
	private String userName;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
