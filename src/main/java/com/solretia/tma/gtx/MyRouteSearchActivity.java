/*
 * Form for adding a route from a start place to an end place. Tapping either field opens
 * ProvincesActivity for a result, with request code 0 for the start and 1 for the end. The picked
 * place comes back through the SharedPreferences file data_p, and onActivityResult copies its
 * province and city into this activity's fields and the place name into the text box. The add
 * button checks that both boxes are filled, posts the four province and city values, and closes on
 * success. onStart separately fills a box from data_p when its name entry is getStartPlant or
 * getEndPlant, then clears the file.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.httpapi.HttpClientApi;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.ui.DbManager;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Result;

import java.util.HashMap;

/**
 * 这里实现的常用路线的添加
 * 
 *
 */
public class MyRouteSearchActivity extends Activity {
	
	public final static String EXTRA_MESSAGE = "com.yaojet.tma.message";
	public final static String EXTRA_MESSAGE2 = "com.yaojet.tma.message2";
	EditText start_p;
	EditText end_p;
	Button insert_route_button;
	Button clean_route_button;
	private String startProvince;// 起始省
	private String startCity;// 起始市
	private String endProvince;// 目的省
	private String endCity;// 目的市
	private RelativeLayout back_b;
	protected HttpClientApi httpClient;
	
	private ImageView iv_select_start;
	private ImageView iv_select_end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_route_search);
		initView();

	}

	/**
	 * 加载控件实例化
	 */
	void initView() {
		DbManager.init_db(this, true);
		httpClient = new HttpClientApi(this);
		//返回键
		back_b = (RelativeLayout) findViewById(R.id.rl_delete);
		//添加路线按钮
		insert_route_button = (Button) findViewById(R.id.insert_route_button);
		clean_route_button = (Button) findViewById(R.id.clean_route_but);
		start_p = (EditText) findViewById(R.id.starePlate);
		end_p = (EditText) findViewById(R.id.endPlate);
		
		iv_select_start = (ImageView) findViewById(R.id.iv_select_start);
		iv_select_end = (ImageView) findViewById(R.id.iv_select_end);

		//起始地点弹出窗口
		start_p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i;

				// Both pickers send the same extras; only the request code tells onActivityResult
				// which end was picked.
				i = new Intent();
				i.putExtra("name", "getBankProCity");
				i.putExtra("if_city", true);
				i.setClass(MyRouteSearchActivity.this, ProvincesActivity.class);

				startActivityForResult(i, 0);

			}
		});

		//结束地点弹出窗口
		end_p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i;
				i = new Intent();
				i.putExtra("name", "getBankProCity");
				i.putExtra("if_city", true);
				i.setClass(MyRouteSearchActivity.this, ProvincesActivity.class);

				startActivityForResult(i, 1);
			}
		});

		
		//添加路线按钮中点击事件
		insert_route_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String start = start_p.getText()+"";
				String end = end_p.getText()+"";
				
				//判断得到的值是否为空
				if(start.equals("")){
					showResult("起始地不能为空");
					return ;
				}
				if(end.equals("")){
					showResult("目的地不能为空");
					return ;
				}
				HashMap<String, Object> onemap = new HashMap<String, Object>();
				onemap.put("startProvince", startProvince);
				onemap.put("startCity", startCity);
				onemap.put("endProvince", endProvince);
				onemap.put("endCity", endCity);
				DewellRequestParams params = new DewellRequestParams();
				params.put("postdata", JSON.toJSONString(onemap));
				httpClient.addRoute(params, new HttpProcessor() {
					@Override
					public void onSuccess(Result detailResult) {
						
						showResult("添加成功！");
						finish();
						
					}

				});

			}
		});

		clean_route_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences sp = getSharedPreferences("data_p",
						Context.MODE_PRIVATE);
				// Clearing data_p and both boxes leaves the stored province and city fields as
				// they were; the empty-text checks block adding until both boxes are filled again.
				sp.edit().clear().commit();
				start_p.setText("");
				end_p.setText("");

			}
		});

		back_b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyRouteSearchActivity.this.finish();

			}
		});

	}

	@Override
	protected void onStart() {
		SharedPreferences sp = getSharedPreferences("data_p",
				Context.MODE_PRIVATE);
		
		// A type other than the two names leaves the boxes and data_p untouched. With province "A"
		// and city "B", the box reads "A-B"; an empty city gives just "A".
		if (sp != null && !sp.equals("")) {
			String province = sp.getString("province", "");
			String city = sp.getString("city", "");
			String type = sp.getString("name", "");
			if (type.equals("getStartPlant")) {
				start_p.setText(province + (city.equals("") ? "" : "-" + city));
			}
			if (type.equals("getEndPlant")) {
				end_p.setText(province + (city.equals("") ? "" : "-" + city));
			}
			// Clearing after use stops the same value from being written into the box again on the
			// next onStart.
			if (type.equals("getStartPlant") || type.equals("getEndPlant"))
				sp.edit().clear().commit();
		}
		super.onStart();
	}

	/**
	 * 接收地点选择的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
	            // The result Intent is not read. place, province and city come from data_p, so
	            // each getString falls back to null when its key is missing.
	            SharedPreferences sp = getSharedPreferences("data_p", Context.MODE_PRIVATE);
				String name = sp.getString("place", null);//地址
				startProvince = sp.getString("province", null);
				startCity = sp.getString("city", null);
				String type = sp.getString("name", null);
				start_p.setText(name);
				iv_select_start.setImageResource(R.drawable.select);
			}
			break;
           case 1:
			if (resultCode == RESULT_OK) {
	            SharedPreferences sp = getSharedPreferences("data_p", Context.MODE_PRIVATE);
	            String name = sp.getString("place", null);
	            endProvince = sp.getString("province", null);
	            endCity = sp.getString("city", null);
	            String type = sp.getString("name", null);
	            end_p.setText(name);
	            iv_select_end.setImageResource(R.drawable.select);
			}
			break;
		}
	}

	void showResult(String info) {
		 Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

}
