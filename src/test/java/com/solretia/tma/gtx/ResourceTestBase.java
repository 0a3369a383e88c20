package com.solretia.tma.gtx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.AppTest;
import com.solretia.tma.autoload.PullableListView;
import com.solretia.tma.view.City;
import com.solretia.tma.view.ResourceOrd;
import com.solretia.tma.view.province;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the goods-offer screens: logging in to the first tab, rows, gestures and dialogs. */
public abstract class ResourceTestBase extends AppTest {

	@Before
	public void resetServer() throws Exception {
		SERVER.reset();
	}

	/** Logs in through the login screen (no saved account logs in by itself); the intent of the main screen. */
	public static Intent login(String phone) {
		RuntimeEnvironment.getApplication().getSharedPreferences("driver_info", 0).edit().clear().commit();
		return AppTest.login(phone);
	}

	/** Logs in and opens the first tab once its list has loaded. */
	static ResourceListActivity openList(String phone) {
		ResourceListActivity list = (ResourceListActivity) currentTab(start(MainActivity.class, login(phone)));
		waitFor(() -> list(list).getAdapter() != null);
		return list;
	}

	/** Waits for the activity to start a screen of the class; other screens started meanwhile are passed over. */
	static Intent started(Activity a, Class<?> cls) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i = next(a);
			found[0] = i != null && cls.getName().equals(i.getComponent().getClassName()) ? i : null;
			return found[0] != null;
		});
		return found[0];
	}

	/** Adds n copies of the offer, numbered 2001 on. */
	static void copies(int publishId, int n) {
		JSONObject like = SERVER.store().find("offers", "publishId", publishId);
		for (int i = 1; i <= n; i++) {
			JSONObject o = (JSONObject) like.clone();
			o.put("publishId", 2000 + i);
			SERVER.store().list("offers").add(o);
		}
	}

	/** At the end of a first page (last row 2006), a load-more fails and ends; the next scroll loads the rest. */
	static void loadMoreFailsThenLoads(Activity a, int total) {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("driver_info", Activity.MODE_PRIVATE);
		SERVER.expireSessions();
		sp.edit().putString("password", "x").commit();
		row(a, 2006);
		has(describe(list(a)), "正在加载...");
		later();
		waitFor(() -> describe(list(a)).contains("上拉加载更多"));
		sp.edit().putString("password", "123456").commit();
		((PullableListView) list(a)).onScrollStateChanged(list(a), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		later();
		waitFor(() -> rows(a) == total);
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.content_view);
	}

	/** Number of offers in the list. */
	static int rows(Activity a) {
		ListView lv = list(a);
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	/** The row of an offer scrolled into view, or null when the list has no such offer. */
	static View row(Activity a, int publishId) {
		ListView lv = list(a);
		for (int i = 0; i < rows(a); i++) {
			if (((ResourceOrd) lv.getAdapter().getItem(i)).getPublishId() == publishId) {
				lv.setSelection(i);
				waitFor(() -> true);
				return lv.getChildAt(i - lv.getFirstVisiblePosition());
			}
		}
		return null;
	}

	/** Lets the screens' one-second delays pass. */
	static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	/** Pulls the list down from its top, lets go and waits until the refresh has finished. */
	static void pull(Activity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		list(a).setSelection(0);
		waitFor(() -> true);
		View p = a.findViewById(R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		float[] ys = {10, 200, 400};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
		}
		later();
		waitFor(() -> describe(p).contains("刷新成功") || describe(p).contains("刷新失败"));
	}

	static String dialogText() {
		return describe(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Presses a button of the dialog on top. */
	static void press(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		waitFor(() -> true);
	}

	static void has(String text, String... parts) {
		for (String p : parts) {
			assertTrue(p + " not in\n" + text, text.contains(p));
		}
	}

	/** Taps the row of a place or variety list by its name. */
	static void pick(Activity a, String name) {
		ListView lv = (ListView) a.findViewById(R.id.list_page);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			String n = item instanceof province ? ((province) item).getName() : ((City) item).getName();
			if (n.equals(name)) {
				lv.setSelection(i);
				waitFor(() -> true);
				View v = lv.getChildAt(i - lv.getFirstVisiblePosition());
				lv.performItemClick(v, i, i);
				return;
			}
		}
		throw new AssertionError(name);
	}

	static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
