/*
 * Shows the user's usual cargo type, lets them change it from a fixed drop-down list and saves it
 * to the server. onCreate wires the views and builds the popup, asks the server for the current
 * type, then loads the five local choices into the popup. mySpecId and mySpecName hold the pending
 * choice. They are set from the server reply, from a popup pick or from a returned intent, and the
 * save button sends them as they stand.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.adapter.SpinerAdapter;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.ConfigUtil;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Result;
import com.solretia.tma.view.SpinnerPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的常跑货物详情
 */
public class MySpecDetailActivity extends BaseActivity implements SpinerAdapter.IOnItemSelectListener{

	private ImageView back_button;
	private ImageView choose_button;
	private TextView my_spec_name;
	private Button my_spec_button;
	private RelativeLayout rl_layout;
	private LinearLayout ll_choose_button;
	/**
	 * This id and name are what saveMyCatalog sends; setValueToView, onItemClick and
	 * onActivityResult each overwrite both.
	 */
	private String mySpecId;
    private String mySpecName;
	
	// 货物类型
	private List<String> mListType = new ArrayList<String>();
	private SpinnerPopupWindow mSpinerPopWindow;
	private SpinerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_spec_detail);
		initview();
		getMyCatalog();
		// getData hands mSpinerPopWindow its adapter and listener, so initview, which creates the
		// popup, must run first.
		getData();
	}

	private void getData() {

		// A type's position in this array becomes its id in onItemClick, so index 0 ("全部") gives
		// id "0".
		String[] type = { "全部", "钢铁", "矿石", "焦炭", "煤炭"};
		for (int i = 0; i < type.length; i++) {
			mListType.add(type[i]);
		}
		my_spec_name.setText("请选择输入货物类型");
		
		mAdapter = new SpinerAdapter(this, mListType);
		mAdapter.refreshData(mListType, 0);
		mSpinerPopWindow.setAdapter(mAdapter);
		mSpinerPopWindow.setItemListener(this);
	}

	public void initview() {
	 
		back_button = (ImageView)findViewById(R.id.back_button);
		choose_button = (ImageView)findViewById(R.id.choose_button);
		my_spec_button = (Button)findViewById(R.id.my_spec_button);
		my_spec_name = (TextView)findViewById(R.id.my_spec_name);
		rl_layout = (RelativeLayout)findViewById(R.id.rl_layout);
		ll_choose_button = (LinearLayout)findViewById(R.id.ll_choose_button);
		// Without a key listener the text only changes from code: the server reply, a popup pick
		// or a returned result.
		my_spec_name.setKeyListener(null);
		back_button.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		my_spec_button.setOnClickListener(new OnClickListener(){
			
			@Override
	
			public void onClick(View v) {
				
				// The check reads the displayed text after trimming; the values sent are whatever
				// mySpecId and mySpecName hold at that moment.
				if(my_spec_name.getText().toString().trim().equalsIgnoreCase("")){
					
					showResult("货物类型不能为空");
			    }else{
			         saveMyCatalog();
			    }
			}
		});
		ll_choose_button.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The arrow points down while the popup is open; the dismiss listener and
				// onItemClick turn it back to the right arrow.
				choose_button.setImageResource(R.drawable.down_arrow);
				showSpinWindow();

			}
		});
		mSpinerPopWindow = new SpinnerPopupWindow(this);
		if(mSpinerPopWindow!=null){
			
			mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			 
				@Override
				public void onDismiss() {
					mSpinerPopWindow.dismiss();
					choose_button.setImageResource(R.drawable.right_arrow);
				}
			});
		}
	}
	
	private void showSpinWindow()
	{
		
		// Matching the name view's width makes the popup line up with the field it drops below.
		mSpinerPopWindow.setWidth(my_spec_name.getWidth());
		mSpinerPopWindow.showAsDropDown(my_spec_name);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Expects the mySpecId and mySpecName extras, the same keys MySpecSelectActivity returns.
		// Any other request code, or a cancelled result, leaves the current choice unchanged.
		if (requestCode == 0 && resultCode == RESULT_OK) {

			mySpecId = data.getStringExtra("mySpecId");
			mySpecName = data.getStringExtra("mySpecName");
			
			my_spec_name.setText(mySpecName);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 更新我的常跑货物
	 */
	private void saveMyCatalog() {

		// http请求参数
		HashMap catalogParams = new HashMap();
		catalogParams.put("catalogId", mySpecId);
		catalogParams.put("catalogName", mySpecName);

		// Both values pass through ConfigUtil.escapeMap before ConfigUtil.gainPostdata packs them
		// into the postdata parameter.
		ConfigUtil.escapeMap(catalogParams);

		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", ConfigUtil.gainPostdata(catalogParams));

		// httpClient is not declared here, so it comes from BaseActivity. Only the success
		// callback is handled, and it shows the server's message.
		httpClient.myCatalogUpdate(params, new HttpProcessor() {

			@Override
			public void onSuccess(Result result) {
				showResult(result.getMessage());
			}
		});
	}
	
	/**
	 * 查询我的常跑货物
	 */
	private void getMyCatalog(){
		// http请求参数
		HashMap catalogParams = new HashMap();
		ConfigUtil.escapeMap(catalogParams);

		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", ConfigUtil.gainPostdata(catalogParams));
		
		httpClient.myCatalogList(params, new HttpProcessor() {

			@Override
			public void onSuccess(Result result) {
				
				HashMap data = JSON.parseObject(result.getData(), HashMap.class);
				setValueToView(data);
				
			}
		});
		
	}
	
	/**
	 * A null reply is replaced with an empty map, so the three lookups yield null instead of
	 * throwing.
	 */
	private void setValueToView(HashMap data) {

		if (data == null) {
			data = new HashMap();
		}
		
		if (my_spec_name != null) {

			my_spec_name.setText((String) data.get("catalogName"));
			
			mySpecId = (String)data.get("catalogId");
			mySpecName = (String)data.get("catalogName");
		}
 	}
	
	
	void showResult(String s)
	{
			Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onItemClick(int pos) {
		// Out-of-range positions are ignored. Picking position 1 sets the id to "1" and the name
		// to "钢铁", then restores the right arrow.
		if (pos >= 0 && pos < mListType.size()) {
			String type = mListType.get(pos);
			mySpecId = pos+"";
			mySpecName = mListType.get(pos);
			my_spec_name.setText(mySpecName);
			
			choose_button.setImageResource(R.drawable.right_arrow);
		}
	}
	
}
