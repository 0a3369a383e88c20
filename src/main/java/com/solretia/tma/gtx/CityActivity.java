/*
 * Second step of a place picker. The province id and name come in as extras, queryCities reads
 * that province's cities from the local region database, and the list shows them through
 * ProvincesAdapter wrapped in a one-province list. A tap stores the choice in SharedPreferences
 * and closes the screen; nothing is returned through setResult. The database handle opened in
 * queryCities is kept in db and closed in onDestroy.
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
import com.solretia.tma.view.City;
import com.solretia.tma.view.province;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择：列出 ProvincesActivity 选中的省份下的城市，
 * 选中后把结果写入 SharedPreferences "data_p"（name、province、city、place），由发起选择的界面读取
 */
public class CityActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Opened by queryCities and kept open until onDestroy.
	 */
	private SQLiteDatabase db;
	private ListView listView;
	private List<province> provinces;
	private String provinceId;
	private String provinceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		setContentView(R.layout.activity_city);
		initView();
	}

	void initView() {
		listView = (ListView) findViewById(R.id.list_page);
		TextView title = (TextView) findViewById(R.id.title);
		Intent intent = getIntent();
		// Read as CharSequence extras, so the caller may pass any text type. Missing extras give
		// null.
		provinceId = charToString(intent.getCharSequenceExtra("p_id"));
		provinceName = charToString(intent.getCharSequenceExtra("p_name"));
		title.setText(provinceName);

		// 一个省份及其城市：ProvincesAdapter 只有一个省份时列出它的城市
		province provin = new province();
		provin.setId(provinceId);
		provin.setName(provinceName);
		provin.setCity(queryCities(provinceId));
		provinces = new ArrayList<province>();
		provinces.add(provin);

		ProvincesAdapter adapter = new ProvincesAdapter(this, provinces);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 从地区数据库查出一个省份的城市
	 */
	private List<City> queryCities(String pId) {
		List<City> cities = new ArrayList<City>();
		try {
			db = DbManager.init_db(this, true);
			// Cities come back in _id order, which is the order the list shows them.
			Cursor cursor = db.rawQuery("select _id, name from cities where province_id = ? order by _id;", new String[]{pId});
			while (cursor.moveToNext()) {
				City city = new City();
				city.setId(cursor.getString(0));
				city.setName(cursor.getString(1));
				cities.add(city);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return cities;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		City city = (City) parent.getAdapter().getItem(position);
		// The place text joins province and city unless they are equal or the province is null.
		// For example, province P with city C gives "PC", and province P with city P gives "P".
		String cityName = city.getName();
		// 直辖市的城市名与省份相同时不重复
		String place = (provinceName == null || provinceName.equals(cityName)) ? cityName : provinceName + cityName;

		SharedPreferences.Editor edit = getSharedPreferences("data_p", Context.MODE_PRIVATE).edit();
		edit.putString("name", getIntent().getStringExtra("name"));
		edit.putString("province", provinceName);
		edit.putString("city", cityName);
		edit.putString("place", place);
		// commit writes synchronously before finish, so the stored choice is already in place when
		// the calling screen resumes.
		edit.commit();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Null when queryCities failed before the database was opened.
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

	private static String charToString(CharSequence cs) {
		return cs == null ? null : cs.toString();
	}
}
