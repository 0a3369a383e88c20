/*
 * Adds a piece count, a box code and three staff references to the order fields and address
 * getters inherited from OrderItem.
 */
package com.solretia.tma.view;

/**
 * 运单详情：运单加件数、盒子条码和发单人、发货人、收货人
 */
public class OrderDetail extends OrderItem {

	/**
	 * An Integer count, null when absent, unlike the BigDecimal quantity used in Delivery.
	 */
	private Integer qty;
	private String boxNum;
	/**
	 * Each staff reference is null when absent, so check it before reading its fields.
	 */
	private StaffItem publisher;
	private StaffItem sender;
	private StaffItem receiver;

	public Integer getQty() {
		return qty;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
	}

	public String getBoxNum() {
		return boxNum;
	}

	public void setBoxNum(String boxNum) {
		this.boxNum = boxNum;
	}

	public StaffItem getPublisher() {
		return publisher;
	}

	public void setPublisher(StaffItem publisher) {
		this.publisher = publisher;
	}

	public StaffItem getSender() {
		return sender;
	}

	public void setSender(StaffItem sender) {
		this.sender = sender;
	}

	public StaffItem getReceiver() {
		return receiver;
	}

	public void setReceiver(StaffItem receiver) {
		this.receiver = receiver;
	}
}
