/*
 * Serializable record of one order, filled through setters; it has no getters, so its fields reach
 * the outside only through toString.
 */
package com.valletro.android.model;

import java.io.Serializable;

/** One order of the order status list. */
public class OrderStatus implements Serializable {
	private String status;
	private String orderId;
	private String stockCode;
	private String price;
	private String quantity;
	private String filledQuantity;
	/**
	 * True for a buy; toString prints B for true and S for false.
	 */
	private boolean buy;
	private String remark;
	private String date;
	private String time;
	/**
	 * Stored with the order but never printed by toString.
	 */
	private long timestamp;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setFilledQuantity(String filledQuantity) {
		this.filledQuantity = filledQuantity;
	}

	public void setBuy(boolean buy) {
		this.buy = buy;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/** The order as the order list shows it. */
	@Override
	public String toString() {
		// A buy of 100 of stock 5 at 1.20 with id 7 and status Filled prints date, time, then "7
		// B 5  100 @ 1.20  Filled"; a null field prints as the word null.
		return date + " " + time + "  " + orderId + "  " + (buy ? "B " : "S ") + stockCode + "  " + quantity + " @ " + price
				+ "  " + status;
	}
}
