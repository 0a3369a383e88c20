/*
 * Builds the JSON text of a request-parameter map after tidying the map in place.
 */
package com.solretia.tma.util;

import com.alibaba.fastjson.JSON;

import java.util.Iterator;
import java.util.Map;

public class ConfigUtil {

	/**
	 * 请求数据 postdata：参数表的 JSON 文本
	 */
	public static String gainPostdata(Map map) {
		return JSON.toJSONString(escapeMap(map));
	}

	/**
	 * 整理参数表（就地修改并返回）：去掉空值，字符串去首尾空白；重复调用结果不变
	 */
	public static Map escapeMap(Map map) {
		if (map == null) {
			return null;
		}
		// Removing through the iterator avoids a ConcurrentModificationException; for example {a="
		// x ", b=null, c=5} becomes {a="x", c=5}.
		Iterator<Map.Entry> i = map.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = i.next();
			if (entry.getValue() == null) {
				i.remove();
			} else if (entry.getValue() instanceof String) {
				entry.setValue(((String) entry.getValue()).trim());
			}
		}
		return map;
	}
}
