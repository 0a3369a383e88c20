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
	private SQLiteDatabase db;
	private ListView list_v;
	private List<province> list_p;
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
		list_v = (ListView) findViewById(R.id.list_page);
		TextView title = (TextView) findViewById(R.id.title);
		Intent intent = getIntent();
		provinceId = charToString(intent.getCharSequenceExtra("p_id"));
		provinceName = charToString(intent.getCharSequenceExtra("p_name"));
		title.setText(provinceName);

		// 一个省份及其城市：ProvincesAdapter 只有一个省份时列出它的城市
		province provin = new province();
		provin.setId(provinceId);
		provin.setName(provinceName);
		provin.setCity(queryCities(provinceId));
		list_p = new ArrayList<province>();
		list_p.add(provin);

		ProvincesAdapter adapter = new ProvincesAdapter(this, list_p);
		list_v.setAdapter(adapter);
		list_v.setOnItemClickListener(this);
	}

	/**
	 * 从地区数据库查出一个省份的城市
	 */
	private List<City> queryCities(String pId) {
		List<City> cities = new ArrayList<City>();
		Cursor cursor = null;
		try {
			db = DbManager.init_db(this, true);
			if (db == null) {
				// 第一次使用时只复制了数据库文件，再打开一次
				db = DbManager.init_db(this, true);
			}
			String table = findCityTable();
			String pColumn = findProvinceColumn(table);
			cursor = db.rawQuery("select * from " + table + " where " + pColumn + " = ? order by _id;",
					new String[]{pId});
			while (cursor.moveToNext()) {
				City city = new City();
				city.setId(cursor.getString(cursor.getColumnIndex("_id")));
				city.setName(cursor.getString(cursor.getColumnIndex("name")));
				cities.add(city);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cities;
	}

	/** 城市表：名字中带 city 的表（如 cities） */
	private String findCityTable() {
		Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' and lower(name) like '%cit%' order by name;", null);
		try {
			if (c.moveToFirst()) {
				return c.getString(0);
			}
		} finally {
			c.close();
		}
		return "cities";
	}

	/** 城市表中指向省份 _id 的列（如 province_id） */
	private String findProvinceColumn(String table) {
		String other = null;
		Cursor c = db.rawQuery("pragma table_info(" + table + ");", null);
		try {
			int nameIndex = c.getColumnIndex("name");
			while (c.moveToNext()) {
				String column = c.getString(nameIndex);
				if (column.toLowerCase().contains("prov")) {
					return column;
				}
				if (other == null && !"_id".equals(column) && !"name".equals(column)) {
					other = column;
				}
			}
		} finally {
			c.close();
		}
		return other != null ? other : "province_id";
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		City city = (City) arg0.getAdapter().getItem(arg2);
		String cityName = city.getName();
		// 直辖市的城市名与省份相同时不重复
		String place = (provinceName == null || provinceName.equals(cityName)) ? cityName : provinceName + cityName;

		SharedPreferences.Editor edit = getSharedPreferences("data_p", Context.MODE_PRIVATE).edit();
		edit.putString("name", getIntent().getStringExtra("name"));
		edit.putString("province", provinceName);
		edit.putString("city", cityName);
		edit.putString("place", place);
		edit.commit();
		finish();
	}

	@Override
	protected void onDestroy() {
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

	private static String charToString(CharSequence cs) {
		return cs == null ? null : cs.toString();
	}
}
