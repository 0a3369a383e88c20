/*
 * Shows one news message whose title, date and body arrive as Intent extras; when its readFlag
 * extra is "00", it posts flag "20" for that message's seqId to the server.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Result;

import java.util.HashMap;

public class MyNewsContextActivity extends BaseActivity {

	private TextView colName;
	private TextView credateDate;
	private TextView colName1;
	private TextView credateDate1;
	private TextView colContent;
	private FrameLayout backView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_news_context);
		initview();
	}

	private void initview() {
		colName = (TextView) findViewById(R.id.tv_news_name);
		credateDate = (TextView) findViewById(R.id.credatedate);
		colName1 = (TextView) findViewById(R.id.tv_news_name1);
		credateDate1 = (TextView) findViewById(R.id.credatedate1);
		colContent = (TextView) findViewById(R.id.tv_news_count);
		backView = (FrameLayout) findViewById(R.id.staff_info_back_button);

		/**
		 * 返回按钮 监听
		 */
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyNewsContextActivity.this.finish();
			}
		});
		// The locals below shadow the view fields of the same names, so the fields are reached
		// through this.
		Intent intent = getIntent();
		String colName = intent.getStringExtra("colName");
		String colContent = intent.getStringExtra("colContent");
		String credateDate = intent.getStringExtra("credateDate");
		// readFlag must be present: a missing extra gives null, and the equals call below then
		// throws.
		String readFlag = intent.getStringExtra("readFlag");
		String seqId = intent.getStringExtra("seqId");
		this.colName.setText(colName);
		this.credateDate.setText(credateDate);
		this.colContent.setText(colContent);
		// Title and date are each written into two separate views.
		this.colName1.setText(colName);
		this.credateDate1.setText(credateDate);
		if (readFlag.equals("00")) {
			getSingRead(seqId, "20");
		}
	}

	// 已读/未读消息接口
	public void getSingRead(String mesId, String readFlag) {
		// The body holds only mesId and readFlag, because the optional map is empty; the success
		// callback ignores the response, so nothing on screen changes.
		HashMap<String, Object> onemap = new HashMap<String, Object>();
		onemap.put("mesId", mesId);
		onemap.put("readFlag", readFlag);
		HashMap<String, Object> optional = new HashMap<String, Object>();
		onemap.putAll(optional);
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", JSON.toJSONString(onemap));
		httpClient.getNewsGtData(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result detailResult) {
			}

		});

	}
}
