/*
 * Shows a one-column pick list and returns the chosen entry to its caller. The "name" extra picks
 * the source: the fixed variety array, or the provinces table in the database opened by DbManager.
 * A tap writes "result" onto the launching intent and sets RESULT_OK. A variety pick is also saved
 * to the "data_p" preferences before finishing. A place pick with if_city (default true) forwards
 * that same intent to CityActivity.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solretia.tma.gtx.adapter.ProvincesAdapter;
import com.solretia.tma.gtx.ui.DbManager;
import com.solretia.tma.view.province;

import java.util.ArrayList;
import java.util.List;

public class ProvincesActivity extends Activity implements AdapterView.OnItemClickListener{
	private SQLiteDatabase db;
	private ListView list_v;
	private List<province> list_p;
	/**
	 * Entries get 1-based ids from their array index, for example "线材" gets id "2".
	 */
	private String variety [] = {"焊管","线材","煤炭","焦炭","铁矿粉","烧结煤","热带","球团矿","微粉","西安铁精粉","钢坯","硅铁"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		setContentView(R.layout.activity_use_sql);
		initView();
	}
	void initView(){
		list_v=(ListView) findViewById(R.id.list_page);
		Intent intent =getIntent();
		System.out.println(intent.getStringExtra("name"));
		list_p =new ArrayList<province>();
		//传递品名选择
		if(intent.getStringExtra("name").equals("variety") ) {
			for(int i=0;i<variety.length;i++) {
				province provin =new province();
				provin.setId((i+1)+"");
				provin.setName(variety[i]);
				list_p.add(provin);
			}
		}
		//省份选择
		else if(intent.getStringExtra("name").equals("getOrderPlate") ||
				intent.getStringExtra("name").equals("startPlate") ||
				intent.getStringExtra("name").equals("endPlate") ||
				intent.getStringExtra("name").equals("getStartPlant") || intent.getStringExtra("name").equals("getEndPlant") ||
				intent.getStringExtra("name").equals("getBankProCity")){
			try {
				db=DbManager.init_db(this,true);
				list_p =new ArrayList<province>();
				// Each row's _id and name columns are read by column name into a province entry.
				Cursor cursor=db.rawQuery("select * from provinces;", null);
				if(cursor.moveToFirst()){
					do {
						province provin =new province();
						String p_id=cursor.getString(cursor.getColumnIndex("_id"));
						String p_name=cursor.getString(cursor.getColumnIndex("name"));
						provin.setId(p_id);
						provin.setName(p_name);
						list_p.add(provin);
					} while (cursor.moveToNext());
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, ""+e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		ProvincesAdapter adapte =new ProvincesAdapter(this, list_p);
		list_v.setAdapter(adapte);
		list_v.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2,
			long arg3) {
		// The id and name are read from the tapped row's views rather than from list_p.
		TextView p_id=(TextView) view.findViewById(R.id.id);
		TextView p_name=(TextView) view.findViewById(R.id.name);
		// The launching intent is reused, so the returned data keeps every extra the caller sent,
		// plus "result".
		Intent intent=getIntent();
		//返回选择结果
		intent.putExtra("result", p_name.getText());
		ProvincesActivity.this.setResult(RESULT_OK, intent);
		if(!intent.getStringExtra("name").equals("variety") ) {
			// When if_city is false for a place pick, the result is set but the screen stays open.
			boolean if_city=intent.getBooleanExtra("if_city",true);
			if(if_city){
				intent.putExtra("p_id", p_id.getText());
				intent.putExtra("p_name", p_name.getText());
				intent.setClass(this, CityActivity.class);
				startActivity(intent);
				finish();
			}
		}
		else {
			// Saves the variety's name, id and the "name" extra to "data_p"; commit() writes them
			// before finish().
			SharedPreferences.Editor edit = getSharedPreferences("data_p", Context.MODE_PRIVATE).edit();
			edit.putString("place", p_name.getText().toString());
			edit.putString("place_id", p_id.getText().toString());
			edit.putString("name", intent.getStringExtra("name"));
			edit.commit();
			finish();
		}
	}

}
