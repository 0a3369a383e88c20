/*
 * Shows a dialog-sized search form whose fields are filled from a serialized ResourceSearch in the
 * launching intent. When the form is submitted, the criteria go back to the caller with result
 * code 21. Tapping a place or goods-type field, or its paired button, opens ProvincesActivity with
 * a "name" extra. onStart reads a field name and place from the "data_p" preferences, writes the
 * place into the matching field, then clears those preferences. Each of the four select icons
 * shows whether its field has text. getData loads the shared search object, and pushData copies
 * the trimmed field texts into it.
 */
package com.solretia.tma.gtx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solretia.tma.gtx.httpapi.HttpClientApi;
import com.solretia.tma.view.ResourceSearch;
import com.umeng.analytics.MobclickAgent;

/**
 * 资源搜索
 */
public class ResourceSearchActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView getOrderPlate;
	private TextView startPlate;
	private TextView endPlate;
	private TextView goodTypeDesc;
	private EditText kmNum;
	private EditText goodOrderId;
	
	/**
	 * Holds the criteria read from the intent, or a fresh empty instance when that read fails;
	 * pushData overwrites all six of its fields before returning it.
	 */
	private ResourceSearch search;
	private ImageView select,select1,select2,select3;
	
	private Button search_clear_button;
	private Button search_submit_button;
	private Button s1,s2,s3,s4;
	private LinearLayout ll_cancle;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the field is already set while the base class's
		// onCreate runs.
		httpClient = new HttpClientApi(this);
		super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_resource_search);
	    Window window = this.getWindow();
	    WindowManager.LayoutParams params = window.getAttributes();

		window.setGravity(Gravity.CENTER);
		WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay(); //为获取屏幕宽、高
		
        params.width = display.getWidth(); //宽度设置为屏幕的宽度
        // The window takes the full screen width and 70% of the height; on a 1920-pixel-tall
        // display that is 1344 pixels, and the int cast drops any fractional pixel.
        params.height = (int) (display.getHeight()*0.70); //高度设置为屏幕高度的0.7
        
        params.x = 1; 
        params.y = 1; 

        window.setAttributes(params); 
	    
	    
		getOrderPlate=(TextView)findViewById(R.id.getOrderPlate);
		ll_cancle=(LinearLayout)findViewById(R.id.ll_cancle);
		startPlate=(TextView)findViewById(R.id.startPlate);
		endPlate=(TextView)findViewById(R.id.endPlate);
		goodTypeDesc=(TextView)findViewById(R.id.goodTypeDesc);
		kmNum=(EditText)findViewById(R.id.kmNum);
		goodOrderId=(EditText)findViewById(R.id.goodOrderId);
		s1=(Button)findViewById(R.id.s_1);
		s2=(Button)findViewById(R.id.s_2);
		s3=(Button)findViewById(R.id.s_3);
		s4=(Button)findViewById(R.id.s_4);
		select=(ImageView)findViewById(R.id.select);
		select2=(ImageView)findViewById(R.id.select2);
		select3=(ImageView)findViewById(R.id.select3);
		select1=(ImageView)findViewById(R.id.select1);
		Intent intent = getIntent();
	    // Fields are filled in three passes: first dest and dept, then any non-null message
	    // extras, then getData. A later pass overwrites an earlier one.
	    String dest = intent.getStringExtra("dest");
	    String dept = intent.getStringExtra("dept");
	    getOrderPlate.setText(dest);
		startPlate.setText(dept);
		
		search_clear_button = (Button)findViewById(R.id.search_clear_button);
		search_submit_button = (Button)findViewById(R.id.search_submit_button);
		
		String message3 = intent.getStringExtra("com.yaojet.tma.message");
	    String message4 = intent.getStringExtra("com.yaojet.tma.message2");
	    if(message3 != null){
	    	getOrderPlate.setText(message3);
	    }
	    if(message4 != null){
	    	startPlate.setText(message4);
	    }
	    
	    // Runs after the extras above, so a ResourceSearch extra replaces whatever they set.
	    getData();
	    
	    search_clear_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearData();
			}
		});
	    
	    search_submit_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pushData();
			}
		});
	    
	    // Each button shares the onClick branch of its matching text field.
	    s1.setOnClickListener(this);
	    s2.setOnClickListener(this);
	    s3.setOnClickListener(this);
	    s4.setOnClickListener(this);
		getOrderPlate.setOnClickListener(this);
		startPlate.setOnClickListener(this);
		endPlate.setOnClickListener(this);
		goodTypeDesc.setOnClickListener(this);
		// Closes without calling setResult, so the caller gets no ResourceSearch back.
		ll_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * 获取数据展示
	 */
	private void getData(){
		try {
			// With no "ResourceSearch" extra, search is null and the first getter throws. The
			// catch then installs an empty ResourceSearch and leaves the fields as onCreate set
			// them.
			search = (ResourceSearch) getIntent().getSerializableExtra("ResourceSearch");
			getOrderPlate.setText(search.getGetOrderPlate());
			startPlate.setText(search.getStartPlate());
			endPlate.setText(search.getEndPlate());
			goodTypeDesc.setText(search.getGoodTypeDesc());
			kmNum.setText(search.getKmNum());
			goodOrderId.setText(search.getGoodOrderId());
			setSelect();
		} catch (Exception e) {
			 search = new ResourceSearch();
		}
	}
	
	/**
	 * 设置选中按钮图片
	 */
	private void setSelect(){
		// TextUtils.isEmpty treats both null and "" as empty, so a missing value shows the
		// unselected icon.
		if (!TextUtils.isEmpty(search.getGetOrderPlate())) {
			select.setImageResource(R.drawable.select);
		}else{
			select.setImageResource(R.drawable.noselect);
		}
		if (!TextUtils.isEmpty(search.getStartPlate())) {
			select1.setImageResource(R.drawable.select);
		}else{
			select1.setImageResource(R.drawable.noselect);
		}
		if (!TextUtils.isEmpty(search.getEndPlate())) {
			select2.setImageResource(R.drawable.select);
		}else{
			select2.setImageResource(R.drawable.noselect);
		}
		if (!TextUtils.isEmpty(search.getGoodTypeDesc())) {
			select3.setImageResource(R.drawable.select);
		}else{
			select3.setImageResource(R.drawable.noselect);
		}
	}
	
	/**
	 * 功能描述 :清除数据
	 */
	private void clearData(){
		// Only the views and icons are reset here; the search object keeps its old values until
		// pushData copies these empty texts into it.
		getOrderPlate.setText("");
		startPlate.setText("");
		endPlate.setText("");
		goodTypeDesc.setText("");
		kmNum.setText("");
		goodOrderId.setText("");
		select.setImageResource(R.drawable.noselect);
		select2.setImageResource(R.drawable.noselect);
		select1.setImageResource(R.drawable.noselect);
		select3.setImageResource(R.drawable.noselect);
		
		// Also blanks "dept" and "dest" in the "destDept" preferences; commit writes them
		// synchronously.
		SharedPreferences sharedPreferences = getSharedPreferences("destDept", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("dept", "");
		edit.putString("dest", "");
		edit.commit();
	}
	
	/**
	 * 功能描述 :提交数据
	 */
	private void pushData(){
		if (search == null) {
			search = new ResourceSearch();
		}
		search.setGetOrderPlate(getOrderPlate.getText().toString().trim());
		search.setStartPlate(startPlate.getText().toString().trim());
		search.setEndPlate(endPlate.getText().toString().trim());
		search.setGoodTypeDesc(goodTypeDesc.getText().toString().trim());
		search.setKmNum(kmNum.getText().toString().trim());
		search.setGoodOrderId(goodOrderId.getText().toString().trim());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ResourceSearch", search);
		intent.putExtras(bundle);
		// The result carries the criteria under "ResourceSearch", the same key getData reads on
		// launch.
		setResult(21,intent);
		finish();
	}

	@Override
	protected void onStart() {
		// onStart runs after onCreate and again whenever the activity becomes visible, for example
		// after ProvincesActivity finishes. The saved place is therefore applied each time the
		// form reappears. A "name" that matches none of the four values changes nothing.
		SharedPreferences shareprefernce = getSharedPreferences("data_p",Activity.MODE_PRIVATE);
	    String place = shareprefernce.getString("place", "");
	    String name = shareprefernce.getString("name", "");
	    if(name.equals("getOrderPlate"))
	    {
	    	getOrderPlate.setText(place);
	    	select.setImageResource(R.drawable.select);
	    }
	    if(name.equals("startPlate"))
	    {
	    	startPlate.setText(place);
	    	select1.setImageResource(R.drawable.select);
	    }
	    if(name.equals("endPlate"))
	    {
	    	endPlate.setText(place);
	    	select2.setImageResource(R.drawable.select);
	    }
	    
	    // The name "variety" maps to the goods-type field, matching the value onClick sends for
	    // s_4 and goodTypeDesc.
	    if(name.equals("variety"))
	    {
	    	goodTypeDesc.setText(place);
	    	select3.setImageResource(R.drawable.select);
	    }
	    // Clearing the stored choice stops it being applied again on the next onStart.
	    shareprefernce.edit().clear().commit();
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();			
		switch (v.getId()) {
			case R.id.s_1:
			case R.id.getOrderPlate:
				intent.putExtra("name", "getOrderPlate");
				break;
			case R.id.s_2:
			case R.id.startPlate:
				intent.putExtra("name", "startPlate");
				break;
			case R.id.s_3:
			case R.id.endPlate:
				intent.putExtra("name", "endPlate");
				break;
			case R.id.s_4:
			case R.id.goodTypeDesc:
				intent.putExtra("name", "variety");
				break;
			default:
				break;
		}
		// The same "if_city" flag is sent whichever of the four fields is being chosen.
		intent.putExtra("if_city", true);
		intent.setClass(ResourceSearchActivity.this, ProvincesActivity.class);
		startActivity(intent);			
	}
}
