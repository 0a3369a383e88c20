/*
 * Covers driver registration in two steps. The pre-registration form must get a code, check its
 * fields one at a time, show server refusals in a dialog, register and lead to login. The full
 * registration screen must load catalogs, require three pictures, send the form and upload each
 * picture. picture() and picked() answer the PhotoSelectDialog: the camera path writes a file
 * where the camera was told to, and the album path returns a content URI and then a crop result.
 * The DriverApplication sheariamgepath fields are static, so tests reset them to "" before filling
 * the three slots.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.gtx.application.DriverApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AccountTest {

	/**
	 * Types the five pre-registration fields in form order. Tests pass a bad value in one place to
	 * hit one check.
	 */
	private static void fill(Activity a, String name, String phone, String code, String password, String again) {
		type(a, R.id.user_name, name);
		type(a, R.id.phone_number, phone);
		type(a, R.id.preregister_verify_code, code);
		type(a, R.id.password, password);
		type(a, R.id.con_password, again);
	}

	@Test
	public void registrationGetsACodeRegistersAndLogsIn() {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.register);
		PreRegisterActivity register = follow(login, PreRegisterActivity.class);
		// The rules link opens HtmlActivity with HTML_PAGE set to rual_page.
		click(register, R.id.sale_rual);
		Intent rules = next(register);
		assertEquals(HtmlActivity.class.getName(), rules.getComponent().getClassName());
		assertEquals("rual_page", rules.getStringExtra("HTML_PAGE"));

		type(register, R.id.phone_number, "13900000001");
		assertTrue(clickForToast(register, R.id.preregister_verify_code_button).startsWith("验证码已发送"));
		// The code typed is the last one the server issued for this phone, so registration
		// succeeds.
		fill(register, "周九", "13900000001", SERVER.lastCode("13900000001"), "abc123", "abc123");
		// The tuiguangren field ends up as the promoter field of the new driver record.
		type(register, R.id.tuiguangren, "王经理");
		((CheckBox) register.findViewById(R.id.checkBox)).setChecked(true);
		assertEquals("注册成功，请登录。", clickForToast(register, R.id.pre_register_button));
		JSONObject driver = SERVER.store().driverByPhone("13900000001");
		assertEquals("周九", driver.getString("name"));
		assertEquals("王经理", driver.getString("promoter"));

		LoginActivity again = follow(register, LoginActivity.class);
		// Once the login screen has started something, that something is the main screen: after
		// registering, the login goes through on its own.
		waitFor(() -> peek(again) != null);
		assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void theFormsChecksStopBadInput() {
		PreRegisterActivity register = start(PreRegisterActivity.class, null);
		// Each check stops the save with its own toast. Each step fixes one fault to reach the
		// next check: empty name, a phone number of 7 digits, passwords that differ, and the rules
		// not agreed to.
		assertEquals("真实名称不能为空。", clickForToast(register, R.id.pre_register_button));
		fill(register, "周九", "1390000", "1234", "abc123", "abc124");
		assertEquals("请输入正确的手机号码。", clickForToast(register, R.id.pre_register_button));
		type(register, R.id.phone_number, "13900000001");
		assertEquals("两次密码输入不一致，请检查。", clickForToast(register, R.id.pre_register_button));
		type(register, R.id.con_password, "abc123");
		assertEquals("请先同意交易规则。", clickForToast(register, R.id.pre_register_button));
	}

	@Test
	public void refusalsWithCode140ShowInAResultDialog() {
		PreRegisterActivity register = start(PreRegisterActivity.class, null);
		// 13800000001 is already registered, so asking for a code is refused in a dialog.
		type(register, R.id.phone_number, "13800000001");
		click(register, R.id.preregister_verify_code_button);
		waitFor(() -> dialogText().contains("该手机号码已注册，请直接登录。"));

		type(register, R.id.phone_number, "13900000001");
		click(register, R.id.preregister_verify_code_button);
		// Lets the code request for the new phone finish, so the wrong code 000000 is what gets
		// refused.
		settle();
		fill(register, "周九", "13900000001", "000000", "abc123", "abc123");
		((CheckBox) register.findViewById(R.id.checkBox)).setChecked(true);
		click(register, R.id.pre_register_button);
		waitFor(() -> dialogText().contains("验证码错误或已失效"));
	}

	/** A picture for the button through PhotoSelectDialog: the camera writes the file, or the album's picture is cropped. */
	private static void picture(RegisterActivity register, int button, boolean album) throws Exception {
		click(register, button);
		// next() gives the dialog request the button started. picked() answers it.
		picked(register, next(register), album);
	}

	/** The rest of picture(): the answer to the PhotoSelectDialog that the button asked for. */
	private static void picked(RegisterActivity register, Intent ask, boolean album) throws Exception {
		// The test starts the dialog from the screen's intent and hands its result code back,
		// which makes the screen start the camera or album request.
		PhotoSelectDialog select = start(PhotoSelectDialog.class, ask);
		click(select, album ? R.id.album : R.id.camera);
		shadowOf(register).receiveResult(ask, shadowOf(select).getResultCode(), null);
		Intent pick = next(register);
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// The picture is written to the file held in SystemProvider.picture. For the album this is
		// a new temporary file; for the camera, the path given as EXTRA_OUTPUT.
		SystemProvider.picture = album ? File.createTempFile("album", ".png")
				: new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(SystemProvider.picture)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		if (album) {
			// The album answers with a media content URI. The screen then asks for a crop, and the
			// crop result carries the bitmap under "data".
			shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
			Intent crop = next(register);
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			shadowOf(register).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		} else {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
			// The camera answers with an empty intent, since the picture is already at the output
			// path.
			shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent());
		}
		Thread.sleep(5);
	}

	@Test
	public void fullRegistrationUploadsThreePicturesAndRegisters() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(SystemProvider.class, "media");
		// The three static paths are cleared, so slots filled by earlier tests do not count.
		DriverApplication.sheariamgepath = DriverApplication.sheariamgepath2 = DriverApplication.sheariamgepath3 = "";
		String phone = "13900000002";
		// The code is issued straight in the server store, not through a request from the screen.
		String code = SERVER.store().issueCode(phone);
		RegisterActivity register = start(RegisterActivity.class, new Intent().putExtra("telephone", phone)
				.putExtra("contactType", "GR").putExtra("registerId", 0));
		Spinner catalogs = register.findViewById(R.id.register_catalog_spinner);
		// Five entries, with 未选择分类 as the first. Selecting position 2 makes the driver's catalogId
		// 2.
		waitFor(() -> catalogs.getCount() == 5);
		assertEquals("未选择分类", catalogs.getItemAtPosition(0).toString());
		catalogs.setSelection(2);
		type(register, R.id.driver_name, "周九");
		type(register, R.id.car_num, "沪a12345");
		type(register, R.id.id_num, "11010119900101123X");
		type(register, R.id.verify_code, code);
		// With no pictures, the save is refused.
		assertEquals("上传的3证不能为空！", clickForToast(register, R.id.done_register_button));

		picture(register, R.id.id_card_xc, false);
		picture(register, R.id.id_card2_xc, true);
		picture(register, R.id.id_card3_xc, false);
		// The paths are read only after all three pictures, since each pick sets one of the
		// fields.
		String[] files = {DriverApplication.sheariamgepath, DriverApplication.sheariamgepath2, DriverApplication.sheariamgepath3};
		assertEquals("注册成功！", clickForToast(register, R.id.done_register_button));
		assertEquals(LoginActivity.class.getName(), next(register).getComponent().getClassName());
		JSONObject driver = SERVER.store().driverByPhone(phone);
		assertEquals("沪A12345", driver.getString("carNum"));
		assertEquals(2, driver.getIntValue("catalogId"));
		for (String f : files) {
			// Each picture file must arrive on the server under its file name.
			waitFor(() -> SERVER.store().file(new File(f).getName()) != null);
		}
	}

	@Test
	public void aPictureTakenAcrossRecreationKeepsItsSlotAndTheFormIsSentBeforeTheCatalogs() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(SystemProvider.class, "media");
		DriverApplication.sheariamgepath = DriverApplication.sheariamgepath2 = DriverApplication.sheariamgepath3 = "";
		String phone = "13900000003";
		String code = SERVER.store().issueCode(phone);
		synchronized (SERVER.store()) { // the backend answers nothing, the catalog list neither, until the form is sent
			ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class,
					new Intent().putExtra("telephone", phone).putExtra("contactType", "GR")).setup();
			// The request for slot 2 is asked for before the screen is recreated. It is answered
			// on the new instance, which must still file the picture under slot 2 and leave slot 1
			// empty.
			click(c.get(), R.id.id_card2_xc);
			Intent ask = next(c.get());
			RegisterActivity register = c.recreate().get();
			picked(register, ask, false);
			assertEquals("", DriverApplication.sheariamgepath);
			assertTrue(DriverApplication.sheariamgepath2.length() > 0);
			picture(register, R.id.id_card_xc, false);
			picture(register, R.id.id_card3_xc, false);
			type(register, R.id.driver_name, "周九");
			type(register, R.id.car_num, "沪A54321");
			type(register, R.id.id_num, "11010119900101123X");
			type(register, R.id.verify_code, code);
			// Clears earlier toasts, so toast() reads the answer to this save.
			ShadowToast.reset();
			click(register, R.id.done_register_button);
		}
		assertEquals("注册成功！", toast());
		// The form was sent before the catalogs loaded, so the record has no catalogId.
		assertNull(SERVER.store().driverByPhone(phone).get("catalogId"));
	}
}
