/*
 * Joins two key=value pairs with '&', passing each value through TradingClient.encode first.
 */
package com.valletro.android;

import com.valletro.trading.TradingClient;

/** The parameters of the back-end requests, in the request line's form. */
public final class RequestParams {
	private RequestParams() {
	}

	public static String buildLogin(String loginId, String password) {
		return "loginId=" + TradingClient.encode(loginId) + "&password=" + TradingClient.encode(password);
	}

	/**
	 * Same shape as buildLogin with code in place of password; the login screen sends it as
	 * request 14.
	 */
	public static String buildCode(String loginId, String code) {
		return "loginId=" + TradingClient.encode(loginId) + "&code=" + TradingClient.encode(code);
	}
}
