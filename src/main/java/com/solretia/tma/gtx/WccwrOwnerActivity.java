/*
 * Lets the user pick a company and returns its name and id to the caller. On create it fetches the
 * company list with no filter and shows each company's name in a SimpleAdapter list. The search
 * icon opens CompanySearchActivity, and a name returned from there refetches the list filtered by
 * that name. Tapping a row finishes with RESULT_OK and the row's companyName and companyId as
 * string extras.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.ConfigUtil;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WccwrOwnerActivity extends BaseActivity {
	/*
	 * 挂靠企业界面
	 */
	private ListView listView;
	private ImageView ivBack;
	private ImageView listSearchButton;
	private EditText companyName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wccwr_owner);
		listView = (ListView) findViewById(R.id.list_view_car_type);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		listSearchButton = (ImageView) findViewById(R.id.resource_list_search_button);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WccwrOwnerActivity.this, CompanySearchActivity.class);
				startActivityForResult(intent, 201);

			}
		});
		getCompanyList();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Each row is the raw map parsed from the reply. A value equal to the empty string
				// is left out of the result rather than sent as an empty extra, and any other
				// value is converted with toString.
				HashMap<String, Object> map = (HashMap<String, Object>) parent.getAdapter().getItem(position);
				if (!"".equals(map.get("companyName"))) {
					intent.putExtra("companyName", map.get("companyName").toString());
				}
				if (!"".equals(map.get("companyId"))) {
					intent.putExtra("companyId", map.get("companyId").toString());
				}
				setResult(RESULT_OK, intent);
				WccwrOwnerActivity.this.finish();
			}
		});

	}

	private void getCompanyList() {

		HashMap map = new HashMap();
		// The empty map still goes through escapeMap and is posted as JSON, so the first request
		// carries no company filter.
		map = (HashMap) ConfigUtil.escapeMap(map);
		DewellRequestParams drParams = new DewellRequestParams();
		drParams.put("postdata", JSON.toJSONString(map));

		httpClient.getAnchoredCompanyList(drParams, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				List<HashMap<String, Object>> listInfo = new ArrayList<HashMap<String, Object>>();
				// Each element of the reply's data array is parsed as a HashMap and copied into a
				// typed list. The SimpleAdapter binds only the companyName key to the row's text
				// view, while other keys such as companyId stay in the map for the click handler.
				List<HashMap> list = JSON.parseArray(result.getData(), HashMap.class);

				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> map = (HashMap<String, Object>) list.get(i);
					listInfo.add(map);
				}

				SimpleAdapter adapter = new SimpleAdapter(WccwrOwnerActivity.this, listInfo,
						R.layout.activity_select_cartype_item, new String[] { "companyName" },
						new int[] { R.id.tv_car_type_name });
				listView.setAdapter(adapter);

			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_CANCELED is handled. Request 201 is the company search: its
		// companyName extra becomes the filter for a new list request, whose reply replaces the
		// adapter using the same row layout.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 201:
				HashMap map = new HashMap();
				map.put("companyName", data.getStringExtra("companyName"));
				map = (HashMap) ConfigUtil.escapeMap(map);
				DewellRequestParams drParams = new DewellRequestParams();
				drParams.put("postdata", JSON.toJSONString(map));

				httpClient.getAnchoredCompanyList(drParams, new HttpProcessor() {
					@Override
					public void onSuccess(Result result) {
						List<HashMap<String, Object>> listInfo = new ArrayList<HashMap<String, Object>>();
						List<HashMap> list = JSON.parseArray(result.getData(), HashMap.class);

						for (int i = 0; i < list.size(); i++) {
							HashMap<String, Object> map = (HashMap<String, Object>) list.get(i);
							listInfo.add(map);
						}

						SimpleAdapter adapter = new SimpleAdapter(WccwrOwnerActivity.this, listInfo,
								R.layout.activity_select_cartype_item, new String[] { "companyName" },
								new int[] { R.id.tv_car_type_name });
						listView.setAdapter(adapter);

					}

				});
				
				break;
			default:
				break;
			}
		}

	}
}
