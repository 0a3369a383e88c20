// Stand-in for the Baidu map SDK's MapView: a real layout View (a FrameLayout) that owns one BaiduMap. Nothing is drawn
// from map tiles here; an InfoWindow that is shown is added as a child view, so it can be seen and found.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map;
    private boolean zoomControlsShown = true;
    private boolean paused = false;
    private boolean destroyed = false;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(0xFFEDEAE2);
        }
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void onDestroy() {
        destroyed = true;
        map.hideInfoWindow();
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }
}
