package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.AppTest;
import com.solretia.tma.view.Delivery;
import com.solretia.tma.view.Transport;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Deliveries as a driver reaches them: logged in from LoginActivity, the delivery tab of MainActivity. */
abstract class DeliveryCase extends AppTest {

	@Before
	public void resetServer() throws Exception {
		SERVER.reset();
	}

	static JSONObject record(int deliveryId) {
		return SERVER.store().find("deliveries", "deliveryId", deliveryId);
	}

	static DeliveryListActivity deliveryTab(String phone) {
		RuntimeEnvironment.getApplication().getSharedPreferences("driver_info", 0).edit().clear().commit(); // no saved account logs in by itself
		MainActivity main = start(MainActivity.class, login(phone));
		((RadioButton) main.findViewById(R.id.radio_delivery_list)).setChecked(true);
		DeliveryListActivity list = (DeliveryListActivity) currentTab(main);
		settle();
		return list;
	}

	/** The list's own adapter (the list view wraps it with its footer). */
	static ListAdapter adapter(Activity list) {
		ListAdapter a = ((ListView) list.findViewById(R.id.content_view)).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The row of the delivery (transport) as the list's adapter draws it, into the recycled view if given. */
	static View row(Activity list, int id, View recycled) {
		ListAdapter a = adapter(list);
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if ((item instanceof Delivery ? ((Delivery) item).getDeliveryId() : ((Transport) item).getTransId()) == id) {
				return a.getView(i, recycled, (ListView) list.findViewById(R.id.content_view));
			}
		}
		throw new AssertionError("no row " + id);
	}

	/** Drags the list down from its top and lets go (PullToRefreshLayout refreshes). */
	static void pull(Activity activity) {
		ListView lv = (ListView) activity.findViewById(R.id.content_view);
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View layout = activity.findViewById(R.id.refresh_view);
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 50, i == 0 ? 10 : 2000, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		settle();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of the views, each followed by "|". */
	static String texts(View root, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(text(root, id)).append('|');
		}
		return sb.toString();
	}

	/** Taps the row and opens the detail screen with the intent the list started. */
	static DeliveryDetailActivity open(DeliveryListActivity list, int deliveryId) {
		row(list, deliveryId, null).findViewById(R.id.res_list).performClick();
		DeliveryDetailActivity detail = start(DeliveryDetailActivity.class, next(list));
		waitFor(() -> text(detail, R.id.order_status).length() > 0);
		return detail;
	}

	/** Presses 确定 in the confirmation dialog. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
	}

	static String toastAfter(Runnable action) {
		ShadowToast.reset();
		action.run();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Hands the result of the screen the list started back to the list, as Android would. */
	static void backTo(Activity list, Activity started) {
		shadowOf(list).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}
}
