/*
 * Serializable holder of search criteria for resources, made up only of String properties with
 * plain getters and setters.
 */
package com.solretia.tma.view;

import java.io.Serializable;

public class ResourceSearch implements Serializable {

	private String startPlate;
	private String endPlate;
	private String getOrderPlate;
	/**
	 * Stored as text like every other field here, so any numeric parsing or checking is up to the
	 * caller.
	 */
	private String kmNum;
	private String goodOrderId;
	private String goodTypeDesc;
	private String qbType;
	private String docuType;
	private String catlogId;

	public String getGoodOrderId() {
		return goodOrderId;
	}
	public void setGoodOrderId(String goodOrderId) {
		this.goodOrderId = goodOrderId;
	}
	public String getDocuType() {
		return docuType;
	}
	public void setDocuType(String docuType) {
		this.docuType = docuType;
	}
	public String getQbType() {
		return qbType;
	}
	public void setQbType(String qbType) {
		this.qbType = qbType;
	}
	public void setGetOrderPlate(String getOrderPlate) {
		this.getOrderPlate = getOrderPlate;
	}
	public void setEndPlate(String endPlate) {
		this.endPlate = endPlate;
	}
	public void setStartPlate(String startPlate) {
		this.startPlate = startPlate;
	}
	public void setGoodTypeDesc(String goodTypeDesc) {
		this.goodTypeDesc = goodTypeDesc;
	}
	public String getStartPlate() {
		return startPlate;
	}
	/**
	 * The property itself is named getOrderPlate, so its bean accessor becomes getGetOrderPlate.
	 */
	public String getGetOrderPlate() {
		return getOrderPlate;
	}
	public String getEndPlate() {
		return endPlate;
	}
	public String getGoodTypeDesc() {
		return goodTypeDesc;
	}
	public String getKmNum() {
		return kmNum;
	}
	public void setKmNum(String kmNum) {
		this.kmNum = kmNum;
	}
	public String getCatlogId() {
		return catlogId;
	}
	public void setCatlogId(String catlogId) {
		this.catlogId = catlogId;
	}
	

}
