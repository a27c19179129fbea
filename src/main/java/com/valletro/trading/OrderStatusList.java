/*
 * Reads the list one row at a time. moveTo sets the cursor, which starts at 0, and each row getter
 * appends the cursor to the field name, so after moveTo(2) getPrice reads "price.2".
 */
package com.valletro.trading;

import java.util.Calendar;

/** All orders of the account in one line: a count, then the fields of row i named "field.i". */
public class OrderStatusList extends Response {
	private int row;

	public int getCount() {
		// Throws NumberFormatException when count is missing or is not an integer.
		return Integer.parseInt(get("count"));
	}

	public void moveTo(int index) {
		row = index;
	}

	private String field(String name) {
		return get(name + "." + row);
	}

	public String getStatus() {
		return field("status");
	}

	public String getOrderId() {
		return field("orderId");
	}

	public String getStockCode() {
		return field("stockCode");
	}

	public String getPrice() {
		return field("price");
	}

	public String getQuantity() {
		return field("quantity");
	}

	public String getFilledQuantity() {
		return field("filledQuantity");
	}

	public char getSide() {
		// Keeps only the first character; an empty side throws.
		return field("side").charAt(0);
	}

	public String getRemark() {
		return field("remark");
	}

	public Calendar getOrderTime() {
		Calendar time = Calendar.getInstance();
		// orderTime holds epoch milliseconds; a missing value makes parseLong throw
		// NumberFormatException.
		time.setTimeInMillis(Long.parseLong(field("orderTime")));
		return time;
	}
}
