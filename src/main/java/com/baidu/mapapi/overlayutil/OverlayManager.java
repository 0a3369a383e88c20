/*
 * Base for a group of map overlays. addToMap asks the subclass for options, adds each non-null one
 * to the map and keeps the returned overlays in mOverlayList, which subclass click handling and
 * zoomToSpan then read. zoomToSpan takes the bounding box of the kept markers, centres on it and
 * picks a zoom so the larger side, plus a 20% margin, fits; it has effect only after addToMap.
 * Nothing here removes overlays, so each addToMap call adds to the list.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 覆盖物管理：把子类给出的一组覆盖物加到地图上（addToMap），并把地图缩放到能看全其中的 Marker（zoomToSpan）。
 * 子类实现 getOverlayOptions() 与 onMarkerClick(Marker)，可直接设为地图的 Marker 点击监听。
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

    /** 缩放级别 18 时一个像素约一米，级别每减一，比例减半；按约 1000 像素宽的地图计算。 */
    private static final float MAX_SPAN_ZOOM = 18f;
    /**
     * Floor for the computed zoom, so very wide spans stop zooming out here.
     */
    private static final float MIN_SPAN_ZOOM = 3f;

    /**
     * With a null map, addToMap and zoomToSpan return without doing anything.
     */
    BaiduMap mBaiduMap = null;
    /** 本管理器加到地图上的覆盖物 */
    List<Overlay> mOverlayList = new ArrayList<Overlay>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /**
     * 要加到地图上的覆盖物，可为 null（此时不加）
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * 把覆盖物加到地图上
     */
    public final void addToMap() {
        if (mBaiduMap == null) {
            return;
        }
        List<OverlayOptions> options = getOverlayOptions();
        if (options == null) {
            return;
        }
        for (OverlayOptions option : options) {
            if (option != null) {
                // Each added overlay is kept so later clicks and zoomToSpan can find it; null
                // entries in the list are skipped.
                mOverlayList.add(mBaiduMap.addOverlay(option));
            }
        }
    }

    /**
     * 缩放地图，使所有 Marker 都在视野内
     */
    public void zoomToSpan() {
        if (mBaiduMap == null) {
            return;
        }
        // Bounds start inverted so the first marker sets all four; found covers the case of no
        // markers, where they would stay inverted.
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        boolean found = false;
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Marker) {
                LatLng p = ((Marker) overlay).getPosition();
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLng = Math.min(minLng, p.longitude);
                maxLng = Math.max(maxLng, p.longitude);
                found = true;
            }
        }
        if (!found) {
            return;
        }
        LatLng center = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
        // About 111320 metres per degree of latitude; a degree of longitude is shorter by the
        // cosine of the latitude.
        double spanNorth = (maxLat - minLat) * 111320.0;
        double spanEast = (maxLng - minLng) * 111320.0 * Math.cos(Math.toRadians(center.latitude));
        double span = Math.max(spanNorth, spanEast) * 1.2;
        float zoom = MAX_SPAN_ZOOM;
        if (span > 1000) {
            // One zoom level less per doubling of the span beyond 1000 m: a span of 8000 m after
            // the margin gives log2(8) = 3, so zoom 15; spans up to 1000 m keep 18.
            zoom = (float) (MAX_SPAN_ZOOM - Math.log(span / 1000.0) / Math.log(2));
            zoom = Math.max(MIN_SPAN_ZOOM, zoom);
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(center).zoom(zoom).build()));
    }
}
