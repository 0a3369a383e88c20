/*
 * Checks the oil card screens against the test server: the entry with the card amount, the my-card
 * page, the card records with pull-to-refresh, paying at a station by a scanned code with and
 * without a pay password, the card list screen, and the QR code on the 我的 tab. Small helpers read
 * texts from a view or from an activity's whole window, count rows without footers, draw single
 * rows and fake a pull by dispatching touch events. scan() and scanned() set CaptureActivity's
 * result, start the scanner the payment screen launched and pass its answer back. Amounts are
 * checked as the card's totalUseAmount on the server, which a payment of 1.5 lowers.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.AppTest;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.CaptureActivity;
import com.zxing.EncodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The oil card: entry, my card page, card records, paying at a station, the card list screen. */
@RunWith(RobolectricTestRunner.class)
public class OilCardTest extends AppTest {

	@Before
	public void resetServer() throws Exception {
		SERVER.reset();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// The decor view covers the whole window, so ids can also be found in the activity's own
		// title areas.
		return text(a.getWindow().getDecorView(), id);
	}

	static int rows(ListView list) {
		// The footer is subtracted so that only records are counted.
		return list.getCount() - list.getFooterViewsCount();
	}

	/** The row the list shows at that position. */
	static View row(ListView list, int position) {
		// Drawn with a null convertView, so each call gives a fresh row for that position.
		return list.getAdapter().getView(position, null, list);
	}

	static void pullDown(View layout) {
		// Down at y 10, a move to y 400 after 50 ms, then up: a 390 px drag down at the same x,
		// which the layout takes as a pull to refresh.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	static JSONObject card(String cardId) {
		return SERVER.store().find("oilCards", "cardId", cardId);
	}

