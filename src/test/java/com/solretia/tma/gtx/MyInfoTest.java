/*
 * Checks the profile screen (its data, photo, catalog spinner, edit, save, cancel and form checks
 * for a driver and for a company), the comment list it opens, the HTML page screen, and the
 * evaluation rows. opened() logs in, starts MyInfoActivity with no intent and waits for both the
 * driver's data and the catalog list to arrive. Server records are read and changed through
 * driver(1) between steps to check what was saved. The class runs with ProfileAppTest's
 * DeviceBitmapFactory shadow.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens started by nothing or from sign-in: 我的资料 (MyInfoActivity) with 评论详情, HtmlActivity, EvaluationActivity's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProfileAppTest.DeviceBitmapFactory.class)
public class MyInfoTest extends ProfileAppTest {

	/**
	 * Both conditions are needed because the driver's data fills the phone field while the
	 * catalogs give the spinner its adapter, and the two arrive separately.
	 */
	static MyInfoActivity opened(String phone) {
		login(phone);
		MyInfoActivity info = start(MyInfoActivity.class, null);
		Spinner catalogs = (Spinner) info.findViewById(R.id.my_info_catalog_spinner);
		waitFor(() -> text(info, R.id.my_info_phone_edit_text).length() > 0 && catalogs.getAdapter() != null);
		return info;
	}

	@Test
	public void showsTheDataPhotosAndCatalogs() throws Exception {
		// Stores a PNG on the server and names it on the driver, so that the ID card image has a
		// file to load.
		SERVER.store().putFile("idcard.png", Files.readAllBytes(Paths.get(PersonalDataTest.PNG)));
		driver(1).put("idcardName", "idcard.png");
		MyInfoActivity info = opened("13800000001");
		String screen = describe(info);
		for (String s : new String[]{"张三", "冀B12345", "130203198501011234", "LZZ1CLSB0FW123456", "RF0001", "钢铁"}) {
			assertTrue(s, screen.contains(s));
		}
		Spinner catalogs = (Spinner) info.findViewById(R.id.my_info_catalog_spinner);
		// Position 0 holds the placeholder entry, and the selected entry is the driver's own
		// catalog.
		assertEquals("未选择分类", catalogs.getItemAtPosition(0).toString());
		assertEquals("钢铁", catalogs.getSelectedItem().toString());
		waitFor(() -> ((ImageView) info.findViewById(R.id.id_card_img)).getDrawable() != null); // from the server
	}

	@Test
	public void editSavesKeepingTheOcNumAndCancelRestores() {
		MyInfoActivity info = opened("13800000001");
		click(info, R.id.my_info_update_info_button);
		assertTrue(info.findViewById(R.id.my_info_name_edit_text).isEnabled());
		type(info, R.id.my_info_name_edit_text, "张三丰");
		((Spinner) info.findViewById(R.id.my_info_catalog_spinner)).setSelection(2);
		click(info, R.id.my_info_update_submit_button);
		// The catalog text only changes once the save has come back; position 2 is shown as 矿石.
		waitFor(() -> text(info, R.id.my_info_catalog_text_view).equals("矿石"));
		// The edited name and the spinner position are saved, while ocNum keeps its old value,
		// which was not on the form.
		assertEquals("张三丰|1302030001|2", driver(1).getString("name") + "|" + driver(1).getString("ocNum") + "|" + driver(1).get("catalogId"));
		// After a save the screen returns to view mode with the edit button shown.
		assertTrue(shown(info, R.id.my_info_update_info_button));
		click(info, R.id.my_info_update_info_button);
		type(info, R.id.my_info_name_edit_text, "王");
		// Cancel puts back the last saved name, not the typed 王, and hides the save and cancel
		// group.
		click(info, R.id.my_info_update_cancel_button);
		assertEquals("张三丰", text(info, R.id.my_info_name_edit_text));
		assertTrue(!shown(info, R.id.info_update_button_group));
	}

	@Test
	public void saveChecksTheFormOfADriverAndOfACompany() {
		MyInfoActivity info = opened("13800000001");
		click(info, R.id.my_info_update_info_button);
		// Each case is a field id, the value typed into it and the toast the submit must give.
		Object[][] cases = {{R.id.my_info_name_edit_text, " ", "未输入姓名。"}, {R.id.my_info_name_edit_text, "张", "姓名输入过短"},
				{R.id.my_info_car_num_edit_text, "", "未输入车牌号。"}, {R.id.my_info_id_num_edit_text, "", "未输入身份证号。"},
				{R.id.my_info_id_num_edit_text, "12345", "身份证格式填写不正确。"}, {R.id.my_info_car_frame_num_edit_text, "", "未输入车架号。"}};
		// All four fields are refilled with valid values before one is overridden, so each case
		// fails only on its own field.
		for (Object[] c : cases) {
			type(info, R.id.my_info_name_edit_text, "张三丰");
			type(info, R.id.my_info_car_num_edit_text, "冀B12345");
			type(info, R.id.my_info_id_num_edit_text, "130203198501011234");
			// A short frame number is typed; only an empty one is refused among these cases.
			type(info, R.id.my_info_car_frame_num_edit_text, "LZZ1");
			type(info, (Integer) c[0], (String) c[1]);
			click(info, R.id.my_info_update_submit_button);
			assertEquals(c[2], lastToast());
		}
		// None of the refused submits reached the server, so the name is still 张三.
		settle();
		assertEquals("张三", driver(1).getString("name"));

		// Turning the driver into a company (type GS) with a tax number changes the labels, puts
		// the tax number in the ID field and hides the car number field.
		driver(1).put("userType", "GS");
		driver(1).put("taxNum", "91130200MA0000000X");
		MyInfoActivity company = opened("13800000001");
		assertEquals("公司名称：|税号：|91130200MA0000000X|营业执照", texts(company, R.id.my_info_name_tv, R.id.my_info_id_num_tv,
				R.id.my_info_id_num_edit_text, R.id.c1));
		assertTrue(!shown(company, R.id.my_info_car_num_edit_text));
		click(company, R.id.my_info_update_info_button);
		// For a company, the emptied ID field is checked as a tax number.
		type(company, R.id.my_info_id_num_edit_text, "");
		click(company, R.id.my_info_update_submit_button);
		assertEquals("未输入税号。", lastToast());
		// Cancel restores both the name and the tax number.
		click(company, R.id.my_info_update_cancel_button);
		assertEquals("张三|91130200MA0000000X", texts(company, R.id.my_info_name_edit_text, R.id.my_info_id_num_edit_text));
	}

	@Test
	public void withoutItsAnswersTheFormStillCancelsAndSaves() {
		login("13800000001");
		SERVER.expireSessions();
		// Expiring the sessions forces a new login, and the changed password makes it fail.
		driver(1).put("password", "654321"); // the driver's data fails, so no catalogs: the saved login is refused
		MyInfoActivity info = start(MyInfoActivity.class, null);
		settle();
		// Edit and cancel still work when the screen got no answers.
		click(info, R.id.my_info_update_info_button);
		click(info, R.id.my_info_update_cancel_button);
		assertTrue(shown(info, R.id.my_info_update_info_button));
		// With the password restored, a save sends the form and the server keeps the new name.
		driver(1).put("password", "123456");
		click(info, R.id.my_info_update_info_button);
		type(info, R.id.my_info_name_edit_text, "张三丰");
		type(info, R.id.my_info_car_num_edit_text, "冀B12345");
		type(info, R.id.my_info_id_num_edit_text, "130203198501011234");
		type(info, R.id.my_info_car_frame_num_edit_text, "LZZ1");
		click(info, R.id.my_info_update_submit_button);
		waitFor(() -> "张三丰".equals(driver(1).getString("name")));
	}

	@Test
	public void commentsShowWhoWhatWhenAndStarsOrNoRating() {
		MyInfoActivity info = opened("13800000001");
		click(info, R.id.my_info_comment_detail_button);
		// Three comments are listed, counted without the footer.
		ListView list = list(open(info, CommentActivity.class), R.id.content_view);
		assertEquals(3, list.getCount() - list.getFooterViewsCount());
		String rated = describe(row(list, 0, null));
		// (?s) lets .* cross the line breaks of the described row: author, text and a time.
		assertTrue(rated, rated.matches("(?s).*唐山钢铁集团物流部：.*准时到达，装货配合好。.*\\d\\d:\\d\\d.*"));
		View unrated = row(list, 2, null);
		assertTrue(!shown(unrated, R.id._driver_rating) && shown(unrated, R.id.driver_rating_label));
		// Drawing rated row 0 into the unrated row's view must show the stars again, hide the
		// no-rating label and set the 5-star image.
		View reused = row(list, 0, unrated); // a rated row drawn into the unrated one's view
		assertTrue(shown(reused, R.id._driver_rating) && !shown(reused, R.id.driver_rating_label));
		assertEquals(R.drawable.rating_5, shadowOf(((ImageView) reused.findViewById(R.id._driver_rating)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * The page shown is read as the WebView's last loaded URL.
	 */
	static String page(HtmlActivity html) {
		return shadowOf((WebView) html.findViewById(R.id.order_detail_webView)).getLastLoadedUrl();
	}

	@Test
	public void pagesShowCloseAndPassOnTheirAlerts() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.register);
		// The rules page is reached as a user would reach it: login, then register, then the rules
		// link.
		PreRegisterActivity register = open(login, PreRegisterActivity.class);
		click(register, R.id.sale_rual);
		HtmlActivity rules = open(register, HtmlActivity.class);
		assertEquals("file:///android_asset/rual_page.html", page(rules));
		// Opening the asset throws if it is not packaged, so this checks that the loaded file
		// exists.
		rules.getAssets().open("rual_page.html").close();
		WebView web = (WebView) rules.findViewById(R.id.order_detail_webView);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The JsResult is built by reflection around a proxy receiver whose methods do nothing, so
		// that the chrome client's onJsAlert can be called directly.
		Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
		Object done = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null);
		JsResult result = ReflectionHelpers.callConstructor(JsResult.class, ReflectionHelpers.ClassParameter.from(receiver, done));
		shadowOf(web).getWebChromeClient().onJsAlert(web, page(rules), "请先阅读协议", result);
		// The page's alert text is shown as the message of an alert dialog.
		assertEquals("请先阅读协议", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(rules, R.id.back_web);
		assertTrue(rules.isFinishing());
		// The HTML_PAGE extra names the asset without .html, and the screen loads that file from
		// android_asset.
		HtmlActivity service = start(HtmlActivity.class, new Intent().putExtra("HTML_PAGE", "cs_page")); // as MainPageActivity opens it
		assertEquals("file:///android_asset/cs_page.html", page(service));
		service.getAssets().open("cs_page.html").close();
	}

	@Test
	public void evaluationRowsKeepTheirOwnChoiceWhenRedrawn() {
		login("13800000001");
		ListView list = list(start(EvaluationActivity.class, null), R.id.listview);
		View first = row(list, 0, null);
		RadioButton middle = (RadioButton) first.findViewById(R.id.radiobutton2);
		// Choosing the middle answer stores 一般 in row 0's map under integral.
		middle.performClick();
		assertEquals("一般", ((Map) list.getItemAtPosition(0)).get("integral"));
		// Reusing row 0's view for row 1 must clear the check (-1), and row 1's map has no
		// integral.
		View second = row(list, 1, first); // the first row's view drawn again for the second row
		assertEquals(-1, ((RadioGroup) second.findViewById(R.id.radiogroup1)).getCheckedRadioButtonId());
		assertNull(((Map) list.getItemAtPosition(1)).get("integral"));
		// Drawing row 0 into that view again restores its own middle answer.
		assertTrue(((RadioButton) row(list, 0, second).findViewById(R.id.radiobutton2)).isChecked());
	}
}
