/*
 * Holds one line of fuel card history: the card name, source type, in and out amounts, and
 * creation time.
 */
package com.solretia.tma.view;

import java.io.Serializable;
import java.util.Date;

/**
 * 油卡明细：docuType "10" 运费计算，"20" 油卡转让，"30" 油站消费
 */
public class OizDetitleData implements Serializable {

	private String oilTitleName;
	private String docuType;
	/**
	 * Amounts are text, so they are shown as received and must be parsed before any arithmetic.
	 */
	private String inAmount;
	private String outAmount;
	private Date createDate;

	/**
	 * @return 油卡名称，未设置时为空串
	 */
	public String getOilTitleName() {
		// Turns null into empty text, so callers can display or compare the name without a null
		// check.
		return oilTitleName == null ? "" : oilTitleName;
	}

	public void setOilTitleName(String oilTitleName) {
		this.oilTitleName = oilTitleName;
	}

	/**
	 * @return 单据来源，未设置时为空串
	 */
	public String getDocuType() {
		// Unset yields empty text, which matches none of the listed codes.
		return docuType == null ? "" : docuType;
	}

	public void setDocuType(String docuType) {
		this.docuType = docuType;
	}

	public String getInAmount() {
		return inAmount;
	}

	public void setInAmount(String inAmount) {
		this.inAmount = inAmount;
	}

	public String getOutAmount() {
		return outAmount;
	}

	public void setOutAmount(String outAmount) {
		this.outAmount = outAmount;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
