package com.solretia.tma.gtx;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solretia.tma.dialog.SecurityCodeDialogActivity;
import com.solretia.tma.gtx.ui.UpdateDialogss;
import com.zxing.EncodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The 我的 tab (MyInfoNewActivity) reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PersonTabTest extends ProfileAppTest {

	@Test
	public void showsTheDriverAndItsSwitches() {
		MyInfoNewActivity tab = personTab("13800000001");
		String screen = describe(tab);
		assertTrue(screen, screen.contains("张三") && screen.contains("13800000001") && screen.contains("已认证"));
		assertEquals("已是最新版", text(tab, R.id.tv_version));
		assertEquals(R.drawable.ui_m12, icon(tab, R.id.my_info3_img)); // push on
	}

	@Test
	public void auditStatesAndNewVersion() {
		SERVER.setLatestVerCode(2);
		MyInfoNewActivity unchecked = personTab("13800000003");
		assertEquals("未审核", text(unchecked, R.id.audit_status));
		assertEquals("身份证照片不清晰，请重新上传", text(unchecked, R.id.uncheck));
		assertEquals("检测到新版本", text(unchecked, R.id.tv_version));
		assertEquals("已冻结", text(personTab("13800000004"), R.id.audit_status));
	}

	@Test
	public void pushSwitchFlipsAndStaysAfterReopening() {
		MyInfoNewActivity tab = personTab("13800000001");
		click(tab, R.id.my_info3_img);
		waitFor(() -> "0".equals(driver(1).getString("ifGetui")));
		settle();
		assertEquals(R.drawable.ui_m13, icon(tab, R.id.my_info3_img));
		MyInfoNewActivity reopened = start(MyInfoNewActivity.class, null);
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
		ShadowActivity.IntentForResult asked = Shadows.shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(SecurityCodeDialogActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(101, asked.requestCode);
		assertEquals("13800000006", asked.intent.getStringExtra("phone"));
		assertEquals("1", driver(6).getString("ifPassword"));
		Shadows.shadowOf(tab).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("flag", "Y"));
		waitFor(() -> "0".equals(text(tab, R.id.if_password)));
		assertEquals("支付密码关闭!", lastToast());
		assertEquals("0", driver(6).getString("ifPassword"));
	}

	@Test
	public void versionCheckOffersTheUpdateOnlyWhenNewer() {
		MyInfoNewActivity tab = personTab("13800000001");
		click(tab, R.id.layout_testing);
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
		assertEquals(Manifest.permission.CALL_PHONE, Shadows.shadowOf(tab).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(tab).getAction()); // no dial yet
		Shadows.shadowOf(tab.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
		click(tab, R.id.call);
		assertEquals("未获取拨打电话权限！", lastToast());
		assertNull(next(tab));
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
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
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
		LoginActivity login = start(LoginActivity.class, intent);
		settle();
		assertNull(next(login));
	}
}
