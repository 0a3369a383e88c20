/*
 * Serializable bean for a driver or company user profile: identity and vehicle numbers, category,
 * tax number, balance, and three document images, each kept as a server name and a local path.
 */
package com.solretia.tma.view;

import java.io.Serializable;

/**
 * 司机(或公司用户)信息。
 * 证件图片：…Name 为服务器上的文件名，…Path 为本机文件路径；userType "GR" 个人，"GS" 公司
 */
public class DriverInfo implements Serializable {

	private String name;
	private String phone;
	/**
	 * Compare codes with equals; any value other than the two listed codes passes through
	 * unchecked.
	 */
	private String userType;
	private String idNum;
	private String carNum;
	private String carFrameNum;
	private String ocNum;
	private String rfNum;
	/**
	 * The id and name are stored separately, and nothing keeps them consistent when only one is
	 * set.
	 */
	private Integer catalogId;
	private String catalogName;
	private String taxNum;
	/**
	 * A Float, so a missing balance is null, and decimal amounts are held only approximately.
	 */
	private Float balance;
	/**
	 * The idcard pair, the car pair and the tax pair each follow the Name and Path rule, and each
	 * half is set on its own.
	 */
	private String idcardName;
	private String idcardPath;
	private String carName;
	private String carPath;
	private String taxName;
	private String taxPath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getIdNum() {
		return idNum;
	}

	public void setIdNum(String idNum) {
		this.idNum = idNum;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getCarFrameNum() {
		return carFrameNum;
	}

	public void setCarFrameNum(String carFrameNum) {
		this.carFrameNum = carFrameNum;
	}

	public String getOcNum() {
		return ocNum;
	}

	public void setOcNum(String ocNum) {
		this.ocNum = ocNum;
	}

	public String getRfNum() {
		return rfNum;
	}

	public void setRfNum(String rfNum) {
		this.rfNum = rfNum;
	}

	public Integer getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(Integer catalogId) {
		this.catalogId = catalogId;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public String getTaxNum() {
		return taxNum;
	}

	public void setTaxNum(String taxNum) {
		this.taxNum = taxNum;
	}

	public Float getBalance() {
		return balance;
	}

	public void setBalance(Float balance) {
		this.balance = balance;
	}

	public String getIdcardName() {
		return idcardName;
	}

	public void setIdcardName(String idcardName) {
		this.idcardName = idcardName;
	}

	public String getIdcardPath() {
		return idcardPath;
	}

	public void setIdcardPath(String idcardPath) {
		this.idcardPath = idcardPath;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public String getCarPath() {
		return carPath;
	}

	public void setCarPath(String carPath) {
		this.carPath = carPath;
	}

	public String getTaxName() {
		return taxName;
	}

	public void setTaxName(String taxName) {
		this.taxName = taxName;
	}

	public String getTaxPath() {
		return taxPath;
	}

	public void setTaxPath(String taxPath) {
		this.taxPath = taxPath;
	}
}
