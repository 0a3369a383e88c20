/*
 * Plans a driving route between two places passed in the intent and lets the user step through its
 * turns. onCreate builds the start and end PlanNodes and calls drivingSearch. The result arrives
 * in onGetDrivingRouteResult, which stores the first route in route, draws it and reveals the
 * previous and next buttons. nodeClick then moves nodeIndex through the route's steps, centering
 * the map on each one and showing its instruction in a popup; tapping the map hides the popup.
 * Lifecycle calls are forwarded to the MapView, and the search is destroyed along with the
 * activity.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

public class BaiduMapActivity extends BaseActivity implements BaiduMap.OnMapClickListener,
        OnGetRoutePlanResultListener {

    // UI相关
    private Button mBtnPre = null; // 上一个节点
    private Button mBtnNext = null; // 下一个节点
    /**
     * -1 means no step has been chosen yet; it is reset to -1 whenever a new route arrives.
     */
    private int nodeIndex = -1; // 节点索引,供浏览节点时使用
    private TextView popupText = null; // 泡泡view

    // 地图相关
    private RouteLine<DrivingRouteLine.DrivingStep> route = null;
    private OverlayManager routeOverlay = null;
    private MapView mMapView = null;
    private BaiduMap mBaidumap = null;
    private RoutePlanSearch mSearch = null;  // 搜索模块

    /**
     * Both must be set, or drivingSearch sends nothing.
     */
    private PlanNode stNode;
    private PlanNode enNode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_map);
        mBtnPre = (Button) findViewById(R.id.pre);
        mBtnNext = (Button) findViewById(R.id.next);

        View.OnClickListener nodeClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                nodeClick(v);
            }
        };
        mBtnPre.setOnClickListener(nodeClickListener);
        mBtnNext.setOnClickListener(nodeClickListener);
        mBtnPre.setVisibility(View.INVISIBLE);
        mBtnNext.setVisibility(View.INVISIBLE);
        mMapView = (MapView) findViewById(R.id.baidu_map_View);
        mBaidumap = mMapView.getMap();
        mBaidumap.setOnMapClickListener(this);
        // 创建一个检索对象
        mSearch = RoutePlanSearch.newInstance();
        // Results of this search are delivered to this activity's OnGetRoutePlanResultListener
        // methods.
        mSearch.setOnGetRoutePlanResultListener(this);

        mBaidumap.clear();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            // getDouble yields 0.0 for a missing key, so the condition below checks containsKey
            // rather than these values.
            Double nowLng = bundle.getDouble("nowLng");
            Double nowLat = bundle.getDouble("nowLat");
            String start = bundle.getString("start");
            String end = bundle.getString("end");
            // Current coordinates plus a destination name take priority. Otherwise both places
            // must be non-empty names, and each is looked up with the city set to "中国". If neither
            // case applies, no search runs and the buttons stay hidden.
            if (bundle.containsKey("nowLng") && end != null && bundle.containsKey("nowLat")) {
                stNode = PlanNode.withLocation(new LatLng(nowLat, nowLng));
                enNode = PlanNode.withCityNameAndPlaceName("中国", end);
                drivingSearch();
            } else if (start != null && end != null && !start.equals("") && !end.equals("")) {
                stNode = PlanNode.withCityNameAndPlaceName("中国", start);
                enNode = PlanNode.withCityNameAndPlaceName("中国", end);
                drivingSearch();
            }

        }


    }


    /**
     * 发起驾车路线规划搜索
     */
    private void drivingSearch() {
        if (stNode == null || enNode == null) {
            return;
        }
        mSearch.drivingSearch((new DrivingRoutePlanOption())
                .from(stNode).to(enNode));
    }

    /**
     * 节点浏览
     */
    public void nodeClick(View v) {

        if (route == null || route.getAllStep() == null) {
            return;
        }
        // Example with three steps: next moves -1 to 0, 1, 2 and stops at 2. Pre moves back down
        // and stops at 0, and does nothing before the first next.
        if (nodeIndex == -1 && v.getId() == R.id.pre) {
            return;
        }
        // 设置节点索引
        if (v.getId() == R.id.next) {
            if (nodeIndex < route.getAllStep().size() - 1) {
                nodeIndex++;
            } else {
                return;
            }
        } else if (v.getId() == R.id.pre) {
            if (nodeIndex > 0) {
                nodeIndex--;
            } else {
                return;
            }
        }
        // 获取节结果信息
        LatLng nodeLocation = null;
        String nodeTitle = null;
        Object step = route.getAllStep().get(nodeIndex);
        // Uses the step's entrance point as the map center and its instruction text as the popup
        // label. A step missing either one is skipped without moving the map.
        nodeLocation = ((DrivingRouteLine.DrivingStep)step).getEntrace().getLocation();
        nodeTitle = ((DrivingRouteLine.DrivingStep)step).getInstructions();

        if (nodeLocation == null || nodeTitle == null) {
            return;
        }
        // 移动节点至中心
        mBaidumap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));
        // show popup
        popupText = new TextView(BaiduMapActivity.this);
        popupText.setBackgroundResource(R.drawable.baidu_map_popup);
        popupText.setTextColor(Color.BLACK);
        popupText.setText(nodeTitle);
        popupText.setPadding(10,10,10,10);
        mBaidumap.showInfoWindow(new InfoWindow(popupText, nodeLocation, 0));

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {

        // && binds tighter than ||, so this branch fails when result is null or when the error is
        // neither NO_ERROR nor AMBIGUOUS_ROURE_ADDR.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR && result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            Toast.makeText(BaiduMapActivity.this, "路径规划失败。", Toast.LENGTH_SHORT).show();
            return;
        }
        // An ambiguous address gets no message and leaves any earlier route on the map.
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
            // 地址有歧义
            return;
        }

        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            nodeIndex = -1;
            mBtnPre.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.VISIBLE);
            // Only the first returned route line is used, both for stepping and for drawing.
            route = result.getRouteLines().get(0);
            DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaidumap);
            routeOverlay = overlay;
            // The overlay also receives marker taps on the map.
            mBaidumap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
            // zoomToSpan fits the whole route first. These two animations then recenter on the
            // first step's entrance and set zoom level 11, so the final view shows the start
            // rather than the full route.
            mBaidumap.animateMapStatus(MapStatusUpdateFactory.newLatLng(route.getAllStep().get(0).getEntrace().getLocation()));
            mBaidumap.animateMapStatus(MapStatusUpdateFactory.zoomTo(11));
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {

    }


    @Override
    public void onMapClick(LatLng point) {
        mBaidumap.hideInfoWindow();
    }

    @Override
    protected void onPause() {
        // The MapView is paused and resumed together with the activity.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mSearch.destroy();
        mMapView.onDestroy();
        super.onDestroy();
    }
}
