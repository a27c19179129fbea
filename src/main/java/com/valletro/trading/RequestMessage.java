/*
 * Each put appends "&tag=value" with the value URL-encoded, so put(5, "a b") adds "&5=a+b".
 * TradingClient.send puts the type number in front and passes the replies to callback.
 */
package com.valletro.trading;

/** The tagged values of one request, and the callback that takes its reply. */
public class RequestMessage {
	final ResponseCallback callback;
	private final StringBuilder line = new StringBuilder();

	RequestMessage(ResponseCallback callback) {
		this.callback = callback;
	}

	public void put(int tag, String value) {
		line.append('&').append(tag).append('=').append(TradingClient.encode(value));
	}

	@Override
	public String toString() {
		return line.toString();
	}
}
