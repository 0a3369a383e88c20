/*
 * Holds a fuel card's company, card and title ids, total amount used, and the holder's name and
 * mobile number.
 */
package com.solretia.tma.view;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 油卡
 */
public class Oiztitle implements Serializable {

	/**
	 * The ids are strings, so compare them with equals rather than as numbers.
	 */
	private String companyId;
	private String cardId;
	private String oilTitleId;
	/**
	 * BigDecimal keeps the total exact; compare with compareTo, since equals also checks scale.
	 */
	private BigDecimal totalUseAmount;
	private String userName;
	private String mobile;

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getOilTitleId() {
		return oilTitleId;
	}

	public void setOilTitleId(String oilTitleId) {
		this.oilTitleId = oilTitleId;
	}

	public BigDecimal getTotalUseAmount() {
		return totalUseAmount;
	}

	public void setTotalUseAmount(BigDecimal totalUseAmount) {
		this.totalUseAmount = totalUseAmount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
