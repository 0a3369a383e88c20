/*
 * Tests the 我的 tab, MyInfoNewActivity, and the screens it opens: the vehicle editor with its plate
 * type picker, and the usual goods detail with its selector. Each test logs in a seeded driver by
 * phone, then clicks, waits for server answers, and checks views against the record driver(n)
 * reads from SERVER. Screens started for result have their result handed back by hand through
 * Robolectric shadows or onActivityResult. SERVER.setLatestVerCode changes what later screens are
 * told about the newest version.
 */
package com.solretia.tma.gtx;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.dialog.SecurityCodeDialogActivity;
import com.solretia.tma.gtx.ui.UpdateDialogss;
import com.zxing.EncodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab (MyInfoNewActivity) reached from the app's start, and its 车辆信息 and 常运货物 rows. */
@RunWith(RobolectricTestRunner.class)
public class PersonTabTest extends ProfileAppTest {

	/**
	 * Header views joined by texts() with "|", so an empty view such as uncheck leaves two bars
	 * side by side.
	 */
	static final int[] HEAD = {R.id.main_iwant, R.id.main_phone, R.id.audit_status, R.id.uncheck, R.id.tv_version};

	@Test
	public void showsTheDriverAuditStateVersionAndSwitches() {
		MyInfoNewActivity tab = personTab("13800000001");
		// An approved driver has an empty uncheck. Push starts on, and the balance shown is the
		// server's figure.
		assertEquals("张三|13800000001|已认证||已是最新版", texts(tab, HEAD));
		assertEquals(R.drawable.ui_m12, icon(tab, R.id.my_info3_img)); // push on
		waitFor(() -> text(tab, R.id.me_cash).equals("1280.5")); // the server's balance
		// A newer server version changes tv_version on tabs opened afterwards. Driver 3's
		// unapproved state shows its reason, and driver 4 shows as frozen.
		SERVER.setLatestVerCode(2);
		assertEquals("王五|13800000003|未审核|身份证照片不清晰，请重新上传|检测到新版本", texts(personTab("13800000003"), HEAD));
		assertEquals("已冻结", text(personTab("13800000004"), R.id.audit_status));
	}

	@Test
	public void pushSwitchFlipsAndStaysAfterReopening() {
		MyInfoNewActivity tab = personTab("13800000001");
		click(tab, R.id.my_info3_img);
		// Each click flips ifGetui on the server. The reopened tab reads the saved value, so the
		// icon survives reopening.
		waitFor(() -> "0".equals(driver(1).getString("ifGetui")));
		settle();
		assertEquals(R.drawable.ui_m13, icon(tab, R.id.my_info3_img));
		MyInfoNewActivity reopened = start(MyInfoNewActivity.class, null);
		// The wait covers both if_getui and the phone, so the reopened screen has loaded its data
		// before its icon is checked.
		waitFor(() -> text(reopened, R.id.if_getui).equals("0") && text(reopened, R.id.main_phone).length() > 0);
		assertEquals(R.drawable.ui_m13, icon(reopened, R.id.my_info3_img));
		click(reopened, R.id.my_info3_img);
		waitFor(() -> "1".equals(driver(1).getString("ifGetui")));
		settle();
		assertEquals(R.drawable.ui_m12, icon(reopened, R.id.my_info3_img));
	}

	@Test
	public void payPasswordOffGoesThroughTheSecurityCode() {
		MyInfoNewActivity tab = personTab("13800000006");
		click(tab, R.id.my_info4_img);
		// Driver 6's switch is on, so a click asks for a security code through request 101 instead
		// of changing it at once.
		ShadowActivity.IntentForResult asked = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(SecurityCodeDialogActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(101, asked.requestCode);
		assertEquals("13800000006", asked.intent.getStringExtra("phone"));
		// A RESULT_OK intent carrying flag Y is handed back directly in place of running the
		// dialog, and it turns the password off.
		shadowOf(tab).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("flag", "Y"));
		waitFor(() -> "0".equals(text(tab, R.id.if_password)));
		assertEquals("支付密码关闭!", lastToast());
		assertEquals("0", driver(6).getString("ifPassword"));
	}

	@Test
	public void versionCheckOffersTheUpdateOnlyWhenNewer() {
		MyInfoNewActivity tab = personTab("13800000001");
		click(tab, R.id.layout_testing);
		// At the current version the check only shows a toast and starts nothing. After version 2
		// it starts UpdateDialogss with the apk and folder URLs under the server's base URL.
		waitFor(() -> "您已是最高版本!".equals(lastToast()));
		assertNull(next(tab));
		SERVER.setLatestVerCode(2);
		click(tab, R.id.layout_testing);
		waitFor(() -> peek(tab) != null);
		Intent update = next(tab);
		assertEquals(UpdateDialogss.class.getName(), update.getComponent().getClassName());
		assertEquals(SERVER.baseUrl() + "download/tma-driver-2.apk", update.getStringExtra("versionUrl"));
		assertEquals(SERVER.baseUrl() + "download/", update.getStringExtra("updateUrl"));
	}

	@Test
	public void callAsksForThePermissionThenDials() {
		MyInfoNewActivity tab = personTab("13800000001");
		click(tab, R.id.call);
		// Without the permission, the first click only requests CALL_PHONE.
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(tab).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(tab).getAction()); // no dial yet
		// When a rationale is due, the click shows a toast and starts nothing. Once the permission
		// is granted, a click starts ACTION_DIAL with the tel: URI.
		shadowOf(tab.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
		click(tab, R.id.call);
		assertEquals("未获取拨打电话权限！", lastToast());
		assertNull(next(tab));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		click(tab, R.id.call);
		Intent dial = next(tab);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02155550100", dial.getDataString());
	}

