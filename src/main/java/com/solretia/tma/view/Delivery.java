/*
 * Serializable bean for a delivery record, holding ids, exact decimal amounts, raw dates with
 * separate display text, status and flag codes, receipt image names and plain place names. Three
 * address getters return a stored AddressJSON or else parse the matching place text, so callers
 * always receive an object. Apart from these address getters, the fields are plain storage with no
 * checks or links between them.
 */
package com.solretia.tma.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 调度单(跟踪单)。status "00" 已取消，"10" 待取单，"20" 待装货，"30" 待收货，"90" 已完成；
 * billTimes、finshTimes、deliverTimes、pickupTimes 为给页面显示的时间文本。
 * 回单图片：comfirmPicLocal 为服务器上的文件名，comfirmPicRemote 为本机文件路径
 */
public class Delivery implements Serializable {

	/**
	 * The ids are Integer, so a value the server leaves out stays null, and unboxing one without a
	 * check throws.
	 */
	private Integer deliveryId;
	private Integer transId;
	private Integer publishId;
	private Integer publicCompanyId;
	private Integer platformId;
	/**
	 * The amounts are BigDecimal to keep exact decimals; compare them with compareTo, since equals
	 * treats 2.0 and 2.00 as different.
	 */
	private BigDecimal price;
	private BigDecimal weight;
	private BigDecimal qty;
	private BigDecimal amount;
	private BigDecimal settleWeight;
	/**
	 * The raw Date fields are never copied into the matching text fields, so setting one leaves
	 * the other unchanged.
	 */
	private Date billTime;
	private Date finishTime;
	private Date deliveryTime;
	private Date pickupDate;
	private String billTimes;
	/**
	 * Pairs with finishTime, as deliverTimes pairs with deliveryTime and pickupTimes with
	 * pickupDate; the getter names set the bean property names, so renaming one renames the
	 * property.
	 */
	private String finshTimes;
	private String deliverTimes;
	private String pickupTimes;
	/**
	 * Status is text, so compare codes with equals, for example "30".equals(getStatus()).
	 */
	private String status;
	/**
	 * Display text that is set separately; nothing here derives it from status.
	 */
	private String statusDis;
	private String fromType;
	private String docuSource;
	private String payBillStatus;
	private String settleStatus;
	/**
	 * These flag fields hold raw codes that this class never checks.
	 */
	private String ifCyJudge;
	private String ifTaxTransport;
	private String ifUploadReceiptFlag;
	/**
	 * Text, unlike the BigDecimal weight fields above, so it must be parsed before any arithmetic.
	 */
	private String truckLoadingWeight;
	private String goodTypeDesc;
	private String dependNum;
	private String verifyCode;
	private String qrCode;
	private String comfirmPicLocal;
	private String comfirmPicRemote;
	/**
	 * When no AddressJSON has been set, the address getters below parse these three place fields
	 * as fallbacks.
	 */
	private String startPlate;
	private String endPlate;
	private String getOrderPlate;
	private String billSender;
	private String billSenderMobile;
	private String remark;

	public Integer getDeliveryId() {
		return deliveryId;
	}

	public void setDeliveryId(Integer deliveryId) {
		this.deliveryId = deliveryId;
	}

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

	public Integer getPublicCompanyId() {
		return publicCompanyId;
	}

	public void setPublicCompanyId(Integer publicCompanyId) {
		this.publicCompanyId = publicCompanyId;
	}

	public Integer getPlatformId() {
		return platformId;
	}

