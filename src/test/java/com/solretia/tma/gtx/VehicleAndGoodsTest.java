package com.solretia.tma.gtx;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** 车辆信息 (EditMyCarActivity, PlateTypeActivity) and 常运货物 (MySpecDetailActivity, MySpecSelectActivity). */
@RunWith(RobolectricTestRunner.class)
public class VehicleAndGoodsTest extends ProfileAppTest {

	static ListView loadedList(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	static PopupWindow dropDown(MySpecDetailActivity spec) {
		click(spec, R.id.ll_choose_button);
		assertEquals(R.drawable.down_arrow, icon(spec, R.id.choose_button));
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void vehicleShowsThePlateTypePickedAndSaves() {
		MyInfoNewActivity tab = personTab("13800000001");
		click(tab, R.id.my_car);
		EditMyCarActivity car = open(tab, EditMyCarActivity.class);
		Spinner types = (Spinner) car.findViewById(R.id.sp_vehicle_type);
		waitFor(() -> types.getSelectedItemPosition() == 1 && text(car, R.id.tv_plate_type).length() > 0);
		assertEquals("冀B12345", text(car, R.id.et_vehicle_num));
		assertEquals("大型汽车号牌", text(car, R.id.tv_plate_type));
		assertEquals("黄色", text(car, R.id.tv_vehicle_color));
		assertEquals("重型半挂牵引车", types.getSelectedItem());

		click(car, R.id.tv_plate_type);
		ShadowActivity.IntentForResult request = Shadows.shadowOf(car).getNextStartedActivityForResult();
		PlateTypeActivity plates = start(PlateTypeActivity.class, request.intent);
		ListView list = loadedList(plates, R.id.list_view_car_type);
		assertEquals(4, list.getCount());
		assertEquals(View.GONE, plates.findViewById(R.id.ll_empty).getVisibility());
		Shadows.shadowOf(list).performItemClick(3);
		Shadows.shadowOf(car).receiveResult(request.intent, Shadows.shadowOf(plates).getResultCode(),
				Shadows.shadowOf(plates).getResultIntent());
		assertEquals("新能源大型车号牌", text(car, R.id.tv_plate_type));
		assertEquals("黄绿色", text(car, R.id.tv_vehicle_color));

		types.setSelection(3);
		type(car, R.id.et_vehicle_num, "冀b54321");
		click(car, R.id.btn_save);
		waitFor(() -> ShadowToast.showedToast("保存成功！"));
		JSONObject vehicle = driver(1).getJSONObject("vehicle");
		assertEquals("52", vehicle.getString("vehicleLicenseCode"));
		assertEquals("H03", vehicle.getString("vehicleTypeCode"));
		assertEquals("冀B54321", driver(1).getString("vehicleNum"));
	}

	@Test
	public void noPlateTypesShowTheEmptyView() {
		SERVER.store().list("plateStyles").clear();
		login("13800000001");
		PlateTypeActivity plates = start(PlateTypeActivity.class, null);
		waitFor(() -> plates.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
	}

	@Test
	public void usualGoodsShowsTheSavedOnePicksAndSaves() {
		MyInfoNewActivity tab = personTab("13800000001");
		click(tab, R.id.my_spec);
		MySpecDetailActivity spec = open(tab, MySpecDetailActivity.class);
		waitFor(() -> text(spec, R.id.my_spec_name).equals("钢铁"));
		PopupWindow popup = dropDown(spec);
		Shadows.shadowOf((ListView) popup.getContentView().findViewById(R.id.listview)).performItemClick(3);
		assertFalse(popup.isShowing());
		assertEquals("焦炭", text(spec, R.id.my_spec_name));
		assertEquals(R.drawable.right_arrow, icon(spec, R.id.choose_button));
		click(spec, R.id.my_spec_button);
		waitFor(() -> "常用货物已保存为焦炭".equals(lastToast()));
		assertEquals("焦炭", driver(1).getString("myCatalogName"));
		assertEquals("3", driver(1).getString("myCatalogId"));
	}

	@Test
	public void nothingSavedOrPickedIsRefusedAndAClosedDropDownRaisesTheArrow() {
		login("13800000003");
		MySpecDetailActivity spec = start(MySpecDetailActivity.class, null);
		settle();
		assertEquals("", text(spec, R.id.my_spec_name));
		click(spec, R.id.my_spec_button);
		assertEquals("货物类型不能为空", lastToast());
		dropDown(spec).dismiss();
		assertEquals(R.drawable.right_arrow, icon(spec, R.id.choose_button));
		settle();
		assertNull(driver(3).getString("myCatalogName"));
	}

	@Test
	public void goodsSelectReturnsTheTappedGoodsToTheDetail() {
		login("13800000001");
		MySpecDetailActivity spec = start(MySpecDetailActivity.class, null);
		waitFor(() -> text(spec, R.id.my_spec_name).equals("钢铁"));
		MySpecSelectActivity select = start(MySpecSelectActivity.class, null);
		ListView list = loadedList(select, R.id.my_spec_list_page);
		assertEquals(5, list.getCount());
		Shadows.shadowOf(list).performItemClick(2);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(select).getResultCode());
		spec.onActivityResult(0, Activity.RESULT_OK, Shadows.shadowOf(select).getResultIntent());
		assertEquals("矿石", text(spec, R.id.my_spec_name));
		click(spec, R.id.my_spec_button);
		waitFor(() -> "矿石".equals(driver(1).getString("myCatalogName")));
		assertEquals("2", driver(1).getString("myCatalogId"));
	}
}
