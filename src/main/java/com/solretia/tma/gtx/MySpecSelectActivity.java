/*
 * Lists the user's usual cargo types, fetched from the server, and returns the tapped one to the
 * activity that started this screen. The request posts an empty, escaped map as JSON. The reply's
 * data is parsed into maps; each map's name key is shown, and its id and name keys are returned as
 * mySpecId and mySpecName with RESULT_OK.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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

public class MySpecSelectActivity extends BaseActivity {

	private ListView mySpecListPage;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_spec);
		mySpecListPage = (ListView) findViewById(R.id.my_spec_list_page);
		// The list is requested before the back button is wired. The adapter and item click
		// listener are set only when the success callback runs.
		getMySpecList();

		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private void getMySpecList() {

		// http请求参数
		HashMap specParams = new HashMap();

		specParams = (HashMap) ConfigUtil.escapeMap(specParams);
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", JSON.toJSONString(specParams));

		httpClient.getMySpecList(params, new HttpProcessor() {

			@Override
			public void onSuccess(Result result) {

				List mylist = new ArrayList();
				List list  = JSON.parseArray(result.getData(),HashMap.class);
				// A null parse result leaves mylist empty, so the list shows no rows instead of
				// throwing.
				for (int i = 0; list != null && i < list.size(); i++) {
					HashMap hashMap = (HashMap) list.get(i);
					mylist.add(hashMap);
				}
				SimpleAdapter adapter = new SimpleAdapter(MySpecSelectActivity.this, mylist,
						R.layout.activity_my_spec_item, new String[] {"name" }, 
						new int[] { R.id.tv_my_spec_name});
				
				mySpecListPage.setAdapter(adapter);
				mySpecListPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
						Intent returnIntent = new Intent();
						// SimpleAdapter returns the map from mylist at that position, so the keys
						// are those of the server reply; a missing id or name is sent as null.
						HashMap<String,String> map = (HashMap<String,String>) adapterView.getAdapter().getItem(position);
						returnIntent.putExtra("mySpecId", map.get("id"));
						returnIntent.putExtra("mySpecName", map.get("name"));
						setResult(RESULT_OK, returnIntent);
						// Finishing right after setResult hands the choice back to the caller's
						// onActivityResult.
						finish();
					}
				});
			}
		});
	}

}
