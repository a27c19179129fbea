/*
 * Reply type for OrderResponse lines, exposing the order reference number.
 */
package com.valletro.trading;

public class OrderResponse extends Response {
	public String getOrderRefNo() {
		return get("orderRefNo");
	}
}
