package com.solretia.tma.gtx;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The older 我的资料 screen (MyInfoActivity, started by nothing) and its 评论详情 (CommentActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProfileAppTest.DeviceBitmapFactory.class)
public class MyInfoTest extends ProfileAppTest {

	static MyInfoActivity opened(String phone) {
		login(phone);
		MyInfoActivity info = start(MyInfoActivity.class, null);
		Spinner catalogs = (Spinner) info.findViewById(R.id.my_info_catalog_spinner);
		waitFor(() -> text(info, R.id.my_info_phone_edit_text).length() > 0 && catalogs.getAdapter() != null);
		return info;
	}

	@Test
	public void showsTheDataPhotosAndCatalogs() throws Exception {
		SERVER.store().putFile("idcard.png", Files.readAllBytes(Paths.get(PersonalDataTest.PNG)));
		driver(1).put("idcardName", "idcard.png");
		MyInfoActivity info = opened("13800000001");
		String screen = describe(info);
		for (String s : new String[]{"张三", "冀B12345", "130203198501011234", "LZZ1CLSB0FW123456", "RF0001", "钢铁"}) {
			assertTrue(s, screen.contains(s));
		}
		Spinner catalogs = (Spinner) info.findViewById(R.id.my_info_catalog_spinner);
		assertEquals("未选择分类", catalogs.getItemAtPosition(0).toString());
		assertEquals("钢铁", catalogs.getSelectedItem().toString());
		waitFor(() -> ((ImageView) info.findViewById(R.id.id_card_img)).getDrawable() != null); // from the server
		assertEquals(R.drawable.pi, Shadows.shadowOf(info.findViewById(R.id.id_card3_img).getBackground()).getCreatedFromResId());
	}

	@Test
	public void editSavesKeepingTheOcNumAndCancelRestores() {
		MyInfoActivity info = opened("13800000001");
		click(info, R.id.my_info_update_info_button);
		assertTrue(info.findViewById(R.id.my_info_name_edit_text).isEnabled());
		type(info, R.id.my_info_name_edit_text, "张三丰");
		((Spinner) info.findViewById(R.id.my_info_catalog_spinner)).setSelection(2);
		click(info, R.id.my_info_update_submit_button);
		waitFor(() -> text(info, R.id.my_info_catalog_text_view).equals("矿石"));
		assertEquals("张三丰", driver(1).getString("name"));
		assertEquals("1302030001", driver(1).getString("ocNum"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.my_info_update_info_button).getVisibility());

		click(info, R.id.my_info_update_info_button);
		type(info, R.id.my_info_name_edit_text, "王");
		click(info, R.id.my_info_update_cancel_button);
		assertEquals("张三丰", text(info, R.id.my_info_name_edit_text));
		assertEquals(View.GONE, info.findViewById(R.id.info_update_button_group).getVisibility());
	}

	@Test
	public void saveChecksTheFormOfADriverAndOfACompany() {
		MyInfoActivity info = opened("13800000001");
		click(info, R.id.my_info_update_info_button);
		Object[][] cases = {{R.id.my_info_name_edit_text, " ", "未输入姓名。"}, {R.id.my_info_name_edit_text, "张", "姓名输入过短"},
				{R.id.my_info_car_num_edit_text, "", "未输入车牌号。"}, {R.id.my_info_id_num_edit_text, "", "未输入身份证号。"},
				{R.id.my_info_id_num_edit_text, "12345", "身份证格式填写不正确。"}, {R.id.my_info_car_frame_num_edit_text, "", "未输入车架号。"}};
		for (Object[] c : cases) {
			type(info, R.id.my_info_name_edit_text, "张三丰");
			type(info, R.id.my_info_car_num_edit_text, "冀B12345");
			type(info, R.id.my_info_id_num_edit_text, "130203198501011234");
			type(info, R.id.my_info_car_frame_num_edit_text, "LZZ1");
			type(info, (Integer) c[0], (String) c[1]);
			click(info, R.id.my_info_update_submit_button);
			assertEquals(c[2], lastToast());
		}
		settle();
		assertEquals("张三", driver(1).getString("name"));

		driver(1).put("userType", "GS");
		driver(1).put("taxNum", "91130200MA0000000X");
		MyInfoActivity company = opened("13800000001");
		assertEquals("公司名称：", text(company, R.id.my_info_name_tv));
		assertEquals("91130200MA0000000X", text(company, R.id.my_info_id_num_edit_text));
		assertEquals("营业执照", text(company, R.id.c1));
		assertEquals(View.GONE, company.findViewById(R.id.my_info_car_num_edit_text).getVisibility());
		click(company, R.id.my_info_update_info_button);
		type(company, R.id.my_info_id_num_edit_text, "");
		click(company, R.id.my_info_update_submit_button);
		assertEquals("未输入税号。", lastToast());
	}

	@Test
	public void commentsShowWhoWhatWhenAndStarsOrNoRating() {
		MyInfoActivity info = opened("13800000001");
		click(info, R.id.my_info_comment_detail_button);
		CommentActivity comments = open(info, CommentActivity.class);
		ListView list = (ListView) comments.findViewById(R.id.content_view);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter rows = list.getAdapter();
		assertEquals(3, rows.getCount() - list.getFooterViewsCount());
		View rated = rows.getView(0, null, list);
		String row = describe(rated);
		assertTrue(row, row.contains("唐山钢铁集团物流部：") && row.contains("准时到达，装货配合好。") && row.matches("(?s).*\\d\\d:\\d\\d.*"));
		View unrated = rows.getView(2, null, list);
		assertEquals(View.GONE, unrated.findViewById(R.id._driver_rating).getVisibility());
		assertEquals(View.VISIBLE, unrated.findViewById(R.id.driver_rating_label).getVisibility());
		View reused = rows.getView(0, unrated, list); // a rated row drawn in the unrated one's place
		assertEquals(View.VISIBLE, reused.findViewById(R.id._driver_rating).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.driver_rating_label).getVisibility());
		assertEquals(R.drawable.rating_5, Shadows.shadowOf(((ImageView) reused.findViewById(R.id._driver_rating)).getDrawable()).getCreatedFromResId());
		assertNull(next(comments));
	}
}
