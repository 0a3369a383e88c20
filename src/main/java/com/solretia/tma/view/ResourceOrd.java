/*
 * Describes a cargo listing as plain getter and setter pairs. Numbers are boxed so an absent value
 * stays null rather than 0, and flags are string codes whose meanings the class comment gives.
 * Fields with the sec prefix parallel the unprefixed price, weight, amount, start, end and
 * goods-type fields.
 */
package com.solretia.tma.view;

import java.io.Serializable;
import java.util.Date;

/**
 * 货源：qbType "0" 抢单/"1" 报价；docuType "1" 多程(配货)单，docuPriSec "1" 可抢的主单、"2" 第二程；
 * detachable "1" 可拆；ifQuote "1" 已报过价；ifGrabMoney "Y"/"N"
 */
public class ResourceOrd implements Serializable {

	/**
	 * Boxed: null when absent, and unboxing a null into an int throws NullPointerException.
	 */
	private Integer publishId;
	/**
	 * Compare it with publishId using equals, not ==; Integer identity only holds for cached
	 * values from -128 to 127, so two ids of 500 can be == false.
	 */
	private Integer priPublishId;
	/**
	 * A null stays distinct from 0, but arithmetic such as getPrice() * getWeight() throws
	 * NullPointerException when either value is missing.
	 */
	private Double price;
	private Double weight;
	private Double qty;
	/**
	 * Stored as set; nothing here keeps it equal to price times weight or quantity.
	 */
	private Double amount;
	/**
	 * Stored independently of ifGrabMoney; nothing in this bean ties the two together.
	 */
	private Double grabMoney;
	private Double singleCarWeight;
	private Double estimateKM;
	/**
	 * Second-leg counterparts of price, weight and amount, with the same null rules.
	 */
	private Double secPrice;
	private Double secWeight;
	private Double secAmount;
	/**
	 * A primitive int, so a missing value becomes 0 and cannot be told apart from a real zero.
	 */
	private int combinedNumber;
	/**
	 * The getter returns the stored Date itself, so changing that object changes the listing.
	 */
	private Date pickupDate;
	/**
	 * Write flag tests as "0".equals(getQbType()); calling getQbType().equals("0") throws when the
	 * field is null.
	 */
	private String qbType;
	private String docuType;
	private String docuPriSec;
	private String ifQuote;
	/**
	 * Uses "Y"/"N" while the other flags use "0"/"1", so one flag-checking helper cannot serve
	 * both kinds.
	 */
	private String ifGrabMoney;
	private String appointTeamType;
	/**
	 * A flag code, "1" meaning detachable; detachableDis is a separate field, and nothing keeps
	 * the two consistent.
	 */
	private String detachable;
	private String detachableDis;
	private String billSender;
	/**
	 * A String, so leading zeros and a leading '+' survive, which they would not as a number.
	 */
	private String billSenderMobile;
	private String getOrderPlate;
	private String startPlate;
	private String endPlate;
	private String startPc;
	private String endPc;
	/**
	 * Second-leg counterparts of startPc and endPc.
	 */
	private String secStartPc;
	private String secEndPc;
	private String goodTypeDesc;
	private String secGoodTypeDesc;
	private String prodDesc;
	private String remark;

	public Integer getPublishId() {
		return publishId;
	}

	public void setPublishId(Integer publishId) {
		this.publishId = publishId;
	}

	public Integer getPriPublishId() {
		return priPublishId;
	}

