/*
 * Serializable id and name pair for one category tab; the id is kept as text.
 */
package com.solretia.tma.view;

import java.io.Serializable;

/**
 * 货源分类菜单项
 */
public class TabMenu implements Serializable {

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
}
