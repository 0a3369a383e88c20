/*
 * Holds a text address plus the longitude and latitude inherited from PositionPair; parse builds
 * one from stored address text, and getBaiduLatLng turns its coordinates into a map point.
 */
package com.solretia.tma.view;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.mapapi.model.LatLng;

/**
 * 地址：文字地址加经纬度。运单里的地址以 JSON 文本 {"address":…,"lng":…,"lat":…} 保存
 */
public class AddressJSON extends PositionPair {

	private String address;

	public AddressJSON() {
	}

	/**
	 * 由运单中的地址文本得到地址，从不返回 null：
	 * JSON 文本取其 address、lng、lat；不是 JSON 的文本整体作为文字地址；null 得到空地址。
	 */
	public static AddressJSON parse(String text) {
		AddressJSON aj = null;
		if (text != null) {
			String t = text.trim();
			// Only trimmed text that starts with "{" is tried as JSON; plain text such as "Dock 3"
			// goes straight to the text-address fallback.
			if (t.startsWith("{")) {
				try {
					aj = JSON.parseObject(t, AddressJSON.class);
				} catch (Exception e) {
					aj = null;
				}
			}
			// When parsing fails, the original untrimmed text becomes the address and the
			// coordinates stay null.
			if (aj == null) {
				aj = new AddressJSON();
				aj.setAddress(text);
			}
		}
		// Null input yields an empty object with every field null.
		return aj == null ? new AddressJSON() : aj;
	}

	/**
	 * 设置经纬度(取自 p；p 为 null 时清除)
	 */
	public void setLngLat(PositionPair p) {
		setLng(p == null ? null : p.getLng());
		setLat(p == null ? null : p.getLat());
	}

	/**
	 * @return 百度地图坐标，没有经纬度时为 null
	 */
	@JSONField(serialize = false)
	public LatLng getBaiduLatLng() {
		// The annotation keeps this getter out of serialized JSON; without valid coordinates it
		// returns null instead of a point at 0,0.
		if (!hasValidLngLat()) {
			return null;
		}
		// LatLng takes latitude first, the reverse of the lng/lat order stored in the JSON text.
		return new LatLng(getLat().doubleValue(), getLng().doubleValue());
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
