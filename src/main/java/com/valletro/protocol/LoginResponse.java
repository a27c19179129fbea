/*
 * Typed getters over the inherited field map, for the names a login reply can carry. Each returns
 * the raw string, or null when the line had no such field. TradingClient builds this subclass for
 * every LoginResponse line.
 */
package com.valletro.protocol;

/** The reply to every login request, whichever client sent it. */
public class LoginResponse extends com.valletro.trading.LoginResponse {
	public String getTypeId() {
		return get("typeId");
	}

	public String getMessage() {
		return get("message");
	}

	public String getStatus() {
		return get("status");
	}

	public String getLoginId() {
		return get("loginId");
	}

	public String getPassword() {
		return get("password");
	}

	public String getAccountNo() {
		return get("accountNo");
	}

	public String getPasswordCharPositions() {
		return get("passwordCharPositions");
	}

	public String getFirstLoginFlag() {
		return get("firstLoginFlag");
	}

	public String getOtpMethod() {
		return get("otpMethod");
	}
}
