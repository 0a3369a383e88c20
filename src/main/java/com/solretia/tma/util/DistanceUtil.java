/*
 * Computes great-circle distance in meters with the haversine formula on a sphere of radius 6 371
 * 000 m; both methods take longitude before latitude.
 */
package com.solretia.tma.util;

//经纬度距离计算
public class DistanceUtil {

	// 地球平均半径(米)
	private static final double EARTH_RADIUS = 6371000.0;

	/**
	 * 两点间的距离
	 *
	 * @return 米
	 */
	public double GetShortDistance(double lon1, double lat1, double lon2, double lat2) {
		return distance(lon1, lat1, lon2, lat2);
	}

	/**
	 * 两点间的大圆距离(半正矢公式)
	 *
	 * @return 米
	 */
	static double distance(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Clamping sqrt(h) at 1 keeps asin defined when rounding pushes it slightly above; one
		// degree of latitude gives 2·R·asin(sin 0.5°) ≈ 111 195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}
}
