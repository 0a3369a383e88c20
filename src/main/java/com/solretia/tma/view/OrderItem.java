/*
 * Serializable bean for an order: id, status codes, exact decimal prices and weight, timing, the
 * publisher's name and phone, a nested category, and three addresses stored as raw text. Unlike
 * Delivery, it holds no address objects: each address getter parses the stored text again through
 * AddressJSON.parse on every call. To change an address, write new text with the matching setter.
 */
package com.solretia.tma.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 运单。departure、destination、getOrderAddress 为地址的 JSON 文本({"address":…,"lng":…,"lat":…})；
 * status 见 OrderStatus，payStatus 见 PayStatus
 */
public class OrderItem implements Serializable {

	private Integer id;
	/**
	 * Both codes are Integer, so a missing value is null and must be checked before unboxing.
	 */
	private Integer status;
	private Integer payStatus;
	/**
	 * BigDecimal keeps the prices exact; compare with compareTo, since 5.0 and 5.00 are not equal
	 * under equals.
	 */
	private BigDecimal price;
	private BigDecimal priceAt;
	private BigDecimal weight;
	private Integer duration;
	private Date createTime;
	private String publisherName;
	private String publisherPhone;
	private String remark;
	/**
	 * Nested object; when it is null there is no category name to show.
	 */
	private Catalog catalog;
	/**
	 * Raw address text, either JSON or plain; the address getters below read these three fields.
	 */
	private String departure;
	private String destination;
	private String getOrderAddress;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(Integer payStatus) {
		this.payStatus = payStatus;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getPriceAt() {
		return priceAt;
	}

	public void setPriceAt(BigDecimal priceAt) {
		this.priceAt = priceAt;
	}

	public BigDecimal getWeight() {
		return weight;
	}

	public void setWeight(BigDecimal weight) {
		this.weight = weight;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public String getPublisherPhone() {
		return publisherPhone;
	}

	public void setPublisherPhone(String publisherPhone) {
		this.publisherPhone = publisherPhone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Catalog getCatalog() {
		return catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	public String getDeparture() {
		return departure;
	}

	public void setDeparture(String departure) {
		this.departure = departure;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getGetOrderAddress() {
		return getOrderAddress;
	}

	public void setGetOrderAddress(String getOrderAddress) {
		this.getOrderAddress = getOrderAddress;
	}

	/**
	 * @return 发货地址(由 departure 得出)，从不为 null
	 */
	public AddressJSON getDeptAddressJSON() {
		// Parses afresh on every call, so changes to the returned object are lost. For example,
		// departure {"address":"X","lng":120.1,"lat":30.2} yields address X with coordinates,
		// plain "X" yields address X only, and null yields an empty object.
		return AddressJSON.parse(departure);
	}

	/**
	 * @return 送货地址(由 destination 得出)，从不为 null
	 */
	public AddressJSON getDestAddressJSON() {
		// Same parse rule, applied to destination.
		return AddressJSON.parse(destination);
	}

	/**
	 * @return 取单地址(由 getOrderAddress 得出)，从不为 null
	 */
	public AddressJSON getGetOrderAddressJSON() {
		// Same parse rule, applied to getOrderAddress.
		return AddressJSON.parse(getOrderAddress);
	}
}
