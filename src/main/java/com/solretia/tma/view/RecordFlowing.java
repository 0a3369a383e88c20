/*
 * Serializable bean for one transaction-record row: when it happened, its direction, its amount
 * and the operation it came from, exposed only through getters and setters.
 */
package com.solretia.tma.view;

import java.io.Serializable;
import java.util.Date;

/**
 * 交易记录：method "IN" 收入/"OUT" 支出
 */
public class RecordFlowing implements Serializable {

	/**
	 * The getter returns the stored Date instance itself, so changing that object changes the
	 * record.
	 */
	private Date createDate;
	private String method;
	/**
	 * Held as text, so it displays exactly as received; summing it needs a parse first, which can
	 * fail on a malformed value.
	 */
	private String amount;
	private String operationType;
	private String operationName;

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}
}
