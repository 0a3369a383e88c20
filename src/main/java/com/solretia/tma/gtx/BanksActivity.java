/*
 * Lets the user pick an opening bank. onCreate wires the back icon and item clicks, then calls
 * getBankList, which posts an empty postdata request. The onSuccess callback turns the returned
 * data into names with parseBankNames, fills the list and shows the empty panel when no names come
 * back. Tapping a row returns its name under "result" with RESULT_OK and closes the screen.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.ConfigUtil;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择开户银行：列出服务器上的银行，点中一家后把银行名称（result）带回
 */
public class BanksActivity extends BaseActivity {

	private ListView listView;
	private LinearLayout mLlEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_banks);
		listView = (ListView) findViewById(R.id.list);
		mLlEmpty = (LinearLayout) findViewById(R.id.ll_empty);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds plain strings, so the item at the tapped position is the bank
				// name itself.
				String bankName = (String) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.putExtra("result", bankName);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		getBankList();
	}

	/**
	 * 查询银行列表
	 */
	private void getBankList() {
		HashMap map = new HashMap();
		// Even an empty map goes through escapeMap and gainPostdata, in the same way as the other
		// requests.
		ConfigUtil.escapeMap(map);
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", ConfigUtil.gainPostdata(map));
		httpClient.queryBankInfo(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				List<String> banks = parseBankNames(result.getData());
				mLlEmpty.setVisibility(banks.isEmpty() ? View.VISIBLE : View.GONE);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(BanksActivity.this,
						R.layout.activity_select_cartype_item, R.id.tv_car_type_name, banks);
				listView.setAdapter(adapter);
			}
		});
	}

	/**
	 * 银行名称列表：每一项是名称，或带 bank_name / bankName / name 的对象
	 */
	private static List<String> parseBankNames(String data) {
		List<String> banks = new ArrayList<String>();
		// Null data gives an empty list, which makes the empty panel visible.
		JSONArray array = data == null ? null : JSON.parseArray(data);
		if (array == null) {
			return banks;
		}
		for (Object item : array) {
			String name = null;
			if (item instanceof JSONObject) {
				JSONObject obj = (JSONObject) item;
				// Keys are tried in order: bank_name, then bankName, then name. The first non-null
				// value wins.
				name = obj.getString("bank_name");
				if (name == null) {
					name = obj.getString("bankName");
				}
				if (name == null) {
					name = obj.getString("name");
				}
			} else if (item != null) {
				name = item.toString();
			}
			// Blank names are dropped, but kept names are stored untrimmed. Example: ["A",
			// {"bankName":"B"}, {"id":1}, " "] yields ["A","B"], because the third item has none
			// of the keys and the fourth is blank.
			if (name != null && name.trim().length() > 0) {
				banks.add(name);
			}
		}
		return banks;
	}
}