	public void setPriPublishId(Integer priPublishId) {
		this.priPublishId = priPublishId;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public Double getQty() {
		return qty;
	}

	public void setQty(Double qty) {
		this.qty = qty;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public Double getGrabMoney() {
		return grabMoney;
	}

	public void setGrabMoney(Double grabMoney) {
		this.grabMoney = grabMoney;
	}

	public Double getSingleCarWeight() {
		return singleCarWeight;
	}

	public void setSingleCarWeight(Double singleCarWeight) {
		this.singleCarWeight = singleCarWeight;
	}

	public Double getEstimateKM() {
		return estimateKM;
	}

	public void setEstimateKM(Double estimateKM) {
		this.estimateKM = estimateKM;
	}

	public Double getSecPrice() {
		return secPrice;
	}

	public void setSecPrice(Double secPrice) {
		this.secPrice = secPrice;
	}

	public Double getSecWeight() {
		return secWeight;
	}

	public void setSecWeight(Double secWeight) {
		this.secWeight = secWeight;
	}

	public Double getSecAmount() {
		return secAmount;
	}

	public void setSecAmount(Double secAmount) {
		this.secAmount = secAmount;
	}

	public int getCombinedNumber() {
		return combinedNumber;
	}

	public void setCombinedNumber(int combinedNumber) {
		this.combinedNumber = combinedNumber;
	}

	public Date getPickupDate() {
		return pickupDate;
	}

	public void setPickupDate(Date pickupDate) {
		this.pickupDate = pickupDate;
	}

	public String getQbType() {
		return qbType;
	}

	public void setQbType(String qbType) {
		this.qbType = qbType;
	}

	public String getDocuType() {
		return docuType;
	}

	public void setDocuType(String docuType) {
		this.docuType = docuType;
	}

	public String getDocuPriSec() {
		return docuPriSec;
	}

	public void setDocuPriSec(String docuPriSec) {
		this.docuPriSec = docuPriSec;
	}

	public String getIfQuote() {
		return ifQuote;
	}

	public void setIfQuote(String ifQuote) {
		this.ifQuote = ifQuote;
	}

	public String getIfGrabMoney() {
		return ifGrabMoney;
	}

	public void setIfGrabMoney(String ifGrabMoney) {
		this.ifGrabMoney = ifGrabMoney;
	}

	public String getAppointTeamType() {
		return appointTeamType;
	}

	public void setAppointTeamType(String appointTeamType) {
		this.appointTeamType = appointTeamType;
	}

	public String getDetachable() {
		return detachable;
	}

	public void setDetachable(String detachable) {
		this.detachable = detachable;
	}

	public String getDetachableDis() {
		return detachableDis;
	}

	public void setDetachableDis(String detachableDis) {
		this.detachableDis = detachableDis;
	}

	public String getBillSender() {
		return billSender;
	}

	public void setBillSender(String billSender) {
		this.billSender = billSender;
	}

	public String getBillSenderMobile() {
		return billSenderMobile;
	}

	public void setBillSenderMobile(String billSenderMobile) {
		this.billSenderMobile = billSenderMobile;
	}

	public String getGetOrderPlate() {
		return getOrderPlate;
	}

	public void setGetOrderPlate(String getOrderPlate) {
		this.getOrderPlate = getOrderPlate;
	}

	public String getStartPlate() {
		return startPlate;
	}

	public void setStartPlate(String startPlate) {
		this.startPlate = startPlate;
	}

	public String getEndPlate() {
		return endPlate;
	}

	public void setEndPlate(String endPlate) {
		this.endPlate = endPlate;
	}

	public String getStartPc() {
		return startPc;
	}

	public void setStartPc(String startPc) {
		this.startPc = startPc;
	}

	public String getEndPc() {
		return endPc;
	}

	public void setEndPc(String endPc) {
		this.endPc = endPc;
	}

	public String getSecStartPc() {
		return secStartPc;
	}

	public void setSecStartPc(String secStartPc) {
		this.secStartPc = secStartPc;
	}

	public String getSecEndPc() {
		return secEndPc;
	}

	public void setSecEndPc(String secEndPc) {
		this.secEndPc = secEndPc;
	}

	public String getGoodTypeDesc() {
		return goodTypeDesc;
	}

	public void setGoodTypeDesc(String goodTypeDesc) {
		this.goodTypeDesc = goodTypeDesc;
	}

	public String getSecGoodTypeDesc() {
		return secGoodTypeDesc;
	}

	public void setSecGoodTypeDesc(String secGoodTypeDesc) {
		this.secGoodTypeDesc = secGoodTypeDesc;
	}

	public String getProdDesc() {
		return prodDesc;
	}

	public void setProdDesc(String prodDesc) {
		this.prodDesc = prodDesc;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
