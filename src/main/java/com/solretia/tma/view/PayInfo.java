/*
 * Describes a withdrawal account, built from JSON text by getPayInfoByJSONStr or filled through
 * the setters.
 */
package com.solretia.tma.view;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * 提现账户信息：type 0 银行卡，其他为支付宝
 */
public class PayInfo implements Serializable {

	private String accountName;
	private String depositBank;
	private String accountNum;
	private int type;
	/**
	 * A primitive int, so a missing JSON value leaves it at 0.
	 */
	private int status;

	/**
	 * 由 JSON 文本得到账户信息
	 *
	 * @return 文本为空或无法解析时返回 null
	 */
	public static PayInfo getPayInfoByJSONStr(String jsonStr) {
		// Whitespace-only text counts as empty: "  " returns null without reaching the parser.
		if (jsonStr == null || jsonStr.trim().length() == 0) {
			return null;
		}
		try {
			return JSON.parseObject(jsonStr, PayInfo.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getDepositBank() {
		return depositBank;
	}

	public void setDepositBank(String depositBank) {
		this.depositBank = depositBank;
	}

	public String getAccountNum() {
		return accountNum;
	}

	public void setAccountNum(String accountNum) {
		this.accountNum = accountNum;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
