/*
 * Shows a read-only list of the cars passed in the "carList" extra, through CarInfoAdapter. The
 * empty panel is visible when no usable car is found. No request is made; getCars does all the
 * input handling.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solretia.tma.gtx.adapter.CarInfoAdapter;
import com.solretia.tma.view.Car;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车辆列表：列出传入的车辆（extra "carList"），没有传入时列表为空
 */
public class CarInfoActivity extends Activity {

	private ListView listView;
	private LinearLayout mLlEmpty;
	private CarInfoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_info_list);

		listView = (ListView) findViewById(R.id.list);
		mLlEmpty = (LinearLayout) findViewById(R.id.ll_empty);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new CarInfoAdapter(getCars(), this);
		listView.setAdapter(adapter);
		// Checked after the adapter is built, so the panel reflects the filtered count and not the
		// raw extra.
		mLlEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@SuppressWarnings("unchecked")
	private List<Car> getCars() {
		List<Car> cars = new ArrayList<Car>();
		Serializable extra = getIntent().getSerializableExtra("carList");
		// A missing extra, or one that is not a List, gives an empty list. Elements that are not
		// Car are skipped, so a list of three holding one null keeps two.
		if (extra instanceof List) {
			for (Object o : (List<Object>) extra) {
				if (o instanceof Car) {
					cars.add((Car) o);
				}
			}
		}
		return cars;
	}
}
