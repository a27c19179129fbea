/*
 * Gives the stockCode and quantity entries of a position reply, each as the String that get
 * returns for that key.
 */
package com.valletro.trading;

public class PositionInfo extends Response {
	public String getStockCode() {
		return get("stockCode");
	}

	public String getQuantity() {
		return get("quantity");
	}
}