	public void setPlatformId(Integer platformId) {
		this.platformId = platformId;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getWeight() {
		return weight;
	}

	public void setWeight(BigDecimal weight) {
		this.weight = weight;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getSettleWeight() {
		return settleWeight;
	}

	public void setSettleWeight(BigDecimal settleWeight) {
		this.settleWeight = settleWeight;
	}

	public Date getBillTime() {
		return billTime;
	}

	public void setBillTime(Date billTime) {
		this.billTime = billTime;
	}

	public Date getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}

	public Date getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(Date deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public Date getPickupDate() {
		return pickupDate;
	}

	public void setPickupDate(Date pickupDate) {
		this.pickupDate = pickupDate;
	}

	public String getBillTimes() {
		return billTimes;
	}

	public void setBillTimes(String billTimes) {
		this.billTimes = billTimes;
	}

	public String getFinshTimes() {
		return finshTimes;
	}

	public void setFinshTimes(String finshTimes) {
		this.finshTimes = finshTimes;
	}

	public String getDeliverTimes() {
		return deliverTimes;
	}

	public void setDeliverTimes(String deliverTimes) {
		this.deliverTimes = deliverTimes;
	}

	public String getPickupTimes() {
		return pickupTimes;
	}

	public void setPickupTimes(String pickupTimes) {
		this.pickupTimes = pickupTimes;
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

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	public String getDocuSource() {
		return docuSource;
	}

	public void setDocuSource(String docuSource) {
		this.docuSource = docuSource;
	}

	public String getPayBillStatus() {
		return payBillStatus;
	}

	public void setPayBillStatus(String payBillStatus) {
		this.payBillStatus = payBillStatus;
	}

	public String getSettleStatus() {
		return settleStatus;
	}

	public void setSettleStatus(String settleStatus) {
		this.settleStatus = settleStatus;
	}

	public String getIfCyJudge() {
		return ifCyJudge;
	}

	public void setIfCyJudge(String ifCyJudge) {
		this.ifCyJudge = ifCyJudge;
	}

	public String getIfTaxTransport() {
		return ifTaxTransport;
	}

	public void setIfTaxTransport(String ifTaxTransport) {
		this.ifTaxTransport = ifTaxTransport;
	}

	public String getIfUploadReceiptFlag() {
		return ifUploadReceiptFlag;
	}

	public void setIfUploadReceiptFlag(String ifUploadReceiptFlag) {
		this.ifUploadReceiptFlag = ifUploadReceiptFlag;
	}

	public String getTruckLoadingWeight() {
		return truckLoadingWeight;
	}

	public void setTruckLoadingWeight(String truckLoadingWeight) {
		this.truckLoadingWeight = truckLoadingWeight;
	}

	public String getGoodTypeDesc() {
		return goodTypeDesc;
	}

	public void setGoodTypeDesc(String goodTypeDesc) {
		this.goodTypeDesc = goodTypeDesc;
	}

	public String getDependNum() {
		return dependNum;
	}

	public void setDependNum(String dependNum) {
		this.dependNum = dependNum;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getComfirmPicLocal() {
		return comfirmPicLocal;
	}

	public void setComfirmPicLocal(String comfirmPicLocal) {
		this.comfirmPicLocal = comfirmPicLocal;
	}

	public String getComfirmPicRemote() {
		return comfirmPicRemote;
	}

	public void setComfirmPicRemote(String comfirmPicRemote) {
		this.comfirmPicRemote = comfirmPicRemote;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Null until set; the getters below never return null either way.
	 */
	private AddressJSON deptAddressJSON;
	private AddressJSON destAddressJSON;
	private AddressJSON getOrderAddressJSON;

	/**
	 * @return 发货地址；没有时以起点 startPlate 为文字地址，从不为 null
	 */
	public AddressJSON getDeptAddressJSON() {
		// When the field is null a fresh object is parsed on every call, so changes to the result,
		// such as setLngLat, are lost unless it is stored with the setter. For example, startPlate
		// "Dock 3" gives address "Dock 3" with no coordinates.
		return deptAddressJSON != null ? deptAddressJSON : AddressJSON.parse(startPlate);
	}

	/**
	 * Setting null brings back the startPlate fallback.
	 */
	public void setDeptAddressJSON(AddressJSON deptAddressJSON) {
		this.deptAddressJSON = deptAddressJSON;
	}

	/**
	 * @return 送货地址；没有时以终点 endPlate 为文字地址，从不为 null
	 */
	public AddressJSON getDestAddressJSON() {
		// Same rule as the departure address, with endPlate as the fallback text.
		return destAddressJSON != null ? destAddressJSON : AddressJSON.parse(endPlate);
	}

	public void setDestAddressJSON(AddressJSON destAddressJSON) {
		this.destAddressJSON = destAddressJSON;
	}

	/**
	 * @return 取单地址；没有时以取单地 getOrderPlate 为文字地址，从不为 null
	 */
	public AddressJSON getGetOrderAddressJSON() {
		// Same rule again, with getOrderPlate as the fallback text.
		return getOrderAddressJSON != null ? getOrderAddressJSON : AddressJSON.parse(getOrderPlate);
	}

	public void setGetOrderAddressJSON(AddressJSON getOrderAddressJSON) {
		this.getOrderAddressJSON = getOrderAddressJSON;
	}
}
