/*
 * Holds one message for display: its id, title field, content, creation time and read state.
 */
package com.solretia.tma.view;

import java.io.Serializable;

/**
 * 消息：readFlag "00" 未读，"20" 已读
 */
public class Message implements Serializable {

	private String seqId;
	private String colName;
	private String colContent;
	/**
	 * Creation time is text, not a Date, so it is shown as received and cannot be compared as a
	 * time without parsing.
	 */
	private String credateDate;
	/**
	 * Compare with equals; any value other than the two listed codes passes through unchecked.
	 */
	private String readFlag;

	public String getSeqId() {
		return seqId;
	}

	public void setSeqId(String seqId) {
		this.seqId = seqId;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public String getColContent() {
		return colContent;
	}

	public void setColContent(String colContent) {
		this.colContent = colContent;
	}

	public String getCredateDate() {
		return credateDate;
	}

	public void setCredateDate(String credateDate) {
		this.credateDate = credateDate;
	}

	public String getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(String readFlag) {
		this.readFlag = readFlag;
	}
}
