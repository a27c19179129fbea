/*
 * Subclasses pick the element type in newArray, and every acquire returns the same 16-slot array,
 * so all callers share it.
 */
package com.valletro.pool;

/** Hands out one array, made on first use and reused after. */
public abstract class ArrayPool {
	private static final int SIZE = 16;
	private Object[] array;

	protected abstract Object[] newArray(int dim);

	public Object[] acquire() {
		if (array == null) {
			array = newArray(SIZE);
		}
		return array;
	}
}
