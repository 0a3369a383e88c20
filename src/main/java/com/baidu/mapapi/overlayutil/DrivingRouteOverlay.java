/*
 * Turns one driving route into marker options for OverlayManager. It makes a marker at the
 * entrance of each step, with the step's index in the marker's extras, then start and end markers
 * drawn above them. setData must come before addToMap, because getOverlayOptions reads the stored
 * route and gives null, adding nothing, while none is set. Marker clicks are consumed only for
 * markers this overlay added.
 */
package com.baidu.mapapi.overlayutil;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.solretia.tma.gtx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线覆盖物：setData(路线) 后，addToMap() 加上各节点（extraInfo 中 index 为步骤序号）、起点与终点的 Marker。
 */
public class DrivingRouteOverlay extends OverlayManager {

    /**
     * The route read by getOverlayOptions, null until setData is called; replacing it does not
     * touch markers already on the map.
     */
    private DrivingRouteLine mRouteLine = null;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * 设置路线数据
     */
    public void setData(DrivingRouteLine routeLine) {
        this.mRouteLine = routeLine;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        // Null tells addToMap to add nothing.
        if (mRouteLine == null) {
            return null;
        }
        List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
        // 节点
        List<DrivingRouteLine.DrivingStep> steps = mRouteLine.getAllStep();
        if (steps != null) {
            for (int i = 0; i < steps.size(); i++) {
                RouteNode entrance = steps.get(i).getEntrace();
                // Steps without an entrance location are skipped, but i still advances, so the
                // index in the bundle stays the step's position in getAllStep(): with steps 0 to 2
                // where step 1 has no entrance, the markers carry index 0 and 2.
                if (entrance == null || entrance.getLocation() == null) {
                    continue;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("index", i);
                // zIndex 10 keeps step markers below the start and end markers at 20.
                overlayList.add(new MarkerOptions()
                        .position(entrance.getLocation())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding))
                        .zIndex(10)
                        .extraInfo(bundle));
            }
        }
        // 起点
        RouteNode starting = mRouteLine.getStarting();
        if (starting != null && starting.getLocation() != null) {
            overlayList.add(new MarkerOptions()
                    .position(starting.getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_st))
                    .zIndex(20));
        }
        // 终点
        RouteNode terminal = mRouteLine.getTerminal();
        if (terminal != null && terminal.getLocation() != null) {
            overlayList.add(new MarkerOptions()
                    .position(terminal.getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en))
                    .zIndex(20));
        }
        return overlayList;
    }

    /**
     * 本路线的 Marker 被点击时消费该事件，其余交给地图
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // mOverlayList holds what addToMap added, so this is true only for this manager's markers;
        // false lets the map handle any other marker.
        return mOverlayList.contains(marker);
    }
}
