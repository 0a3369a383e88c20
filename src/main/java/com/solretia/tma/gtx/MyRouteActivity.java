/*
 * Lists saved routes and lets a route be added or deleted. getData fetches all routes and either
 * fills the list through RouteAdapter or shows the empty-state text. deleteMyRoute posts a route's
 * id to the server and then calls getData again to redraw. At three or more routes, the add button
 * is hidden and a dialog states the three-route limit.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.adapter.RouteAdapter;
import com.solretia.tma.gtx.httpapi.HttpClientApi;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.ConfigUtil;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Result;
import com.solretia.tma.view.Routes;

import java.util.HashMap;
import java.util.List;

/**
 * 常用路线Activity 展示路线得地方
 * 
 *
 */
public class MyRouteActivity extends Activity implements View.OnClickListener {

	HttpClientApi httpClient;

	TextView delete_data;
	/*
	 * 我的常用路线
	 */
	ListView listView;
	/*
	 * 添加路线
	 */
	ImageView imageView;

	/*
	 * 返回按钮
	 */
	ImageView back_but;

	/*
	 * 无数据的时候展示
	 */
	TextView no_data_info;
	ProgressBar progressBar;

	RouteAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This class extends plain Activity, so the HttpClientApi used by every request here is
		// created in onCreate itself.
		httpClient = new HttpClientApi(this);
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_route);
		initView();
		getData();
	}

	/**
	 * 初始化
	 */
	void initView() {
		listView = (ListView) findViewById(R.id.my_route_list);
		imageView = (ImageView) findViewById(R.id.add_my_route);
		no_data_info = (TextView) findViewById(R.id.no_date_text);
		back_but = (ImageView) findViewById(R.id.back_id_b);
		progressBar = (ProgressBar) findViewById(R.id.progress_route);
		imageView.setOnClickListener(this);
		back_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyRouteActivity.this.finish();
			}
		});

	}

	/**
	 * 获取常用路线数据
	 */
	public void getData() {

		HashMap<String, Object> param = new HashMap<String, Object>();
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", JSON.toJSONString(param));

		httpClient.getMyRoute(params, new HttpProcessor() {

			@Override
			public void onSuccess(Result detailResult) {
				String dataMain = detailResult.getData();

				List<Routes> routes = JSON.parseArray(dataMain, Routes.class);

				// Three or more routes hide the add button and show the limit dialog on every
				// load, including the reload after a delete; fewer routes bring the button back.
				// The progress bar is hidden on both branches.
				if (!routes.isEmpty()) {
					adapter = new RouteAdapter(MyRouteActivity.this, routes);
					progressBar.setVisibility(View.GONE);
					if (routes.size() >= 3) {
						imageView.setVisibility(View.GONE);
						new AlertDialog.Builder(MyRouteActivity.this)
								.setIcon(R.drawable.left_arrow)
								.setTitle("常用路线最多设置三条")
								.show();
					} else {
						imageView.setVisibility(View.VISIBLE);
					}
					listView.setAdapter(adapter);
				} else {
					listView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					no_data_info.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_my_route:
			startActivity(new Intent(this, MyRouteSearchActivity.class));
			// This list is finished as the add screen opens, so when that screen closes the app
			// returns to whatever was below it, not to this list.
			finish();
			break;

		}
	}


	void showResult(String info) {
		 Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	public void deleteMyRoute(final Intent i, final Routes route) {

		// A null route sends nothing. Otherwise only routeId is posted, and on success the
		// server's message is shown as a toast and the whole list is fetched again.
		if (route != null) {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("routeId", route.getRouteId());
			DewellRequestParams params = new DewellRequestParams();
			params.put("postdata", ConfigUtil.gainPostdata(param));
			httpClient.driverRouteUpdate(params, new HttpProcessor() {

				@Override
				public void onSuccess(Result detailResult) {
					showResult(detailResult.getMessage());
					getData();
				}
			});
		}

	}

}
