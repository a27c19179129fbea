/*
 * Declares an empty public class with no state or behaviour.
 */
package com.valletro.buffer;

public class Buffer {
}
