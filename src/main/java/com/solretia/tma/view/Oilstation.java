/*
 * Holds a fuel station's city, address, coordinates and status.
 */
package com.solretia.tma.view;

import java.io.Serializable;

/**
 * 加油站：经纬度为文本
 */
public class Oilstation implements Serializable {

	private String oilCityName;
	private String oilAddress;
	/**
	 * Coordinates are strings, latitude before longitude, so they must be parsed to numbers before
	 * any map use.
	 */
	private String oilLat;
	private String oilLng;
	/**
	 * The status values are not defined or checked in this class.
	 */
	private String status;

	public String getOilCityName() {
		return oilCityName;
	}

	public void setOilCityName(String oilCityName) {
		this.oilCityName = oilCityName;
	}

	public String getOilAddress() {
		return oilAddress;
	}

	public void setOilAddress(String oilAddress) {
		this.oilAddress = oilAddress;
	}

	public String getOilLat() {
		return oilLat;
	}

	public void setOilLat(String oilLat) {
		this.oilLat = oilLat;
	}

	public String getOilLng() {
		return oilLng;
	}

	public void setOilLng(String oilLng) {
		this.oilLng = oilLng;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
