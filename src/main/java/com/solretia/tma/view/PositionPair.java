/*
 * Holds an optional longitude/latitude pair and measures the approximate ground distance between
 * two such points in kilometres. The pair-based distance method checks that both points are
 * complete, then hands off to the numeric method.
 */
package com.solretia.tma.view;

import java.io.Serializable;

public class PositionPair implements Serializable {

  public boolean hasValidLngLat(){
    return null != lng && null != lat;
  }

  public boolean hasInvalidLngLat(){
    return !hasValidLngLat();
  }

  private Double lng;

  private Double lat;

  public PositionPair() {
  }

  public PositionPair(Double lng, Double lat) {
    this.lng = lng;
    this.lat = lat;
  }

  /**
   * @return the lng
   */
  public Double getLng() {
    return lng;
  }

  /**
   * @param lng the lng to set
   */
  public void setLng(Double lng) {
    this.lng = lng;
  }

  /**
   * @return the lat
   */
  public Double getLat() {
    return lat;
  }

  /**
   * @param lat the lat to set
   */
  public void setLat(Double lat) {
    this.lat = lat;
  }

  /**
   * Needs both of this object's coordinates to be set, since they are unboxed here.
   */
  public double getDistance(double lng2, double lat2) {
    final double PI = 3.14159265; //圆周率
    final double EARTH_RADIUS = 6371229; //地球半径
    // Flat-earth approximation: degree differences are turned into metres along the arc, with the
    // longitude step shrunk by the cosine of the mean latitude. For example, a 1° latitude step at
    // equal longitude gives y ≈ 111,199 m.
    double x = (lng2 - this.lng) * PI * EARTH_RADIUS
        * Math.cos(((this.lat + lat2) / 2) * PI / 180) / 180;
    double y = (lat2 - this.lat) * PI * EARTH_RADIUS / 180;
    double distance = Math.hypot(x, y);
    // Converts metres to kilometres, so that 1° of latitude returns about 111.2.
    return distance / 1000;
  }

  public Double getDistance(PositionPair p) {
    if(p == null){
      return null;
    }
    Double lng2 = p.getLng();
    Double lat2 = p.getLat();
    // Returns null rather than a distance when any of the four coordinates is missing.
    if(p != null && lat2 != null && lng2 != null){
      if(this.lat != null && this.lng != null){
        return getDistance(lng2.doubleValue(), lat2.doubleValue());
      }
    }
    return null;
  }
}
