/*
 * Removes every NUL character, then the surrounding whitespace.
 */
package com.valletro.android;

public final class StringUtil {
	private StringUtil() {
	}

	/** Drops the NUL padding of a fixed-width field and trims it. */
	public static String convert(String text) {
		return text.replace("\0", "").trim();
	}
}
