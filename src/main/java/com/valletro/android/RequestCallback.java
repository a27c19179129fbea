/*
 * RequestTask calls one of these two hooks per request, on its worker thread.
 */
package com.valletro.android;

/** Takes the reply of a back-end request, or the exception that stopped it. */
public abstract class RequestCallback {
	public abstract void onSuccess(Object result);

	public abstract void onFailure(Exception e);
}
