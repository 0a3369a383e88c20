/*
 * Holds a single recorded position with its time.
 */
package com.solretia.tma.view;

import java.io.Serializable;
import java.util.Date;

/**
 * 司机位置记录
 */
public class LocationView implements Serializable {

	/**
	 * Primitive doubles default to 0.0, so an unset coordinate reads as 0 instead of null.
	 */
	private double latitude;
	private double longitude;
	private Date time;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
