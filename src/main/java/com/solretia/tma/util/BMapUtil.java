/*
 * Adapts Baidu LatLng points to DistanceUtil.distance, passing longitude before latitude as it
 * expects.
 */
package com.solretia.tma.util;

import com.baidu.mapapi.model.LatLng;

//地图相关计算
public class BMapUtil {

	/**
	 * 两点间的球面距离
	 *
	 * @return 米；任一点为 null 时为 0
	 */
	public static double getDistance(LatLng p1, LatLng p2) {
		if (p1 == null || p2 == null) {
			return 0;
		}
		return DistanceUtil.distance(p1.longitude, p1.latitude, p2.longitude, p2.latitude);
	}
}