	@Test
	public void qrCodeShowsTheDriversText() {
		MyInfoNewActivity tab = personTab("13800000001");
		click(tab, R.id.myMessage);
		waitFor(() -> peek(tab) != null);
		EncodeActivity qr = open(tab, EncodeActivity.class);
		assertTrue(describe(qr).contains("张三"));
	}

	@Test
	public void logoutForgetsTheAccount() {
		MyInfoNewActivity tab = personTab("13800000001");
		click(tab, R.id.btn_login_out);
		SharedPreferences sp = tab.getSharedPreferences("driver_info", Activity.MODE_PRIVATE);
		assertNull(sp.getString("loginName", null));
		assertNull(sp.getString("password", null));
		Intent intent = next(tab);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// The login screen is started on a new, cleared task, and once settled it starts nothing
		// further.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
		LoginActivity login = start(LoginActivity.class, intent);
		settle();
		assertNull(next(login));
	}

	/**
	 * Opening the drop-down turns the arrow down, and the popup is fetched as the latest one
	 * shown.
	 */
	static PopupWindow dropDown(MySpecDetailActivity spec) {
		click(spec, R.id.ll_choose_button);
		assertEquals(R.drawable.down_arrow, icon(spec, R.id.choose_button));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void vehicleShowsThePlateTypePickedAndSaves() {
		MyInfoNewActivity tab = personTab("13800000001");
		click(tab, R.id.my_car);
		EditMyCarActivity car = open(tab, EditMyCarActivity.class);
		Spinner types = (Spinner) car.findViewById(R.id.sp_vehicle_type);
		// The wait covers both the spinner and the plate type, since each is filled from its own
		// answer.
		waitFor(() -> types.getSelectedItemPosition() == 1 && text(car, R.id.tv_plate_type).length() > 0);
		assertEquals("冀B12345|大型汽车号牌|黄色", texts(car, R.id.et_vehicle_num, R.id.tv_plate_type, R.id.tv_vehicle_color));
		assertEquals("重型半挂牵引车", types.getSelectedItem());

		click(car, R.id.tv_plate_type);
		ShadowActivity.IntentForResult request = shadowOf(car).getNextStartedActivityForResult();
		PlateTypeActivity plates = start(PlateTypeActivity.class, request.intent);
		ListView list = list(plates, R.id.list_view_car_type);
		assertEquals(4, list.getCount());
		assertTrue(!shown(plates, R.id.ll_empty));
		// Picking plate item 3 sets both plate type and colour, which are handed back to the car
		// screen by hand.
		shadowOf(list).performItemClick(3);
		shadowOf(car).receiveResult(request.intent, shadowOf(plates).getResultCode(), shadowOf(plates).getResultIntent());
		assertEquals("新能源大型车号牌|黄绿色", texts(car, R.id.tv_plate_type, R.id.tv_vehicle_color));

		types.setSelection(3);
		// The plate is typed in lower case and stored upper-cased. The stored codes follow the
		// plate type and the vehicle type picked.
		type(car, R.id.et_vehicle_num, "冀b54321");
		click(car, R.id.btn_save);
		waitFor(() -> ShadowToast.showedToast("保存成功！"));
		JSONObject vehicle = driver(1).getJSONObject("vehicle");
		assertEquals("冀B54321 52 H03", vehicle.getString("vehicleNum") + " " + vehicle.getString("vehicleLicenseCode") + " " + vehicle.getString("vehicleTypeCode"));
	}

	@Test
	public void noPlateTypesShowTheEmptyView() {
		// With no plate styles on the server, the picker shows only its empty view.
		SERVER.store().list("plateStyles").clear();
		login("13800000001");
		PlateTypeActivity plates = start(PlateTypeActivity.class, null);
		waitFor(() -> shown(plates, R.id.ll_empty));
	}

	@Test
	public void usualGoodsShowsTheSavedOnePicksAndSaves() {
		MyInfoNewActivity tab = personTab("13800000001");
		click(tab, R.id.my_spec);
		MySpecDetailActivity spec = open(tab, MySpecDetailActivity.class);
		waitFor(() -> text(spec, R.id.my_spec_name).equals("钢铁"));
		PopupWindow popup = dropDown(spec);
		// Popup item 3 sets 焦炭 and the arrow turns right again. Saving stores id 3 with the name.
		shadowOf((ListView) popup.getContentView().findViewById(R.id.listview)).performItemClick(3);
		assertEquals("焦炭", text(spec, R.id.my_spec_name));
		assertEquals(R.drawable.right_arrow, icon(spec, R.id.choose_button));
		click(spec, R.id.my_spec_button);
		waitFor(() -> "常用货物已保存为焦炭".equals(lastToast()));
		assertEquals("3 焦炭", driver(1).getString("myCatalogId") + " " + driver(1).getString("myCatalogName"));
	}

	@Test
	public void nothingSavedOrPickedIsRefusedAndAClosedDropDownRaisesTheArrow() {
		// Driver 3 has no saved goods, so the name is empty and saving is refused. Dismissing the
		// popup also restores the right arrow, and nothing is stored.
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
		ListView list = list(select, R.id.my_spec_list_page);
		// The selector lists 5 goods. Item 2, 矿石, is handed back through onActivityResult called
		// directly, and saving stores id 2.
		assertEquals(5, list.getCount());
		shadowOf(list).performItemClick(2);
		spec.onActivityResult(0, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("矿石", text(spec, R.id.my_spec_name));
		click(spec, R.id.my_spec_button);
		waitFor(() -> "矿石".equals(driver(1).getString("myCatalogName")));
		assertEquals("2", driver(1).getString("myCatalogId"));
	}
}
