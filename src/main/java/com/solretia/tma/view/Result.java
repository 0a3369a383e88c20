/*
 * Wraps a server reply: a success flag, code, message, item count, and the payload as JSON text
 * that each caller parses into the type it expects. Unlike the other beans here it is not
 * Serializable.
 */
package com.solretia.tma.view;

/**
 * 服务器应答：success 为 false 时 code 为错误码；data 为数据的 JSON 文本（字符串数据即其原文）。
 */
public class Result {

	private boolean success;

	private int code;

	private String message;

	/**
	 * Left unparsed so one reply type serves every payload; a parse into the wrong class fails
	 * only at the caller.
	 */
	private String data;

	/**
	 * A primitive int, so a reply without it reads as 0.
	 */
	private int itemCount;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
}
