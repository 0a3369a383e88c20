/*
 * Shows nearby fuel stations on a map with a list below, driven by a location client and a compass
 * listener. onCreate sets up views, location options, the last known position and the compass
 * listener; onStart then starts the location client. The first location fix sets currentLatLng,
 * runs a nearby keyword search and centres the map. The search result replaces the list adapter
 * and draws numbered markers through MyPoiOverlay; tapping a marker requests that place's detail,
 * which fills one shared info view. A separate server request can also fill the list and add
 * markers chosen by station status.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.solretia.tma.autoload.OiltitleAdapter;
import com.solretia.tma.autoload.PullToRefreshLayout;
import com.solretia.tma.gtx.adapter.PoiAdapter;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.service.LocationService;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.util.DistanceUtil;
import com.solretia.tma.util.MyOrientationListener;
import com.solretia.tma.view.Oilstation;
import com.solretia.tma.view.Result;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//加油站列表界面
public class JiaYouListActivity extends BaseActivity implements View.OnClickListener, OnGetPoiSearchResultListener {

    ListView listView;
    OiltitleAdapter adapter;
    ArrayList<OverlayOptions> arrayList;
    private TextView text_youka;//油卡金额
    MapView baidu_map_View;
    private BaiduMap mBaiduMap;
    private ImageView iv_saoyisao, iv_return;//扫一扫
    private FrameLayout easy_jiayou, my_youka;//全国加油站
    private LinearLayout is_gone, order_list, my_zhuye;
    PullToRefreshLayout text_layout;
    MapStatusUpdate mapStatusUpdate;
    /**
     * Flips between 0 and 1 on each scan-button tap and decides which of the two panels is
     * visible.
     */
    int count = 0;
    /**
     * Position of the last tapped marker within the search result's POI list, read from the
     * marker's bundle.
     */
    int index;
    private TextView text_name, text_addres, text_distance;
    /**
     * One inflated row view reused for every info window; the detail callback rewrites its three
     * text views before each show.
     */
    private View poiView;//加油站详情
    /**
     * Written on every location fix and read by the compass callback and the distance calculation;
     * both stay 0.0 until the first fix arrives.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * Last compass heading truncated to int, reused as the direction whenever a location fix
     * rebuilds the my-location data.
     */
    private int mLastX;
    /**
     * Accuracy radius of the latest fix, kept so compass updates can rebuild the location data
     * without a new fix.
     */
    private float mCurrentAccracy;
    private MyOrientationListener myOrientationListener;
    /**
     * Stays null until initView creates it, so initLocation must run after initView; onCreate
     * calls them in that order.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new JiaYouListActivity.MyLocationListener();
    private ZoomControlView zoomControlView;
    private int time = 1;
    /**
     * Makes only the first fix start the nearby search and move the camera; later fixes just
     * update the location dot.
     */
    private boolean isFirstLocation = true;
    private PoiSearch mPoiSearch = null;
    private final int radius = 10000;//半径为10000m
    private LatLng currentLatLng = null;
    private List<PoiInfo> poiInfos;
    private final static String jiayou = "加油站";//搜索关键字
    /**
     * With pageNum 0 the search asks once for the first page of up to 50 results.
     */
    private final int pageCapacity = 50;//一页全部展示
    private int pageNum = 0;//页码
    private PoiAdapter poiadapter;
    /**
     * The "value" string extra is required: initView calls toString on it, so a missing extra
     * throws a NullPointerException.
     */
    Intent launchIntent;//获得标题钱
    public BDLocation location = new BDLocation();

    /**
     * Same literal that getOizdatalist compares each station's status against.
     */
    public final static String Fstatus = "20";

    /**
     * OFFSET and SIZE are sent to the server as fromRow and toRow, so one request asks for rows 0
     * to 20.
     */
    private static int OFFSET = 0;
    private static int SIZE = 20;
    List<Oilstation> OiztitleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK has to be initialised before setContentView inflates the layout that holds
        // the MapView.
        SDKInitializer.initialize(this);
        setContentView(R.layout.activity_jia_you_list);
        initView();
        // Only configures the client; fixes start arriving after onStart calls start.
        initLocation();
        initaddres();
        // Creates the orientation listener that onStart and onStop use, so it must exist before
        // the first onStart.
        initMyLoc();
    }

    /**
     * 实例化定位
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll coordinates match the map's own system, so fixes can be placed on the map without
        // conversion.
        option.setCoorType("bd09ll");
        // A 1000 ms scan span asks for a fix about every second, and each one reaches
        // MyLocationListener.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        mLocationClient.setLocOption(option);
    }

    private void initView() {
        launchIntent = getIntent();
        //返回
        iv_return = (ImageView) findViewById(R.id.iv_return);
        // 全国加油站
        easy_jiayou = (FrameLayout) findViewById(R.id.easy_jiayou);
        //无订单
        is_gone = (LinearLayout) findViewById(R.id.is_gone);
        //我的主页
        my_zhuye = (LinearLayout) findViewById(R.id.my_zhuye);
        //数据
        listView = (ListView) findViewById(R.id.content_view);
        //刷新
        text_layout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        //有订单
        order_list = (LinearLayout) findViewById(R.id.order_list);
        // 获取百度地图对象
        baidu_map_View = (MapView) findViewById(R.id.baidu_map_View);
        // 油卡金额
        text_youka = (TextView) findViewById(R.id.text_youka);
        //扫一扫
        iv_saoyisao = (ImageView) findViewById(R.id.iv_saoyisao);
        //赋值
        text_youka.setText(launchIntent.getStringExtra("value").toString() + "点");
        // 获取地图控制器
        mBaiduMap = baidu_map_View.getMap();
        // 设置是否显示缩放控件
        baidu_map_View.showZoomControls(false);
        //百度地图搜索加油站
        mPoiSearch = PoiSearch.newInstance();
        // The activity itself receives both the nearby-search and detail-search callbacks.
        mPoiSearch.setOnGetPoiSearchResultListener(this); // 设置地点搜索的监听者

        // Inflated once with no parent and kept as poiView, so every InfoWindow shows this same
        // view.
        View view = getLayoutInflater().inflate(R.layout.poi_list_item, null);
        poiView = view;
        text_name = (TextView) view.findViewById(R.id.poi_name);
        text_addres = (TextView) view.findViewById(R.id.poi_address);
        text_distance = (TextView) view.findViewById(R.id.distance);

        zoomControlView = (ZoomControlView) findViewById(R.id.map_zoomcontrol);
        zoomControlView.setMapView(baidu_map_View);
        // Uses the application context so the client is not tied to this activity's context.
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数


        easy_jiayou.setOnClickListener(this);
        my_zhuye.setOnClickListener(this);
        my_zhuye.setOnClickListener(this);
        iv_return.setOnClickListener(this);
        iv_saoyisao.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return: //返回
                this.finish();
                break;
            case R.id.iv_saoyisao: //扫一扫
                // Each tap shows one panel and hides the other, and the count value records which
                // state is current.
                switch (count) {
                    case 0:
                        count = 1;
                        order_list.setVisibility(View.VISIBLE);
                        is_gone.setVisibility(View.GONE);

                        break;
                    case 1:
                        count = 0;
                        order_list.setVisibility(View.GONE);
                        is_gone.setVisibility(View.VISIBLE);

                        break;
                }
                break;
            case R.id.easy_jiayou: //全国加油站
                startActivity(new Intent(JiaYouListActivity.this, PaymentActivity.class));
                break;
            case R.id.my_zhuye: //我的主页
                Intent intent = new Intent(JiaYouListActivity.this, OizMyActivity.class);
                // Passes the same "value" extra on to the next screen.
                intent.putExtra("value", launchIntent.getStringExtra("value"));
                startActivity(intent);
                break;
        }
    }

    /**
     * 加油站列表数据
     */
    public void getOizdatalist() {
        // The row range is serialised to JSON and sent as the single "postdata" parameter.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("fromRow", OFFSET);
        map.put("toRow", SIZE);

        DewellRequestParams params = new DewellRequestParams();

        params.put("postdata", JSON.toJSONString(map));

        httpClient.getOizstation(params, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                if (null != result) {
                    // The data field is parsed as a JSON array of Oilstation objects.
                    OiztitleList = JSON.parseArray(result.getData().toString(), Oilstation.class);
                    if (OiztitleList.size()>=1) {
                        for (int i = 0; i < OiztitleList.size(); i++) {
                            // Stations whose status equals "20" get the location icon and all
                            // others the cooperation icon; the latitude and longitude strings must
                            // parse as doubles or parseDouble throws.
                            if (("20").equals(OiztitleList.get(i).getStatus().toString())) {

                                //定义Maker坐标点
                                LatLng point = new LatLng(Double.parseDouble(OiztitleList.get(i).getOilLat()), Double.parseDouble(OiztitleList.get(i).getOilLng()));
                                //构建Marker图标
                                BitmapDescriptor bitmap = BitmapDescriptorFactory
                                        .fromResource(R.drawable.location);
                                //构建MarkerOption，用于在地图上添加Marker
                                OverlayOptions option = new MarkerOptions()
                                        .position(point)
                                        .icon(bitmap);
                                //在地图上添加Marker，并显示
                                mBaiduMap.addOverlay(option);
                            } else {
                                //定义Maker坐标点
                                LatLng point = new LatLng(Double.parseDouble(OiztitleList.get(i).getOilLat()), Double.parseDouble(OiztitleList.get(i).getOilLng()));
                                //构建Marker图标
                                BitmapDescriptor bitmap = BitmapDescriptorFactory
                                        .fromResource(R.drawable.cooperation);
                                //构建MarkerOption，用于在地图上添加Marker
                                OverlayOptions option = new MarkerOptions()
                                        .position(point)
                                        .icon(bitmap);
                                //在地图上添加Marker，并显示
                                mBaiduMap.addOverlay(option);
                            }
                        }
                    }
                    //刷新数据
                    if (!OiztitleList.isEmpty()) {
                        // The adapter is only replaced when the list is not empty; an empty reply
                        // leaves the previous list showing.
                        adapter = new OiltitleAdapter(JiaYouListActivity.this, OiztitleList);
                        listView.setAdapter(adapter);
                    }
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Unregisters the listener and destroys the search and map view before super.onDestroy, so
        // no callback reaches a destroyed map.
        mLocationClient.unRegisterLocationListener(myListener);
        mPoiSearch.destroy();
        baidu_map_View.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Turns off the location layer and stops location and compass updates while the screen is
        // not visible; onStart reverses each step.
        mBaiduMap.setMyLocationEnabled(false);
        mLocationClient.stop();
        myOrientationListener.stop();
        super.onStop();
    }

    @Override
    protected void onStart() {
        mBaiduMap.setMyLocationEnabled(true);
        // Checking isStarted avoids calling start on a client that is already running.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        myOrientationListener.start();
        super.onStart();
    }

    private void initMyLoc() {

        myOrientationListener = new MyOrientationListener(JiaYouListActivity.this);
        myOrientationListener.setmOnOrientationListener(new MyOrientationListener.OnOrientationListener() {

            @Override
            public void onOrientationChanged(float x) {
                // The heading is truncated to int and combined with the latest fix's accuracy and
                // position, so the dot turns without waiting for a new fix.
                mLastX = (int) x;
                MyLocationData data = new MyLocationData.Builder()
                        .accuracy(mCurrentAccracy)
                        .direction(mLastX)

                        .latitude(mLatitude)
                        .longitude(mLongitude)
                        .build();
                mBaiduMap.setMyLocationData(data);
            }
        });
    }

    /**
     * 搜索附近的加油站
     */
    public void searchButtonProcess() {
        // currentLatLng is null when initaddres found no last location and no fix has arrived yet.
        if (currentLatLng == null) {
            Toast.makeText(JiaYouListActivity.this, "搜索附近加油站失败!请重新检索!", Toast.LENGTH_SHORT).show();
        } else {
            // Searches the keyword within 10000 m of currentLatLng, first page, up to 50 results.
            PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption()
                    .keyword(jiayou)
                    .location(currentLatLng)
                    .pageCapacity(pageCapacity)
                    .pageNum(pageNum)
                    .radius(radius);
            mPoiSearch.searchNearby(poiNearbySearchOption);

        }
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // A null result or RESULT_NOT_FOUND shows a toast and stops; error codes other than the
        // three handled here show nothing.
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(JiaYouListActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            if (mBaiduMap != null) {
                // Clearing removes every overlay, including markers added by getOizdatalist,
                // before the new markers are drawn.
                mBaiduMap.clear();
            }
            poiInfos = new ArrayList<PoiInfo>();
            poiInfos = result.getAllPoi();
            //适配器的参数为所有加油站的集合，以及,当前位置
            poiadapter = new PoiAdapter(JiaYouListActivity.this, poiInfos, currentLatLng);
            listView.setAdapter(poiadapter);//为搜索结果的ListView添加适配器
            MyPoiOverlay poiOverlay = new MyPoiOverlay(mBaiduMap);
            // The overlay handles marker taps so it can map a tapped marker back to its POI.
            mBaiduMap.setOnMarkerClickListener(poiOverlay);
            // setData must come before addToMap, because addToMap builds markers from
            // getOverlayOptions, which reads poiResult.
            poiOverlay.setData(result);
            poiOverlay.addToMap();
            poiOverlay.zoomToSpan();
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

            //当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = "在";
            // Builds a message such as "在" + "A," + "B," + "找到结果" from the suggested cities,
            // keeping the comma after the last city.
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            Toast.makeText(JiaYouListActivity.this, strInfo, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(JiaYouListActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                    .show();
        } else {

            // Measures from the last fix held in mLatitude and mLongitude to the place;
            // GetShortDistance takes longitude before latitude for each point.
            DistanceUtil getdistance =new DistanceUtil();
            text_name.setText(result.getName());
            text_addres.setText(result.getAddress());

            double mylat = mLatitude;
            double mylon = mLongitude;

            double lat = result.getLocation().latitude;
            double lon = result.getLocation().longitude;
            double distance =getdistance.GetShortDistance(lon,lat,mylon,mylat);

            // The "0" pattern rounds to whole metres, e.g. 856.4 becomes 856 and is shown as
            // "856m".
            DecimalFormat df =new DecimalFormat("0");
            int len =Integer.parseInt(df.format(distance));
            if(len<1000){
                text_distance.setText(len + "m");//路程
            }
            else{
                // Under 1000 m the whole-metre value is shown; otherwise kilometres are cut, not
                // rounded, to two decimals, e.g. 1234.5 m gives "1.2345" and then "1.23km".
                String km=(distance/1000.0)+"";
                int decimals=km.length()-1-km.toString().indexOf(".");
                if(decimals>2){
                    String kmShort=(String)km.subSequence(0,km.toString().indexOf(".")+3);
                    text_distance.setText(kmShort + "km");//路程
                }
            }
            // Shows the filled poiView at the place's location with a vertical offset of 0.
            mBaiduMap.showInfoWindow(new InfoWindow(poiView, result.getLocation(), 0));
        }
    }

    //初始化对象，得到当前地址
    public void initaddres() {
        // Takes the last known location, which may be null; in that case currentLatLng stays null
        // until the first fix.
        location = LocationService.getLastLocation();
        if (location != null) {
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }


    //定位
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            // Each fix rebuilds the location data with its accuracy radius and the last compass
            // heading, so the dot keeps its direction between compass updates.
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(mLastX)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            mCurrentAccracy = location.getRadius();
            mBaiduMap.setMyLocationData(data);
            // 更新经纬度
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            //第一次搜索时搜索附件加油站
            if (isFirstLocation) {
                isFirstLocation = false;

                // On the first fix only, currentLatLng is set before searchButtonProcess, so the
                // search runs from the real position rather than failing on null.
                LatLng lantLng = new LatLng(location.getLatitude(), location
                        .getLongitude());
                currentLatLng = lantLng;
                searchButtonProcess();

                // Zoom level 18 centres the camera closely on the first fix.
                MapStatusUpdate msu = MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder().target(lantLng)
                                .zoom(18.0f).build());
                mBaiduMap.animateMapStatus(msu);

            }
        }
    }

    private class MyPoiOverlay extends OverlayManager {

        /**
         * Set before addToMap and read by getOverlayOptions and onMarkerClick.
         */
        public PoiResult poiResult = null;

        public void setData(PoiResult result) {
            this.poiResult = result;
        }

        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        //点击Marker图标后触发的事件
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Markers built by getOverlayOptions carry an "index" bundle pointing back into
            // getAllPoi; markers without extra info are not handled here and return false.
            if (marker.getExtraInfo() != null) {
                index = marker.getExtraInfo().getInt("index");
                PoiInfo poiInfo = poiResult.getAllPoi().get(index);
                //查询该加油站的详情
                mPoiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(poiInfo.uid));
                // Returning true marks the tap as handled after the detail search is requested.
                return true;
            } else {
                return false;
            }
        }

        //动态的为Marker图标添加数字
        @Override
        public List<OverlayOptions> getOverlayOptions() {
            // Returns null when there is no result or no POI list to draw.
            if (poiResult == null || poiResult.getAllPoi() == null) {
                return null;
            } else {
                arrayList = new ArrayList<OverlayOptions>();
                // POIs with no location are skipped, but i is still their position in the full
                // list, so the bundled index matches getAllPoi in onMarkerClick.
                for (int i = 0; i < poiResult.getAllPoi().size(); i++) {

                    if (poiResult.getAllPoi().get(i).location != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", i);
                        arrayList.add(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromBitmap(setNumToIcon(i)))
                                .extraInfo(bundle)
                                .position(poiResult.getAllPoi().get(i).location));
                    }
                }

                return arrayList;
            }
        }

        //设置Marker图标上面的数字
        private Bitmap setNumToIcon(int i) {
            //获得图标
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().
                    getDrawable(R.drawable.icon_gcoding);
            Bitmap bm = bitmapDrawable.getBitmap();
            //使其可编辑
            Bitmap bmpTarget = bm.copy(Bitmap.Config.ARGB_8888, true);//关键方法
            Canvas canvas = new Canvas(bmpTarget);//画布
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);//颜色
            paint.setAntiAlias(true);//关键方法
            int offsetx = 0, offsety = 0;
            // i below 10 covers labels 1 to 10, drawn at size 30 and shifted 8 left and 6 down;
            // larger indexes use size 20, shifted 11 left with no vertical shift.
            if (i < 10) {
                paint.setTextSize(30);
                offsetx = 8;
                offsety = 6;
            } else {
                paint.setTextSize(20);
                offsetx = 11;
            }
            //画数字
            canvas.drawText(String.valueOf(i + 1), bmpTarget.getWidth() / 2 - offsetx, bmpTarget.getHeight() / 2 + offsety, paint);
            return bmpTarget;
        }
    }
}
