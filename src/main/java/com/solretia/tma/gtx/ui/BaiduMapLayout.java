/*
 * Shows a driving route on a Baidu map view and overlays a driver's recorded positions on it. The
 * constructor stores each end either as coordinates or as address text; createView inflates the
 * layout, then either posts a route-planning message or starts geocoding, and requests the
 * driver's position history. Geocoding callbacks fill in coordinates and post ROUTE_PLAN, and
 * drivingSearch proceeds only once both ends have coordinates, so the two lookups meet there. Map
 * drawing, hint changes and marker work pass through mHandler messages, handled in the order
 * posted. A successful route draws an overlay and lets the previous/next buttons step through its
 * instructions.
 */
package com.solretia.tma.gtx.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.solretia.tma.gtx.R;
import com.solretia.tma.util.DateTimeUtil;
import com.solretia.tma.util.DewellHttpResponseHandler;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.util.RestClient;
import com.solretia.tma.util.StringUtils;
import com.solretia.tma.view.LocationView;
import com.solretia.tma.view.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as map click, marker click and route result listener for the map bound in createView.
 */
@SuppressLint("InflateParams")
public class BaiduMapLayout implements BaiduMap.OnMapClickListener,
        OnGetRoutePlanResultListener, BaiduMap.OnMarkerClickListener {

    /**
     * Route kinds passed as routeType; a nonzero kind adds a terminal label after routing, picking
     * TERMINAL_NAME_ARR[routeType - 1], so these three map to indexes 0, 1 and 2.
     */
    public static final int GET_ORDER_ROUTE = 1;
    public static final int GET_GOODS_ROUTE = 2;
    public static final int SEND_GOODS_ROUTE = 3;

    /**
     * Message codes for mHandler; the values only need to differ from each other.
     */
    private static final int ADD_MARKERS = 12521;
    private static final int ROUTE_PLAN = 12321;
    private static final int START_GEO = 12856;
    private static final int END_GEO = 12953;
    private static final int CLEAR_MAP = 12211;
    private static final int SET_HINT = 13021;

    /**
     * Indexes into iconArr.
     */
    private static final int GREEN_ICON = 0;
    private static final int START_ICON = 1;
    private static final int END_ICON = 2;

    /**
     * Shared by all instances and loaded once when the class initializes.
     */
    private static BitmapDescriptor[] iconArr = new BitmapDescriptor[3];

    static {
        iconArr[GREEN_ICON] = BitmapDescriptorFactory.fromResource(R.drawable.current_order_loc_icon);
        iconArr[START_ICON] = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
        iconArr[END_ICON] = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
    }

    /**
     * Terminal labels used by setNodeText, in the same order as the route kind constants above.
     */
    private static String[] TERMINAL_NAME_ARR = {"取单地", "装货地", "目的地"};

    private Button mBtnPre = null;// 上一个节点
    private Button mBtnNext = null;// 下一个节点
    /**
     * Reset to -1 for every successful route, so the first next press shows step 0.
     */
    private int nodeIndex = -1;// 节点索引,供浏览节点时使用
    private TextView popupText = null;
    /**
     * Route line drawn by the last successful search; nodeClick reads its steps.
     */
    private RouteLine<DrivingRouteLine.DrivingStep> route = null;

    public MapView mMapView = null;
    private BaiduMap mBaidumap = null;
    private RoutePlanSearch mSearch = null;

    private RelativeLayout dtLayout;

    private TextView dtTextView;

    /**
     * Set once a route is drawn; clearBaidMap wipes the map only while it is set.
     */
    private boolean isRouted = false;
    /**
     * Set before the first position request and never cleared, so addMakers sends at most one
     * request per instance.
     */
    private boolean driverPosIsGetted = false;
    /**
     * Keep geoStartEnd from posting another lookup for an end while that end's geocoder is
     * running.
     */
    private boolean isDoingStartGeo = false;
    private boolean isDoingEndGeo = false;
    private int routeType = 0;

    /**
     * Single marker for the driver's current place; moved in place on updates and dropped when the
     * map is cleared, so the next update adds a fresh one.
     */
    private Marker driverMaker;

    /**
     * Whether initExtraView has already inflated the time label.
     */
    private boolean isReady = false;

    //---同地址间隔执行时间---
    private long lastRouteTime = 0;

    /**
     * Plan nodes for the route search; drivingSearch rebuilds both from startLoc and endLoc before
     * searching.
     */
    private PlanNode stNode;
    private PlanNode enNode;

    /**
     * Positions from the last driver_position.list response, read by doAddMarkers when ADD_MARKERS
     * is handled.
     */
    private List<LocationView> lvList;
    private Activity pActivity;
    /**
     * The constructor and routePlan keep either the coordinates or the address text of the start,
     * not both; a successful geocode later fills startLoc while the text stays, and driverPosUpd
     * replaces startLoc.
     */
    private LatLng startLoc;
    private String startLocStr;

    /**
     * Same pairing as the start fields; doEndGeo fills endLoc from endLocStr.
     */
    private LatLng endLoc;
    private String endLocStr;

    /**
     * Id of the driver whose positions were requested; conDriverId is the constructor's id, which
     * createView passes to addMakers.
     */
    private Integer driverId;
    private Integer conDriverId;
    private String driverName;

    private LayoutInflater inflater;

    //---提示框---
    private RelativeLayout baiduMapHintLayout;
    /**
     * Hint widgets driven by setHint; null until createView binds them.
     */
    private ProgressBar bdMapProgressBar;
    private TextView mapHintTextView;

    /**
     * Only stores state; nothing touches the map until createView. Address text is dropped
     * whenever coordinates for the same end are given, and a null routeType becomes 0, meaning no
     * terminal label.
     */
    public BaiduMapLayout(Activity pActivity,
                          LatLng startLoc,
                          LatLng endLoc,
                          String startLocStr,
                          String endLocStr,
                          Integer conDriverId,
                          String driverName,
                          Integer routeType) {
        this.pActivity = pActivity;
        inflater = LayoutInflater.from(this.pActivity);
        this.startLoc = startLoc != null ? startLoc : null;
        this.startLocStr = startLoc == null ? startLocStr : null;

        this.endLoc = endLoc != null ? endLoc : null;
        this.endLocStr = endLoc == null ? endLocStr : null;

        this.conDriverId = conDriverId;

        this.driverName = driverName;

        this.routeType = routeType != null ? routeType : 0;
    }

    /**
     * Binds the map and widgets that the handler cases and search callbacks use, then starts
     * routing or geocoding from whatever the constructor stored.
     */
    public View createView(ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_baidu_map, container, false);

        mMapView = (MapView) view.findViewById(R.id.baidu_map_View);

        mBaidumap = mMapView.getMap();

        mBaidumap.setOnMapClickListener(this);
        mBaidumap.setOnMarkerClickListener(this);

        mBtnPre = (Button) view.findViewById(R.id.pre);
        mBtnNext = (Button) view.findViewById(R.id.next);

        mapHintTextView = (TextView) view.findViewById(R.id.baidu_map_hint);
        baiduMapHintLayout = (RelativeLayout) view.findViewById(R.id.baidu_map_hint_layout);
        bdMapProgressBar = (ProgressBar) view.findViewById(R.id.baidu_map_progress_bar);

        View.OnClickListener nodeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nodeClick(v);
            }
        };

        mBtnPre.setOnClickListener(nodeClickListener);
        mBtnNext.setOnClickListener(nodeClickListener);

        // The buttons stay hidden until a route arrives, since nodeClick needs its steps.
        mBtnPre.setVisibility(View.INVISIBLE);
        mBtnNext.setVisibility(View.INVISIBLE);

        // Scores what is known: start coordinates add 3 and end coordinates add 2, so 5 means both
        // ends are ready and routing can start at once.
        int loc = (startLoc != null ? 3 : 0) + (endLoc != null ? 2 : 0);
        //开始、结束地址都有， 查找路径
        if (loc == 5) {
            sendHandlerMsg(ROUTE_PLAN);
        } else {
            // Address text adds 3 for the start and 4 for the end. Since the constructor keeps
            // text only where coordinates are missing, totals are 5 (end coordinates plus start
            // text) or 7 (start coordinates or text plus end text) when both ends are known, and
            // at most 4 when an end is missing, which skips geocoding; 6 would need both forms for
            // one end.
            loc += (StringUtils.strIsNotBlank(startLocStr) ? 3 : 0) + (StringUtils.strIsNotBlank(endLocStr) ? 4 : 0);
            // 开始、结束位置地址至少有一个, 定位
            if (loc > 4 && loc != 6) {
                geoStartEnd();
            }
        }
        //同时获得司机轨迹点并显示
        addMakers(conDriverId);

        return view;
    }

    /**
     * Removes every overlay, driver marker included, but only after a route was drawn; clearing
     * isRouted makes a second call do nothing until the next route.
     */
    private void clearBaidMap() {
        if (isRouted && mBaidumap != null) {
            mBaidumap.clear();
            driverMaker = null;
            isRouted = false;
        }
    }

    /**
     * Inflates the driver time label once; later calls return at the isReady check.
     */
    private void initExtraView() {
        if (isReady) return;
        dtLayout = (RelativeLayout) inflater.inflate(R.layout.driver_loc_time, null);
        dtTextView = (TextView) dtLayout.findViewById(R.id.driver_loc_time_text_view);

        isReady = true;
    }

    /**
     * Only markers made by addMaker(LocationView) carry a locTime extra, so other markers show
     * nothing. Returning true in every case consumes the click.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle bundle = marker.getExtraInfo();
        if (bundle == null) {
            return true;
        }
        String locTime = bundle.getString("locTime");
        if (StringUtils.strIsBlank(locTime)) {
            return true;
        }

        // The popup shows the driver's name above the time, placed with a -20 y offset from the
        // marker; tapping it closes it.
        BitmapDescriptor describor = BitmapDescriptorFactory.fromView(getPopupTextView(locTime));
        InfoWindow window = new InfoWindow(describor,
                marker.getPosition(),
                -20,
                new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                        mBaidumap.hideInfoWindow();
                    }
                });
        mBaidumap.showInfoWindow(window);
        return true;
    }

    /**
     * Builds the white-on-location_tips text used for position popups, with extra bottom padding.
     */
    private TextView getPopupTextView(String locTime) {
        TextView text = new TextView(pActivity);
        text.setTextColor(Color.rgb(255, 255, 255));
        text.setBackgroundResource(R.drawable.location_tips);
        text.setPadding(30, 20, 30 ,50);
        text.setText(driverName + "\n" + locTime);
        return text;
    }


    /**
     * Public entry for re-routing. Each end is taken as coordinates if given, otherwise as address
     * text; blank text for an end without coordinates posts a failure hint and returns, after
     * routeType and, for the end case, the start fields were already updated.
     */
    public void routePlan(LatLng startLoc,
                          LatLng endLoc,
                          String startLocStr,
                          String endLocStr,
                          int routeType,
                          boolean isAddDriverLoc) {
        this.routeType = routeType;
        boolean isGeo = false;
        // Local flag, apart from the isRouted field, recording that at least one end came as
        // coordinates.
        boolean isRouted = false;

        if (startLoc != null) {
            this.startLoc = startLoc;
            this.startLocStr = null;
            stNode = PlanNode.withLocation(this.startLoc);
            isRouted = true;
        } else {
            if (StringUtils.strIsBlank(startLocStr)) {
                sendSetHintMsg("获取地址" + startLocStr + "定位失败。", -1);
                return;
            }
            this.startLoc = null;
            this.startLocStr = startLocStr;
            isGeo = true;
        }

        if (endLoc != null) {
            this.endLoc = endLoc;
            this.endLocStr = null;
            enNode = PlanNode.withLocation(this.endLoc);
            isRouted = true;
        } else {
            if (StringUtils.strIsBlank(endLocStr)) {
                sendSetHintMsg("获取地址" + endLocStr + "定位失败。", -1);
                return;
            }
            this.endLoc = null;
            this.endLocStr = endLocStr;
            isGeo = true;
        }

        // 开始、结束位置地址至少有一个, 定位
        if (isGeo) {
            // clearBaidMap acts only if a route is drawn; the new search is requested later from
            // the geocode callbacks through ROUTE_PLAN.
            clearBaidMap();
            geoStartEnd();
        }
        // *必须* startLoc， endLoc均有条件下才可执行后续代码
        // 所以在geoStartEnd中穿插RoutePlan消息发送
        if (isGeo == false && isRouted == true) {
            // Both ends are coordinates here, so search directly; drivingSearch may still skip it
            // within 10 seconds of the previous search.
            drivingSearch();
        }
        if (isAddDriverLoc) {
            // While the start is still being geocoded this.startLoc is null and addMaker returns
            // without drawing.
            addMaker(GREEN_ICON, this.startLoc, true);
        }
    }

    /**
     * Takes longitude first, while LatLng takes latitude first. Moves the driver marker and the
     * start used by the next search, without starting one.
     */
    public void driverPosUpd(double longitude, double latitude) {
        this.startLoc = new LatLng(latitude, longitude);
        this.stNode = PlanNode.withLocation(this.startLoc);
        addMaker(GREEN_ICON, this.startLoc,true);
    }

    /**
     * Posting rather than calling directly hands work from network and geocoder callbacks to the
     * handler, which runs the messages in the order sent.
     */
    private void sendHandlerMsg(int msgWhat) {
        Message msg = new Message();
        msg.what = msgWhat;
        mHandler.sendMessage(msg);
    }

    /**
     * Created during field initialization, before the constructor body; new Handler() binds to the
     * looper of the thread that builds this object, and handleMessage runs on it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CLEAR_MAP:
                    Log.i("BaiduMapLog", "handle Message: msg: " + msg + "clear map");
                    clearBaidMap();
                    break;
                case START_GEO:
                    doStartGeo();
                    break;
                case END_GEO:
                    doEndGeo();
                    break;
                case ADD_MARKERS:
                    Log.i("BaiduMapLog", "handle Message: msg: " + msg + "add markers");
                    doAddMarkers();
                    break;
                case ROUTE_PLAN:
                    Log.i("BaiduMapLog", "handle Message: msg: " + msg + "driving search");
                    drivingSearch();
                    break;
                // Hint text and status travel in the message's Bundle, filled by sendSetHintMsg.
                case SET_HINT:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        setHint(bundle);
                    }
                    break;
            }
        }
    };

    private void drivingSearch() {
        long thisRouteTime = System.currentTimeMillis();

        // lastRouteTime starts at 0, so the first search passes the time check. Example: a search
        // sent at t=50000 ms makes every request up to t=60000 return here, including a second
        // ROUTE_PLAN posted when both geocodes finish close together. Returning for a missing end
        // leaves lastRouteTime unchanged.
        if (startLoc == null || endLoc == null
                || (thisRouteTime - lastRouteTime) <= 10000) {
            return;
        }
        //显示提示信息
        sendSetHintMsg("规划路径...", 0);
        // The previous route is removed before drawing; the result arrives in
        // onGetDrivingRouteResult.
        clearBaidMap();

        Log.i("BaiduMapLog", "drivingSearch: start: valid");
        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        // A new search object is made on each call, with this instance as its listener.
        mSearch.setOnGetRoutePlanResultListener(this);

        stNode = PlanNode.withLocation(startLoc);
        enNode = PlanNode.withLocation(endLoc);
        mSearch.drivingSearch((new DrivingRoutePlanOption())
                .from(stNode)
                .to(enNode));

        // Recorded only once a search has actually been sent.
        lastRouteTime = thisRouteTime;
    }

    /**
     * 发起节点浏览请求
     */
    public void nodeClick(View view) {
        // Handles both buttons by id; nodeIndex stays within 0 to size-1, with -1 meaning nothing
        // shown yet. Example with 3 steps: next moves -1 to 0, 1, 2, and further next presses
        // return; pre from 0 returns, so step 0 can't be left backwards.
        if (route == null
                || route.getAllStep() == null) {
            return;
        }
        if (nodeIndex == -1 && view.getId() == R.id.pre) {
            return;
        }
        // 设置节点索引
        if (view.getId() == R.id.next){
            if (nodeIndex < route.getAllStep().size() - 1){
                nodeIndex ++;
            } else {
                return;
            }
        } else if (view.getId() == R.id.pre){
            if (nodeIndex > 0) {
                nodeIndex --;
            } else {
                return;
            }
        }
        // 获取节结果信息
        LatLng loc = route.getAllStep().get(nodeIndex).getEntrace().getLocation();
        String note = route.getAllStep().get(nodeIndex).getInstructions();
        if (loc == null || note == null) {
            return;
        }
        // Centers on the step's entrance and shows its instruction in a popup there, at most 400
        // pixels wide.
        mBaidumap.setMapStatus(MapStatusUpdateFactory.newLatLng(loc));
        popupText = new TextView(pActivity);
        popupText.setBackgroundResource(R.drawable.location_tips);
        popupText.setTextColor(Color.parseColor("#FFFFFF"));
        popupText.setText(note);
        popupText.setPadding(30, 20, 30 ,50);
        popupText.setMaxWidth(400);
        popupText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f));

        mBaidumap.showInfoWindow(new InfoWindow(popupText, loc, 0));
    }

    /**
     * Only driving searches are issued in this class, so transit and walking results are left
     * unhandled.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        //获取驾车线路规划结果
        Log.i("BaiduMapLog", "drivingSearchListener: start");
        // Ambiguous addresses get the same handling as other errors: a failure hint and plain
        // start/end markers instead of a route.
        if (drivingRouteResult == null ||
                drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR
                && drivingRouteResult.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            sendSetHintMsg("规划路径失败。", -1);
            showStartEndPoint();
        } else if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址岐义处理
            sendSetHintMsg("规划路径失败。", -1);
            showStartEndPoint();
        } else if(drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR){
            Log.i("BaiduMapLog", "drivingSearchListener: NO_ERROR");
            // A new route restarts browsing before the first step and makes the buttons usable.
            nodeIndex = -1;
            mBtnPre.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.VISIBLE);

            DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaidumap);
            // Registers this instance again as marker click listener after the overlay is created.
            mBaidumap.setOnMarkerClickListener(this);

            sendSetHintMsg("加载规划数据...", 0);
            List<DrivingRouteLine> routeLines = drivingRouteResult.getRouteLines();
            if (routeLines != null) {
                Log.i("BaiduMapLog", "drivingSearchListener: RouteLines: " + routeLines.size());
                // Only the first non-null route line is drawn, zoomed to and kept for browsing;
                // the loop breaks after it.
                for (DrivingRouteLine routeLine : routeLines) {
                    if (routeLine != null) {
                        route = routeLine;
                        overlay.setData(routeLine);
                        overlay.addToMap();
                        overlay.zoomToSpan();

                        // Route kind 0 means no terminal label.
                        if (routeType != 0) {
                            setNodeText(routeLine.getTerminal().getLocation());
                        }
                        isRouted = true;
                        // Status 1 hides the hint layout.
                        sendSetHintMsg("", 1);
                        Log.i("BaiduMapLog", "drivingSearchListener: RouteLines: add done");
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        //获取步行线路规划结果
    }

    /**
     * Puts a red label with the route kind's terminal name at the route's end point, moved 0.00002
     * degrees of latitude south so it sits just below that point; zIndex 1000 keeps it over the
     * route. routeType must be 1 to 3 here to index the three names.
     */
    private void setNodeText(LatLng loc) {
        if (loc == null) {
            return;
        }
        loc = new LatLng(loc.latitude - 0.000020, loc.longitude);
        if (mBaidumap == null) {
            return;
        }
        OverlayOptions options = new TextOptions()
                .bgColor(0xFFFF0000)
                .fontSize(20)
                .fontColor(Color.WHITE)
                .text(" " + TERMINAL_NAME_ARR[routeType != 0 ? routeType - 1 : 0] + " ")
                .position(loc)
                .zIndex(1000);
        mBaidumap.addOverlay(options);
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    /**
     * Tapping the map closes any open popup.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        mBaidumap.hideInfoWindow();
    }

    /**
     * 获取司机行驶轨迹
     */
    public void addMakers(final Integer driverId) {
        // Skips when there is no id, the id matches the last request, or a request was already
        // made; the flag is set before sending, so a failed request is not tried again.
        if (driverId == null || driverId.equals(this.driverId) || driverPosIsGetted) {
            return;
        }
        driverPosIsGetted = true;
        this.driverId = driverId;
        DewellRequestParams params = new DewellRequestParams();
        params.put("driverId", this.driverId);

        // The success callback only stores the parsed list and posts ADD_MARKERS, leaving drawing
        // to the handler; a null or empty list posts nothing and failures are ignored.
        RestClient.driverClientPost("driver_position.list", params, new DewellHttpResponseHandler() {
            @Override
            public void onSuccess(Result result) {
                Log.i("BaiduMapLog", "addMakers: get data done.");
                List<LocationView> list = JSON.parseArray(result.getData(), LocationView.class);
                if (list != null && !list.isEmpty()) {
                    lvList = list;
                    sendHandlerMsg(ADD_MARKERS);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString, String errorResponse) {
            }
        });
    }

    /**
     * Adds one trail marker for each stored position.
     */
    private void doAddMarkers() {
        Log.i("BaiduMapLog", "doAddMarkers: start. ");
        if (lvList == null || lvList.isEmpty()) return;
        Log.i("BaiduMapLog", "doAddMarkers: list size: " + lvList.size());
        for (LocationView lv : lvList) {
            addMaker(lv);
        }
        Log.i("BaiduMapLog", "doAddMarkers: addtoMap done");
    }

    //添加位置标记
    private void addMaker(LocationView lv) {
        // Positions without a time are skipped because the marker's locTime extra is formatted
        // from it.
        if (lv == null || lv.getTime() == null) return;//位置不存在， 直接返回
        if (!isReady) {//初始化检查
            initExtraView();
        }
        LatLng loc = new LatLng(lv.getLatitude(), lv.getLongitude());
        dtTextView.setText(DateTimeUtil.formatMinute(lv.getTime()));
        Bundle extraInfo = new Bundle();
        extraInfo.putString("locTime", DateTimeUtil.formatMinute(lv.getTime()));
        // zIndex 2000 keeps trail markers above the terminal label at 1000; the locTime extra is
        // what onMarkerClick reads to build the popup.
        OverlayOptions options = new MarkerOptions()
                .position(loc)
                .icon(iconArr[GREEN_ICON])
                .zIndex(2000);
        ((Marker) mBaidumap.addOverlay(options)).setExtraInfo(extraInfo);
    }

    //添加常规位置标记， 若isDriverPos为真， 则设置此点为司机位置
    private void addMaker(int iconIndex, LatLng loc, boolean isDriverPos) {
       // With isDriverPos the single driverMaker is created once and then moved and re-iconed, so
       // repeated updates don't pile up markers; every other call adds a new marker.
       if (mBaidumap == null || loc == null) return;
        OverlayOptions options = new MarkerOptions()
                .position(loc)
                .icon(iconArr[iconIndex]);
        if (isDriverPos) {
            if (driverMaker == null) {
                driverMaker = (Marker) mBaidumap.addOverlay(options);
            } else {
                driverMaker.setPosition(loc);
                driverMaker.setIcon(iconArr[iconIndex]);
            }
        } else {
            mBaidumap.addOverlay(options);
        }
    }

    /**
     * Posts one lookup per end that has address text and no lookup running; each lookup starts
     * when the handler processes its message.
     */
    private void geoStartEnd() {
        Log.i("BaiduMapLog", "geoStartEnd: start");
        //异步分别调用起点、终点geo
        if (StringUtils.strIsNotBlank(startLocStr) && !isDoingStartGeo) {
            sendHandlerMsg(START_GEO);
        }
        if (StringUtils.strIsNotBlank(endLocStr) && !isDoingEndGeo) {
            sendHandlerMsg(END_GEO);
        }
    }

    /**
     * On success stores startLoc and posts ROUTE_PLAN; drivingSearch then proceeds only if endLoc
     * is also known, so the search starts from whichever lookup completes the pair, within the
     * 10-second limit. On failure posts an error hint with status -1, shown without a progress
     * bar. The busy flag is cleared on both paths.
     */
    private void doStartGeo() {
        GeoCoder geoCoder = GeoCoder.newInstance();
        isDoingStartGeo = true;
        OnGetGeoCoderResultListener gRListener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult res) {
                Log.i("BaiduMapLog", "geoStartEnd: startLocStart");
                if (res == null || res.error != SearchResult.ERRORNO.NO_ERROR) {
                    sendSetHintMsg("获取地址[" + startLocStr + "]定位失败", -1);
                    Log.i("BaiduMapLog", "geoStartEnd: startLocStart failed");
                    isDoingStartGeo = false;
                    return;
                }
                startLoc = res.getLocation();
                Log.i("BaiduMapLog", "geoStartEnd: startLocStart success");
                sendHandlerMsg(ROUTE_PLAN);
                isDoingStartGeo = false;
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult res) {
            }
        };
        geoCoder.setOnGetGeoCodeResultListener(gRListener);
        geoCoder.geocode(new GeoCodeOption().address(startLocStr).city("中国"));
    }

    /**
     * Counterpart of doStartGeo for the end address, filling endLoc and posting ROUTE_PLAN on
     * success.
     */
    private void doEndGeo() {
        GeoCoder geoCoder = GeoCoder.newInstance();
        isDoingEndGeo = true;
        OnGetGeoCoderResultListener gRListener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult res) {
                Log.i("BaiduMapLog", "geoStartEnd: startLocEnd");
                if (res == null || res.error != SearchResult.ERRORNO.NO_ERROR) {
                    Log.i("BaiduMapLog", "geoStartEnd: startLocEnd failed");
                    sendSetHintMsg("获取地址[" + endLocStr + "]定位失败", -1);
                    isDoingEndGeo = false;
                    return;
                }
                Log.i("BaiduMapLog", "geoStartEnd: startLocEnd success");
                endLoc = res.getLocation();
                sendHandlerMsg(ROUTE_PLAN);
                isDoingEndGeo = false;
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult res) {
            }
        };
        geoCoder.setOnGetGeoCodeResultListener(gRListener);
        geoCoder.geocode(new GeoCodeOption().address(endLocStr).city("中国"));
    }

    /**
     * Fallback when routing fails: marks whichever ends are known. If a driver marker exists, the
     * start icon is applied to it, moving it to startLoc, instead of adding a new marker. The hint
     * is hidden with status 1 only when both ends are known, which overrides the failure hint
     * posted just before since messages are handled in order; with one end known the failure hint
     * stays.
     */
    private void showStartEndPoint() {
        if (startLoc != null) {
            addMaker(START_ICON, startLoc, driverMaker != null);
            //driverMaker 不为空，地址定位肯定在第一个位置
            if (endLoc != null) {
                sendSetHintMsg("", 1);
            }
        }
        if (endLoc != null) {
            addMaker(END_ICON, endLoc, false);
            if (startLoc != null) {
                sendSetHintMsg("", 1);
            }
        }
    }

    public LatLng getEndLoc() {
        return endLoc;
    }

    public LatLng getStartLoc() { return startLoc; }
    public String getEndLocStr() {
        return endLocStr;
    }

    public String getStartLocStr() {
        return startLocStr;
    }

    /**
     * Set by addMakers when the position request is made; null until then.
     */
    public Integer getDriverId() {
        return driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public int getRouteType() {
        return routeType;
    }
    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    /**
     * Status read by setHint: 0 shows the hint with a progress bar, a negative value shows the
     * hint without it, a positive value hides the hint.
     */
    private void sendSetHintMsg(String hint, int status) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        bundle.putString("hint", hint);
        msg.setData(bundle);
        msg.what = SET_HINT;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Examples: status 0 shows the layout and progress bar, -1 shows the layout only, 1 hides
     * both. Does nothing before createView has bound the widgets.
     */
    private void setHint(String hint, int status) {
        if (mapHintTextView == null
                || bdMapProgressBar == null
                || baiduMapHintLayout == null) {
            return;
        }
        mapHintTextView.setText(hint);
        bdMapProgressBar.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        baiduMapHintLayout.setVisibility(status <= 0 ? View.VISIBLE : View.GONE);
    }

    private void setHint(Bundle bundle) {
        if (bundle == null) return;
        String hint = bundle.getString("hint");
        // getInt returns 0 for a missing key, which shows the busy state; the boxed value can't be
        // null.
        Integer status = bundle.getInt("status");
        if (status == null) return;
        setHint(hint, status);
    }

    /**
     * Overlay manager whose overlays come from moList and whose marker clicks open the same time
     * popup as the outer class.
     */
    class MarkerOverlayManager extends OverlayManager {
        List<OverlayOptions> moList = new ArrayList<OverlayOptions>();

        public MarkerOverlayManager(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            Bundle bundle = marker.getExtraInfo();
            String locTime = bundle.getString("locTime");

            BitmapDescriptor describor = BitmapDescriptorFactory.fromView(getPopupTextView(locTime));
            InfoWindow window = new InfoWindow(describor,
                    marker.getPosition(),
                    -20,
                    new InfoWindow.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick() {
                            mBaidumap.hideInfoWindow();
                        }
                    });
            mBaidumap.showInfoWindow(window);
            return true;
        }
        @Override
        public List<OverlayOptions> getOverlayOptions() {
            return moList;
        }

        /**
         * Appends one overlay option to moList, creating the list if it is null.
         */
        public void addOverlayItem(OverlayOptions item) {
            if (moList == null) {
                moList = new ArrayList<OverlayOptions>();
            }
            moList.add(item);
        }
    }
}
