/*
 * Base of all reply kinds; print writes the class's simple name followed by the field map.
 */
package com.valletro.trading;

import com.valletro.protocol.ServerResponse;

import java.io.PrintStream;

public class Response extends ServerResponse {
	public void print(PrintStream out) {
		out.println(getClass().getSimpleName() + fields);
	}
}
