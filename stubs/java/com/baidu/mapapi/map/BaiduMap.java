// Stand-in for the Baidu map SDK's BaiduMap: the map of a MapView. It keeps its overlays (Markers, Texts) in a list,
// its listeners, the shown InfoWindow, the map status (centre, zoom) and the "my location" data as state, so that tests
// can inspect them (getOverlays, getMarkers, getInfoWindow, getMapStatus, getLocationData) and tap them
// (performMarkerClick, performMapClick). Overlays may be added from any thread (the app's Timers do).
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private volatile OnMapClickListener onMapClickListener;
    private volatile OnMarkerClickListener onMarkerClickListener;
    private volatile InfoWindow infoWindow;
    private View infoView;
    /** Default view of a new map: Beijing, zoom 12. */
    private volatile MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private volatile boolean myLocationEnabled = false;
    private volatile MyLocationData myLocationData;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    /** Adds the overlay those options describe: a Marker for MarkerOptions, a Text for TextOptions. */
    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public void showInfoWindow(InfoWindow window) {
        if (window == null) {
            return;
        }
        this.infoWindow = window;
        final View view = window.getView();
        onMainThread(new Runnable() {
            @Override
            public void run() {
                detachInfoView();
                if (view != null && view.getParent() == null && mapView != null) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER);
                    mapView.addView(view, params);
                    infoView = view;
                }
            }
        });
    }

    public void hideInfoWindow() {
        this.infoWindow = null;
        onMainThread(new Runnable() {
            @Override
            public void run() {
                detachInfoView();
            }
        });
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update != null) {
            mapStatus = update.applyTo(mapStatus);
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }

    // ---- state, for tests and the app's zoom control ----

    /** The current centre and zoom. */
    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** Test hook: every overlay on the map, in the order added. */
    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    /** Test hook: the markers on the map, in the order added. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /** Test hook: the info window shown, null when none. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    /** Test hook. */
    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The last "my location" data set, null before. */
    public MyLocationData getLocationData() {
        return myLocationData;
    }

    /** Test hook: a tap on that marker, as the map hands it to its marker-click listener. */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener listener = onMarkerClickListener;
        if (listener == null || marker == null || !overlays.contains(marker)) {
            return false;
        }
        return listener.onMarkerClick(marker);
    }

    /** Test hook: a tap on the map at that point. */
    public void performMapClick(LatLng point) {
        OnMapClickListener listener = onMapClickListener;
        if (listener != null) {
            listener.onMapClick(point);
        }
    }

    private void detachInfoView() {
        if (infoView != null && mapView != null) {
            mapView.removeView(infoView);
        }
        infoView = null;
    }

    private static void onMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
