/*
 * TradingClient.send calls these on its own calling thread, once per reply line.
 */
package com.valletro.trading;

/** Receives each reply line of a request: errors through onError, the others through onResponse. */
public abstract class ResponseCallback {
	public abstract void onResponse(Object response);

	public abstract void onError(Object response);
}
