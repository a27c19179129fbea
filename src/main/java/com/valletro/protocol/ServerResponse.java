/*
 * Keeps a reply as name-to-string pairs in a HashMap. set overwrites a repeated name, and get
 * returns null for an absent one. The error getters read the errorCode and errorMessage fields
 * that isError tests.
 */
package com.valletro.protocol;

import java.io.Serializable;
import java.util.HashMap;

/** One reply line of the server: its fields by name. */
public class ServerResponse implements Serializable {
	protected final HashMap<String, String> fields = new HashMap<>();

	public final void set(String name, String value) {
		fields.put(name, value);
	}

	public final String get(String name) {
		return fields.get(name);
	}

	public String getErrorCode() {
		return get("errorCode");
	}

	public String getErrorMessage() {
		return get("errorMessage");
	}

	/** A reply whose error code is set and not "0" is an error. */
	public boolean isError() {
		return getErrorCode() != null && !"0".equals(getErrorCode());
	}
}
