// Stand-in for the Baidu search SDK's PoiNearbySearchOption: keyword, centre, radius (m), page size and page number.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

/**
 * Only five settings exist here; the SDK's class also offers others, such as a sort type and a
 * scope.
 */
public class PoiNearbySearchOption {

    String keyword;
    LatLng location;
    int radius = 1000;
    int pageCapacity = 10;
    int pageNum = 0;

    public PoiNearbySearchOption() {
    }

    public PoiNearbySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public PoiNearbySearchOption location(LatLng location) {
        this.location = location;
        return this;
    }

    public PoiNearbySearchOption radius(int radius) {
        this.radius = radius;
        return this;
    }

    public PoiNearbySearchOption pageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
        return this;
    }

    public PoiNearbySearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }
}
