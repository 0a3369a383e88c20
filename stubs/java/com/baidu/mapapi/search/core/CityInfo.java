// Stand-in for the Baidu search SDK's CityInfo: a city where a POI search found results (with their count).
package com.baidu.mapapi.search.core;

public class CityInfo {

    public String city;
    public int num;

    public CityInfo() {
    }
}
