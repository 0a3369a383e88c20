/*
 * Edits the driver's vehicle. onCreate builds the views with a placeholder-only type spinner, then
 * fires two requests whose replies may arrive in either order. The type list fills vehicleTypes,
 * and the saved vehicle fills the fields and savedVehicleTypeCode. Each reply rebuilds the
 * spinner, so whichever reply comes last selects the saved type. Plate type and colour are picked
 * in PlateTypeActivity and come back through onActivityResult. Saving checks the fields, posts
 * them with the chosen type and closes the screen.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.ConfigUtil;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车辆信息：车牌号码、号牌种类（PlateTypeActivity 选择）、车辆类型（服务器的车型列表），保存到服务器
 */
public class EditMyCarActivity extends BaseActivity {

	/**
	 * Matched in onActivityResult to recognise the reply from PlateTypeActivity.
	 */
	private static final int REQUEST_PLATE_TYPE = 1;
	/**
	 * Used both as the spinner text at position 0 and as the message when a type is required but
	 * none is chosen.
	 */
	private static final String NO_VEHICLE_TYPE = "请选择车辆类型";

	private EditText etVehicleNum;
	private TextView tvPlateType;
	private TextView tvVehicleColor;
	private Spinner spVehicleType;

	// 号牌种类
	private String vehicleLicenseName;
	/**
	 * Must be non-empty before saveVehicleInfo sends anything.
	 */
	private String vehicleLicenseCode;
	private String vehicleColor;