	@Test
	public void entryShowsTheCardAmountAndOpensTheStationList() {
		login("13800000001");
		JiaYouActivity a = start(JiaYouActivity.class, null);
		// The amount arrives from the server; the entry then passes the same figure to the station
		// list in the value extra.
		waitFor(() -> text(a, R.id.button_you).equals("消费卡券:860.00"));
		click(a, R.id.button_jump);
		Intent list = next(a);
		assertEquals(JiaYouListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("860.00", list.getStringExtra("value"));
		click(a, R.id.return_back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void myCardPageShowsTheCardAndOpensItsRecords() {
		login("13800000001");
		// The value extra is shown with a 点 suffix, while the name arrives later from the server.
		OizMyActivity a = start(OizMyActivity.class, new Intent().putExtra("value", "860.00"));
		assertEquals("860.00点", text(a, R.id.uncheck));
		waitFor(() -> text(a, R.id.main_iwant).equals("姓名:张三"));
		assertEquals("13800000001", text(a, R.id.main_phone));
		click(a, R.id.serve_column);
		Intent records = next(a);
		assertEquals(OizdetitleActivity.class.getName(), records.getComponent().getClassName());
		// The records intent carries the card's company, card and title ids, plus back, which the
		// records screen uses on return.
		assertEquals("3", records.getStringExtra("company_id"));
		assertEquals("1", records.getStringExtra("card_id"));
		assertEquals("5", records.getStringExtra("oil_title_id"));
		assertEquals("back", records.getStringExtra("back"));
		click(a, R.id.main_d);
		assertTrue(a.isFinishing());

		// With no mobile on the card, the phone field is left empty instead of keeping a value.
		card("1").remove("mobile");
		OizMyActivity none = start(OizMyActivity.class, new Intent().putExtra("value", "860.00"));
		waitFor(() -> text(none, R.id.main_iwant).equals("姓名:张三"));
		assertEquals("", text(none, R.id.main_phone));
	}

	@Test
	public void moreThanOneCardShowsNoAmountAndNoRecords() {
		// Driver 6 holds more than one card: the amount shows 0, an empty value is passed on, and
		// the records link gives a toast and starts nothing.
		login("13800000006");
		JiaYouActivity entry = start(JiaYouActivity.class, null);
		waitFor(() -> text(entry, R.id.button_you).equals("消费卡券:0"));
		click(entry, R.id.button_jump);
		assertEquals("", next(entry).getStringExtra("value"));

		OizMyActivity my = start(OizMyActivity.class, new Intent().putExtra("value", ""));
		settle();
		click(my, R.id.serve_column);
		assertNull(next(my));
		assertEquals("你暂无消费记录!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cardRecordsShowNewestFirstAndReloadOnPull() {
		login("13800000001");
		// The same extras the my-card page sends, so the records screen loads card 1.
		Intent intent = new Intent().putExtra("company_id", "3").putExtra("card_id", "1")
				.putExtra("oil_title_id", "5").putExtra("back", "back");
		OizdetitleActivity a = start(OizdetitleActivity.class, intent);
		ListView list = a.findViewById(R.id.content_view);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, rows(list));
		View newest = row(list, 0);
		assertEquals("唐山丰南加油站 0#柴油", text(newest, R.id.order_weight));
		assertEquals("单据来源:油站消费", text(newest, R.id.order_qty));
		assertEquals("收入金额:0.00", text(newest, R.id.order_price));
		assertEquals("消费金额:340.00", text(newest, R.id.order_amount));
		// Only the shape of the date is checked: date and time to the second.
		assertTrue(text(newest, R.id.oiztitle_data).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("单据来源:油卡转让", text(row(list, 1), R.id.order_qty));
		assertEquals("单据来源:运费计算", text(row(list, 2), R.id.order_qty));

		JSONObject r = new JSONObject();
		r.put("cardId", "1");
		r.put("driverId", 1);
		r.put("oilTitleName", "新记录");
		r.put("docuType", "10");
		r.put("inAmount", 5);
		r.put("outAmount", 0);
		// The new record is created now, so after the pull it is the newest and must appear at row
		// 0 of the 4.
		r.put("createDate", System.currentTimeMillis());
		SERVER.store().list("oilRecords").add(r);
		pullDown(a.findViewById(R.id.refresh_view));
		waitFor(() -> rows(list) == 4);
		assertEquals("新记录", text(row(list, 0), R.id.order_weight));

		click(a, R.id.img_back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void cardRecordsWithoutBackGoToTheOrderTabOfTheRunningMain() {
		// MainActivity is held by a controller so that the jump intent can be delivered with
		// newIntent.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, login("13800000001")).setup();
		click(main.get(), R.id.radio_person_info);
		OizdetitleActivity a = start(OizdetitleActivity.class, new Intent().putExtra("card_id", "1"));
		// Without the back extra, the back button opens MainActivity asking for the order_list
		// tab, and delivering that intent switches the tab.
		click(a, R.id.img_back);
		Intent jump = next(a);
		assertEquals(MainActivity.class.getName(), jump.getComponent().getClassName());
		assertEquals("order_list", jump.getStringExtra("JUMP_TO_PAGE"));
		main.pause().newIntent(jump).resume();
		assertEquals("order_list", main.get().getTabHost().getCurrentTabTag());
	}

	/** Opens PaymentActivity, lets the scanner stand-in read the code (null: cancelled) and hands its answer back. */
	static PaymentActivity scan(String code) {
		return scanned(start(PaymentActivity.class, null), code);
	}

	static PaymentActivity scanned(PaymentActivity pay, String code) {
		// Set before the scanner starts so it returns this code; null makes it return as
		// cancelled.
		CaptureActivity.setScanResult(code);
		Intent scanner = next(pay);
		assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
		ShadowActivity s = shadowOf(start(CaptureActivity.class, scanner));
		shadowOf(pay).receiveResult(scanner, s.getResultCode(), s.getResultIntent());
		// Only an 18-digit code leads to a lookup that fills commodity, so only then is there
		// something to wait for.
		if (code != null && code.matches("\\d{18}")) {
			waitFor(() -> text(pay, R.id.commodity).length() > 0);
		}
		return pay;
	}

	static Dialog resultDialog() {
		// Waits for a showing dialog that has result_button, which tells the result dialog apart
		// from the password dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.result_button) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void payingAtAStationWithoutPasswordOpensTheCardRecords() {
		login("13800000001");
		// Driver 1 pays without a password: confirming pays 1.50 at once, taking card 1 from 860
		// to 858.5.
		PaymentActivity pay = scan("110001000015000012");
		assertEquals("0#柴油", text(pay, R.id.commodity));
		assertEquals("唐山丰南加油站", text(pay, R.id.operatorname));
		assertEquals("1.50", text(pay, R.id.price));
		click(pay, R.id.notarize);
		Dialog d = resultDialog();
		assertEquals("您的消费已生效", text(d.getWindow().getDecorView(), R.id.dialog_message));
		assertEquals(858.5, card("1").getDoubleValue("totalUseAmount"), 0.001);
		d.findViewById(R.id.result_button).performClick();
		Intent records = next(pay);
		assertEquals(OizdetitleActivity.class.getName(), records.getComponent().getClassName());
		assertEquals("1", records.getStringExtra("card_id"));
		assertEquals("3", records.getStringExtra("company_id"));
		assertEquals("5", records.getStringExtra("oil_title_id"));
		// Without the back extra, the records screen will later jump to the main screen, and the
		// payment screen finishes.
		assertNull(records.getStringExtra("back"));
		assertTrue(pay.isFinishing());
	}

	static Dialog payPassword(PaymentActivity pay) {
		click(pay, R.id.notarize);
		Dialog d = ShadowDialog.getLatestDialog();
		// The password dialog shows the amount as ￥1.5.
		assertEquals("￥1.5", text(d.getWindow().getDecorView(), R.id.pay_amount));
		return d;
	}

	@Test
	public void passwordSwitchAsksThePasswordAndRefusesAWrongOne() {
		login("13800000006");
		PaymentActivity pay = scan("210001000015000012");
		Dialog d = payPassword(pay);
		// Cancel closes the dialog with a toast, and the next confirm opens a new one.
		d.findViewById(R.id.pay_cancel).performClick();
		assertEquals("交易已取消", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());

		d = payPassword(pay);
		((TextView) d.findViewById(R.id.pay_password)).setText("111111");
		d.findViewById(R.id.pay_sure).performClick();
		waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password is refused and card 2 stays at 20.0.
		assertEquals(20.0, card("2").getDoubleValue("totalUseAmount"), 0.001);

		d = payPassword(pay);
		((TextView) d.findViewById(R.id.pay_password)).setText("654321");
		d.findViewById(R.id.pay_sure).performClick();
		Dialog result = resultDialog();
		assertEquals("您的消费已生效", text(result.getWindow().getDecorView(), R.id.dialog_message));
		// The right password pays: 20 - 1.5 = 18.5, and the result button only closes the dialog.
		assertEquals(18.5, card("2").getDoubleValue("totalUseAmount"), 0.001);
		result.findViewById(R.id.result_button).performClick();
		assertFalse(result.isShowing());
		assertNull(next(pay));
		assertFalse(pay.isFinishing());
	}

	@Test
	public void cardBelowTheAmountFailsAndACancelledScanCloses() {
		login("13800000006");
		// ifPassword 0 turns the password off for driver 6, so confirming pays at once.
		SERVER.store().driverById(6).put("ifPassword", "0");
		PaymentActivity pay = scan("310001000015000012");
		click(pay, R.id.notarize);
		Dialog d = resultDialog();
		assertEquals("对不起，油卡支付失败，您的消费未能生效！", text(d.getWindow().getDecorView(), R.id.dialog_message));
		// Card 3 holds 1.0, less than 1.5, so the payment fails and the amount is unchanged.
		assertEquals(1.0, card("3").getDoubleValue("totalUseAmount"), 0.001);

		// A cancelled scan closes the payment screen.
		assertTrue(scan(null).isFinishing());
	}

	@Test
	public void unreadableCodesAndAFailedCardListKeepThePaymentScreen() {
		login("13800000001");
		// A 13-digit code and an 18-character code with a letter both fail the 18-digit check, so
		// no product is shown.
		for (String code : new String[]{"1100010000150", "11000100001500001A"}) {
			PaymentActivity pay = scan(code);
			settle();
			assertEquals("", text(pay, R.id.commodity));
		}
		SERVER.expireSessions();
		// Expiring the sessions forces a new login, and the changed password makes the card list
		// request fail.
		SERVER.store().driverById(1).put("password", "654321"); // the card list fails: the saved login is refused
		PaymentActivity pay = start(PaymentActivity.class, null);
		settle();
		SERVER.store().driverById(1).put("password", "123456");
		// With the password restored, a later scan and payment still go through on the same
		// screen.
		click(scanned(pay, "110001000015000012"), R.id.notarize);
		Dialog d = resultDialog();
		assertEquals(858.5, card("1").getDoubleValue("totalUseAmount"), 0.001);
		d.findViewById(R.id.result_button).performClick();
		assertFalse(d.isShowing());
		assertNull(next(pay));
	}

	@Test
	public void cardListScreenClosesItsPullAndGoesBack() {
		// The card list screen is started without a login; a pull still ends with 刷新成功 shown.
		OiztitleActivity a = start(OiztitleActivity.class, null);
		pullDown(a.findViewById(R.id.refresh_view));
		assertTrue(describe(a).contains("刷新成功"));
		click(a, R.id.img_back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void meTabShowsTheDriversRecordAsAQrCode() throws Exception {
		MainActivity main = start(MainActivity.class, login("13800000001"));
		((RadioButton) main.findViewById(R.id.radio_person_info)).setChecked(true);
		Activity me = currentTab(main);
		settle();
		// Drains the intents started while the tab loaded, so the next one taken comes from the
		// click.
		while (next(me) != null) {
		}
		click(me, R.id.myMessage);
		waitFor(() -> peek(me) != null);
		Intent qr = next(me);
		assertEquals(EncodeActivity.class.getName(), qr.getComponent().getClassName());
		String s1 = qr.getStringExtra("s1");
		assertTrue(s1.contains("13800000001"));
		EncodeActivity shown = start(EncodeActivity.class, qr);
		// The QR image is the first child of the page view; its ARGB pixels are read and decoded
		// with ZXing.
		ViewGroup page = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap code = ((BitmapDrawable) ((ImageView) page.getChildAt(0)).getDrawable()).getBitmap();
		int w = code.getWidth(), h = code.getHeight();
		int[] px = new int[w * h];
		code.getPixels(px, 0, w, 0, 0, w, h);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
		// The decoded text must equal the s1 extra, which contains the driver's phone.
		assertEquals(s1, new QRCodeReader().decode(image).getText());
	}
}
