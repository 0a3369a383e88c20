/*
 * Serializable bean for one saved route, given by start and end province and city.
 */
package com.solretia.tma.view;

import java.io.Serializable;

/**
 * 常用路线
 */
public class Routes implements Serializable {

	/**
	 * Boxed, so null until an id is set; unboxing it then throws NullPointerException.
	 */
	private Integer routeId;
	/**
	 * Plain text; nothing checks that a city belongs to the province stored beside it.
	 */
	private String startProvince;
	private String startCity;
	private String endProvince;
	private String endCity;

	public Integer getRouteId() {
		return routeId;
	}

	public void setRouteId(Integer routeId) {
		this.routeId = routeId;
	}

	public String getStartProvince() {
		return startProvince;
	}

	public void setStartProvince(String startProvince) {
		this.startProvince = startProvince;
	}

	public String getStartCity() {
		return startCity;
	}

	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}

	public String getEndProvince() {
		return endProvince;
	}

	public void setEndProvince(String endProvince) {
		this.endProvince = endProvince;
	}

	public String getEndCity() {
		return endCity;
	}

	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}
}
