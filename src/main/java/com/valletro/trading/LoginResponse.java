/*
 * Getters for the session, account and user fields of a login reply.
 */
package com.valletro.trading;

import java.nio.charset.StandardCharsets;

public class LoginResponse extends Response {
	public String getSessionId() {
		return get("sessionId");
	}

	public String getAccountIds() {
		return get("accountIds");
	}

	public String getUserId() {
		return get("userId");
	}

	public byte[] getUserNameBytes() {
		// Throws NullPointerException when the reply has no userName field.
		return get("userName").getBytes(StandardCharsets.UTF_8);
	}
}
