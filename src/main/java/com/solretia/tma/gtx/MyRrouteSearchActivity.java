/*
 * Lets the user build a route from a start place and an end place and send it to the server. The
 * two place fields cannot be typed into. Tapping either row opens ProvincesActivity with a name
 * extra that says which field is being filled. onStart later reads province, city and that name
 * from the data_p preferences and writes "province-city" into the matching field. The add button
 * splits those fields back into province and city and posts them; on success it opens
 * MyRouteActivity and closes this screen.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.httpapi.HttpClientApi;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.ui.DbManager;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Result;

import java.util.HashMap;

public class MyRrouteSearchActivity extends Activity implements OnClickListener{
	private RelativeLayout  startBut,endBut,back_b;
	EditText start_p,end_p;
	Button clean_route_button,insert_route_button;
	protected HttpClientApi httpClient;//网络请求
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_route_search);
		initView();
	}
    
	void initView(){

		DbManager.init_db(this, true);
		httpClient = new HttpClientApi(this);
		startBut = (RelativeLayout) findViewById(R.id.start_but);
		endBut = (RelativeLayout) findViewById(R.id.end_but);
		back_b=(RelativeLayout) findViewById(R.id.rl_delete);
		insert_route_button = (Button) findViewById(R.id.insert_route_button);
		clean_route_button  = (Button) findViewById(R.id.clean_route_but);
		start_p = (EditText)findViewById(R.id.starePlate);
		end_p   = (EditText)findViewById(R.id.endPlate);
		// Removing the key listeners keeps the keyboard from editing the fields, so their text
		// only changes when onStart fills them from preferences or the clear button empties them.
		start_p.setKeyListener(null);
		end_p.setKeyListener(null);
		startBut.setOnClickListener(this);
		endBut.setOnClickListener(this);
		
		//添加线路处理
		insert_route_button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Concatenating with an empty string turns the Editable into a String; an
				// untouched field gives an empty string, which the checks below reject with a
				// toast.
				final String start_s = "" + start_p.getText();
				final String end_s = "" + end_p.getText();
				if (start_s.equals(""))
				{
					showResult("起始地不能为空");
					return;
				}
				if (end_s.equals("")) {
					showResult("目的地不能为空");
					return;
				}
				
				// The fields hold "province" or "province-city", as onStart writes them. For "A-B"
				// the province is A and the city is B; for "A" the array has one element and the
				// city becomes empty. Any parts after the second are ignored.
				String[] startArr  = start_s.split("-");
				String[] endArr    = end_s.split("-");
				int     startLength = startArr.length;
				int     endLength   = endArr.length;
				String startProvince = start_s.split("-")[0];
				String startCity    = startLength>1 ? start_s.split("-")[1] : "";
			    String endProvince   = end_s.split("-")[0];
			    String endCity      = endLength>1 ? end_s.split("-")[1] : "";
			    

			    //http请求参数
			    HashMap routeParams = new HashMap();
			    routeParams.put("startProvince", startProvince);
			    routeParams.put("startCity", startCity);
			    routeParams.put("endProvince", endProvince);
			    routeParams.put("endCity", endCity);

				DewellRequestParams params=new  DewellRequestParams();
				// The four values reach the server as one JSON string under the postdata key.
				params.put("postdata", JSON.toJSONString(routeParams));
				httpClient.addRoute(params, new HttpProcessor() {
					
					@Override
					public void onSuccess(Result result) {
						
						showResult("添加成功！");
						Intent intent = new Intent(MyRrouteSearchActivity.this,MyRouteActivity. class);
				    	startActivity(intent);
						// Finishing removes this screen, so pressing back from MyRouteActivity
						// does not return to the filled-in search.
						finish();
						
					}
				});
			}
		});
		//清空线路处理
		clean_route_button.setOnClickListener(new OnClickListener() {  
			 
			@Override
			public void onClick(View v) {
				 // Clearing data_p as well as the fields drops any pending selection, so the next
				 // onStart has nothing to copy back.
				 SharedPreferences sf =  getSharedPreferences("data_p", MODE_PRIVATE);
				  sf.edit().clear().commit();
				  start_p.setText("");
				  end_p.setText("");
			}
		});
		 
		back_b.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		
		// Runs on every return to this screen, including after the picker closes. The stored name
		// decides the target field: "getStartPlant" fills the start field and "getEndPlant" fills
		// the end field. Province "A" with city "B" gives "A-B"; an empty city gives just "A".
		SharedPreferences sf =  getSharedPreferences("data_p", MODE_PRIVATE);
		if(sf!=null&&!sf.equals(""))
		{
			String provinceName = sf.getString("province", "");
			String cityName = sf.getString("city", "");
			String svName = sf.getString("name", "");
			
			if (svName.equals("getStartPlant")) {
				
				
				start_p.setText(provinceName+(cityName.equals("")?"":"-"+cityName));
			}
			if (svName.equals("getEndPlant")) {
				
				end_p.setText(provinceName+(cityName.equals("")?"":"-"+cityName));
			}
			// Clearing after reading applies a selection only once; without it, each later onStart
			// would rewrite the field with the old pick.
			sf.edit().clear().commit();
		}
		super.onStart();
	}
	@Override
	public void onClick(View v) {
	  Intent intent = new Intent();
	  switch (v.getId()) {
	case R.id.start_but:
		// The name extra marks which field the pick is for; onStart compares the name stored in
		// data_p against these same two strings.
		intent.putExtra("name", "getStartPlant");
		break;
	case R.id.end_but:
		intent.putExtra("name", "getEndPlant");
		break;
	default:
		break;
	}
	 intent.putExtra("if_city", true);
	 intent.setClass(MyRrouteSearchActivity.this, ProvincesActivity.class);
	 startActivity(intent);
	  
	}
	 void showResult(String s)
	{
			Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

}
