/*
 * Holds a goods category id and name, with toString giving the name so a dropdown can show the
 * object directly.
 */
package com.solretia.tma.view;

import java.io.Serializable;

/**
 * 货物分类：下拉框直接显示分类名称
 */
public class Catalog implements Serializable {

	private Integer id;
	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Returns empty text for a null name, so an unnamed entry shows as a blank row instead of
		// "null".
		return name == null ? "" : name;
	}
}
