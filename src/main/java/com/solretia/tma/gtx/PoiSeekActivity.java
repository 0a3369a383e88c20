/*
 * Nearby search for one kind of place. The "flag" extra is both the title and the search keyword.
 * searchNearby sends a single request centred on the last location held by LocationService.
 * onGetPoiResult lists the hits through PoiAdapter, which also receives the current position so it
 * can relate each hit to it. Errors and empty results end as toasts, and no retry is made.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.solretia.tma.gtx.adapter.PoiAdapter;
import com.solretia.tma.gtx.service.LocationService;

/**
 * 周边服务：在司机当前位置附近搜索某类地点（extra flag：加油站、银行、停车场……），按距离列出
 */
public class PoiSeekActivity extends Activity implements OnGetPoiSearchResultListener {

	/**
	 * In metres, so the search covers 10 km around the driver.
	 */
	private final int radius = 10000;//半径为10000m
	/**
	 * Up to 50 results fit in one page, and only page 0 is ever requested.
	 */
	private final int pageCapacity = 50;//一页全部展示
	private final int pageNum = 0;//页码

	private ListView listView;
	private PoiSearch mPoiSearch = null;
	private LatLng currentLatLng = null;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_poi_seek);

		keyword = getIntent().getStringExtra("flag");
		if (keyword == null) {
			// A missing flag becomes "", so the title is empty and the search runs with an empty
			// keyword.
			keyword = "";
		}
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(keyword);
		listView = (ListView) findViewById(R.id.list);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this); // 设置地点搜索的监听者
		searchNearby();
	}

	/**
	 * 在当前位置附近搜索
	 */
	private void searchNearby() {
		// Uses LocationService's stored location rather than a new fix. If no location has been
		// stored, the failure toast is shown and no search is sent.
		BDLocation location = LocationService.getLastLocation();
		if (location != null) {
			currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		}
		if (currentLatLng == null) {
			Toast.makeText(this, "搜索附近" + keyword + "失败!请重新检索!", Toast.LENGTH_SHORT).show();
			return;
		}
		PoiNearbySearchOption option = new PoiNearbySearchOption()
				.keyword(keyword)
				.location(currentLatLng)
				.pageCapacity(pageCapacity)
				.pageNum(pageNum)
				.radius(radius);
		mPoiSearch.searchNearby(option);
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null result and RESULT_NOT_FOUND are both treated as no hits.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			//适配器的参数为搜索到的地点，以及当前位置
			PoiAdapter poiAdapter = new PoiAdapter(this, result.getAllPoi(), currentLatLng);
			listView.setAdapter(poiAdapter);
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			//在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
			String strInfo = "在";
			// Builds the text one city at a time: suggestions A and B give "在A,B,找到结果".
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
			strInfo += "找到结果";
			Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
			return;
		}
		// Every other error code also ends with the not-found toast.
		Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}
}
