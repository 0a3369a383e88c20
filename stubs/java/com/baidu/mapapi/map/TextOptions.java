// Stand-in for the Baidu map SDK's TextOptions: describes a Text label (text and position are required).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {

    private String text;
    private LatLng position;
    private int bgColor;
    private int fontSize = 12;
    private int fontColor = 0xFF000000;
    private int zIndex;

    public TextOptions() {
    }

    public TextOptions bgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (text == null || text.length() == 0) {
            throw new IllegalStateException("when you add a text overlay, you must provide text");
        }
        if (position == null) {
            throw new IllegalStateException("when you add a text overlay, you must set the position");
        }
        // Background colour, font size and font colour are dropped here, unlike the SDK, whose
        // Text keeps them and draws with them.
        return new Text(text, position, zIndex);
    }
}
