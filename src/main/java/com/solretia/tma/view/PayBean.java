/*
 * Holds the payment parameters the server returns, as getter and setter pairs that fastjson fills
 * from and writes to JSON. The only mapping is packageX, which is needed because package is a Java
 * keyword and cannot be a field name.
 */
package com.solretia.tma.view;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 微信支付参数(pay.way 的应答)：JSON 中的 "package" 对应 packageX
 */
public class PayBean implements Serializable {

	private String appid;
	private String partnerid;
	private String prepayid;
	private String packageX;
	private String noncestr;
	/**
	 * Kept as a String, so the value passes through exactly as received with no numeric
	 * conversion.
	 */
	private String timestamp;
	private String sign;
	private String secretKey;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	/**
	 * The name override sits on both the getter and the setter, so parsing and serializing both
	 * use the key "package"; dropping either one makes that direction use "packageX".
	 */
	@JSONField(name = "package")
	public String getPackageX() {
		return packageX;
	}

	@JSONField(name = "package")
	public void setPackageX(String packageX) {
		this.packageX = packageX;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
}