	// 车辆类型：服务器的车型列表（vehicleTypeCode、vehicleTypeName）
	private List<HashMap> vehicleTypes = new ArrayList<HashMap>();
	/** 车辆信息中已保存的车型，车型列表到了以后选中它 */
	private String savedVehicleTypeCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_my_car);
		initView();
		getVehicleTypeList();
		getVehicleInfo();
	}

	private void initView() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		etVehicleNum = (EditText) findViewById(R.id.et_vehicle_num);
		tvPlateType = (TextView) findViewById(R.id.tv_plate_type);
		tvVehicleColor = (TextView) findViewById(R.id.tv_vehicle_color);
		spVehicleType = (Spinner) findViewById(R.id.sp_vehicle_type);
		Button btnSave = (Button) findViewById(R.id.btn_save);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 选择号牌种类
		tvPlateType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(EditMyCarActivity.this, PlateTypeActivity.class), REQUEST_PLATE_TYPE);
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveVehicleInfo();
			}
		});
		// Runs before any reply arrives, so the spinner starts with only the placeholder.
		setVehicleTypeAdapter();
	}

	/**
	 * 车型下拉框：第一项为“请选择车辆类型”
	 */
	private void setVehicleTypeAdapter() {
		List<String> names = new ArrayList<String>();
		names.add(NO_VEHICLE_TYPE);
		// Position 0 is the placeholder, so a match at list index i selects position i+1. A saved
		// code equal to the third type's code selects position 3. With no match the placeholder
		// stays selected.
		int selection = 0;
		for (int i = 0; i < vehicleTypes.size(); i++) {
			HashMap type = vehicleTypes.get(i);
			names.add(valueOf(type.get("vehicleTypeName")));
			if (savedVehicleTypeCode != null && savedVehicleTypeCode.equals(valueOf(type.get("vehicleTypeCode")))) {
				selection = i + 1;
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spVehicleType.setAdapter(adapter);
		spVehicleType.setSelection(selection);
	}

	/**
	 * 查询车型列表
	 */
	private void getVehicleTypeList() {
		HashMap map = new HashMap();
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", ConfigUtil.gainPostdata(map));
		httpClient.getVehicleTypeList(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				List<HashMap> list = JSON.parseArray(result.getData(), HashMap.class);
				// A null parse result becomes an empty list, so the index checks in
				// saveVehicleInfo stay in range.
				vehicleTypes = list != null ? list : new ArrayList<HashMap>();
				setVehicleTypeAdapter();
			}
		});
	}

	/**
	 * 查询车辆信息
	 */
	private void getVehicleInfo() {
		HashMap map = new HashMap();
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", ConfigUtil.gainPostdata(map));
		httpClient.vehicleQuery(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				// Null or missing data is passed on as null, which setValueToView handles.
				HashMap vehicle = JSON.parseObject(result.getData(), HashMap.class);
				setValueToView(vehicle);
			}
		});
	}

	private void setValueToView(HashMap vehicle) {
		if (vehicle == null) {
			// An empty map shows blank fields and sets the plate and type values to null.
			vehicle = new HashMap();
		}
		etVehicleNum.setText(valueOf(vehicle.get("vehicleNum")));
		vehicleLicenseName = stringOrNull(vehicle.get("vehicleLicenseName"));
		vehicleLicenseCode = stringOrNull(vehicle.get("vehicleLicenseCode"));
		vehicleColor = stringOrNull(vehicle.get("vehicleColor"));
		showPlateType();
		// Stored before the rebuild, so the spinner selects it now if the type list is already
		// loaded, or later when the list arrives.
		savedVehicleTypeCode = stringOrNull(vehicle.get("vehicleTypeCode"));
		setVehicleTypeAdapter();
	}

	private void showPlateType() {
		tvPlateType.setText(vehicleLicenseName == null ? "" : vehicleLicenseName);
		tvVehicleColor.setText(vehicleColor == null ? "" : vehicleColor);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result keeps the current plate type and colour.
		if (requestCode == REQUEST_PLATE_TYPE && resultCode == RESULT_OK && data != null) {
			vehicleLicenseName = data.getStringExtra("vehicleLicenseName");
			vehicleLicenseCode = data.getStringExtra("vehicleLicenseCode");
			vehicleColor = data.getStringExtra("vehicleColor");
			showPlateType();
		}
	}

	/**
	 * 保存车辆信息
	 */
	private void saveVehicleInfo() {
		// Trimmed and upper-cased before the check and the send, so "ab123 " is saved as "AB123".
		String vehicleNum = etVehicleNum.getText().toString().trim().toUpperCase();
		if (vehicleNum.equals("")) {
			showResult("车牌号码不能为空");
			return;
		}
		if (vehicleLicenseCode == null || vehicleLicenseCode.equals("")) {
			showResult("请选择号牌种类");
			return;
		}
		int position = spVehicleType.getSelectedItemPosition();
		HashMap type = new HashMap();
		// Example: with 4 types loaded, position 2 maps to vehicleTypes index 1. With no types
		// loaded, type stays an empty map and the save goes ahead with a null type code and name.
		// With types loaded but the placeholder chosen, the save stops.
		if (position > 0 && position <= vehicleTypes.size()) {
			type = vehicleTypes.get(position - 1);
		} else if (!vehicleTypes.isEmpty()) {
			showResult(NO_VEHICLE_TYPE);
			return;
		}

		HashMap map = new HashMap();
		map.put("vehicleNum", vehicleNum);
		map.put("vehicleLicenseName", vehicleLicenseName);
		map.put("vehicleLicenseCode", vehicleLicenseCode);
		map.put("vehicleColor", vehicleColor);
		map.put("vehicleTypeCode", stringOrNull(type.get("vehicleTypeCode")));
		map.put("vehicleTypeName", stringOrNull(type.get("vehicleTypeName")));
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", ConfigUtil.gainPostdata(map));
		httpClient.vehicleUpdate(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				success();
			}
		});
	}

	//保存成功
	private void success() {
		showResult("保存成功！");
		finish();
	}

	private static String stringOrNull(Object o) {
		// Keeps null as null, so absent values reach the request map as null rather than as
		// "null".
		return o == null ? null : o.toString();
	}

	private static String valueOf(Object o) {
		// Turns null into "" for text fields and spinner labels.
		return o == null ? "" : o.toString();
	}

	void showResult(String showmessage) {
		Toast.makeText(this, showmessage, Toast.LENGTH_SHORT).show();
	}
}
