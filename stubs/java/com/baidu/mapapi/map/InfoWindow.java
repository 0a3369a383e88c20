// Stand-in for the Baidu map SDK's InfoWindow: a bubble over a point of the map, made of an image (with a click
// listener) or of a View. BaiduMap.showInfoWindow puts its view into the MapView.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    private final BitmapDescriptor bitmapDescriptor;
    private final View view;
    private final LatLng position;
    private final int yOffset;
    private final OnInfoWindowClickListener listener;

    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
                      OnInfoWindowClickListener listener) {
        this.bitmapDescriptor = bitmapDescriptor;
        this.view = null;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = listener;
    }

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.bitmapDescriptor = null;
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = null;
    }

    /** The window's view: the one given, or the view its image was made from. */
    public View getView() {
        if (view != null) {
            return view;
        }
        return bitmapDescriptor != null ? bitmapDescriptor.getView() : null;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Test hook: a tap on the window (calls its click listener, if any). */
    public void performClick() {
        if (listener != null) {
            listener.onInfoWindowClick();
        }
    }
}
