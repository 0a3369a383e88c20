/*
 * Holds a push message: a type number plus two JSON payloads kept as raw text for the caller to
 * parse.
 */
package com.solretia.tma.view;

import java.io.Serializable;

/**
 * 个推透传的运单消息：data 为运单(OrderItem)的 JSON 文本，idList 为运单 id 数组的 JSON 文本
 */
public class GeTuiOrderMessage implements Serializable {

	/**
	 * The type numbers are not defined in this class, and a missing type stays null.
	 */
	private Integer messageType;
	private String data;
	/**
	 * Raw text; it must be parsed into ids before use.
	 */
	private String idList;

	public Integer getMessageType() {
		return messageType;
	}

	public void setMessageType(Integer messageType) {
		this.messageType = messageType;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getIdList() {
		return idList;
	}

	public void setIdList(String idList) {
		this.idList = idList;
	}
}
