// Stand-in for the Baidu map SDK's Marker: an icon at a point of the map.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private volatile LatLng position;
    private volatile BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon, int zIndex, Bundle extraInfo) {
        super(zIndex, extraInfo);
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("marker's position can not be null");
        }
        // Only stores the point. The SDK also moves the drawn marker, but nothing is drawn in this
        // stub.
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        if (icon == null) {
            throw new IllegalArgumentException("marker's icon can not be null");
        }
        this.icon = icon;
    }
}
