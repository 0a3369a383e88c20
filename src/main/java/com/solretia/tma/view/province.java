/*
 * Serializable province with id, name and a city list that is created on first use.
 */
package com.solretia.tma.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 省份，带其下城市列表
 */
public class province implements Serializable {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * May stay null until getCity or setCity is called.
	 */
	private List<City> city;

	/**
	 * @return 城市列表，未设置时为空列表
	 */
	public List<City> getCity() {
		// The first call stores a new empty list, so callers can add to the result directly.
		// setCity(null) brings back that lazy case, and setCity keeps the list it is given rather
		// than a copy.
		if (city == null) {
			city = new ArrayList<City>();
		}
		return city;
	}

	public void setCity(List<City> city) {
		this.city = city;
	}
}
