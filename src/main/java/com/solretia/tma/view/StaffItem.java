/*
 * Serializable bean for one person linked to an order, holding their contact details and a map
 * position.
 */
package com.solretia.tma.view;

import java.io.Serializable;

/**
 * 运单相关人员：发单人、发货人、收货人
 */
public class StaffItem implements Serializable {

	private String name;
	private String phone;
	private String address;
	/**
	 * Boxed, so null means no position; unboxing a missing lng or lat throws NullPointerException.
	 * Longitude is stored before latitude, which matters where a map API expects the opposite
	 * order.
	 */
	private Double lng;
	private Double lat;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}
}
