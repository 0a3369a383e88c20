/*
 * Describes a transport order as getter and setter pairs. Money and quantities use BigDecimal, and
 * status is a string code with separate display text. Boxed ids and decimals are null when absent.
 */
package com.solretia.tma.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 运输单：status "30" 已完成
 */
public class Transport implements Serializable {

	private Integer transId;
	private Integer publishId;
	/**
	 * Compare BigDecimal values with compareTo, not equals: new BigDecimal("1.0").equals(new
	 * BigDecimal("1.00")) is false because equals also compares scale.
	 */
	private BigDecimal price;
	/**
	 * When converting from the Double fields of ResourceOrd, use BigDecimal.valueOf(d); new
	 * BigDecimal(0.1) gives 0.1000000000000000055511151231257827021181583404541015625.
	 */
	private BigDecimal initWeight;
	private BigDecimal initQty;
	private BigDecimal initAmount;
	/**
	 * The getter returns the stored Date itself, so changing that object changes this bean.
	 */
	private Date completeDate;
	/**
	 * Test codes as "30".equals(getStatus()) so that a null status does not throw.
	 */
	private String status;
	/**
	 * Set on its own; nothing updates it when status changes.
	 */
	private String statusDis;
	private String startPlate;
	private String endPlate;
	private String getOrderPlate;
	private String goodTypeDesc;
	private String prodDesc;
	private String remark;
	private String billSender;
	private String billSenderMobile;

	public Integer getTransId() {
		return transId;
	}

	public void setTransId(Integer transId) {
		this.transId = transId;
	}

	public Integer getPublishId() {
		return publishId;
	}

	public void setPublishId(Integer publishId) {
		this.publishId = publishId;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getInitWeight() {
		return initWeight;
	}

	public void setInitWeight(BigDecimal initWeight) {
		this.initWeight = initWeight;
	}

	public BigDecimal getInitQty() {
		return initQty;
	}

	public void setInitQty(BigDecimal initQty) {
		this.initQty = initQty;
	}

	public BigDecimal getInitAmount() {
		return initAmount;
	}

	public void setInitAmount(BigDecimal initAmount) {
		this.initAmount = initAmount;
	}

	public Date getCompleteDate() {
		return completeDate;
	}

	public void setCompleteDate(Date completeDate) {
		this.completeDate = completeDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusDis() {
		return statusDis;
	}

	public void setStatusDis(String statusDis) {
		this.statusDis = statusDis;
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

	public String getGetOrderPlate() {
		return getOrderPlate;
	}

	public void setGetOrderPlate(String getOrderPlate) {
		this.getOrderPlate = getOrderPlate;
	}

	public String getGoodTypeDesc() {
		return goodTypeDesc;
	}

	public void setGoodTypeDesc(String goodTypeDesc) {
		this.goodTypeDesc = goodTypeDesc;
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
}
