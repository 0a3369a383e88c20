// Stand-in for the Baidu map SDK's Text: a text label at a point of the map (made from TextOptions).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Text extends Overlay {

    private final String text;
    private final LatLng position;

    Text(String text, LatLng position, int zIndex) {
        super(zIndex, null);
        this.text = text;
        this.position = position;
    }

    public String getText() {
        return text;
    }

    public LatLng getPosition() {
        return position;
    }
}
