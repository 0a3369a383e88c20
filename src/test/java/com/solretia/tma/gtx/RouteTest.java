/*
 * Drives the frequent-routes screens against the shared fake SERVER, which each test resets first.
 * The helpers chain the screens as a user would. loginToMain and openFromPersonTab reach
 * MyRouteActivity, and open waits for its load to end. rows flattens each list row into the line a
 * user reads, and stored reads the routes the fake server holds for driver 1, so the tests can
 * compare screen and store. pick walks the province picker and then the city picker that a search
 * screen launches, and back replays the platform's return order so the picker's result lands
 * between restart and resume.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's frequent routes: the list, deleting, adding through the province and city pickers. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest extends AppTest {

	@Before
	public void resetServer() throws Exception {
		// Each test deletes, clears or adds routes in the fake store, so it is reset to its seed
		// before every test; without this the counts asserted below would depend on test order.
		SERVER.reset();
	}

	/** Logs the seeded driver in through LoginActivity and opens the main screen. */
	static MainActivity loginToMain() {
		return start(MainActivity.class, login("13800000001"));
	}

	/** Person tab → 常跑路线. */
	static MyRouteActivity openFromPersonTab() {
		MainActivity main = loginToMain();
		((RadioButton) main.findViewById(R.id.radio_person_info)).setChecked(true);
		Activity person = currentTab(main);
		click(person, R.id.my_route);
		return open(next(person));
	}

	static MyRouteActivity open(Intent intent) {
		// Fails early if the click started some other screen, so a wrong target is reported here
		// rather than later as a missing view.
		assertEquals(MyRouteActivity.class.getName(), intent.getComponent().getClassName());
		MyRouteActivity routes = start(MyRouteActivity.class, intent);
		// The list loads asynchronously, and progress_route going GONE marks the load as finished,
		// so callers may read rows as soon as open returns.
		waitFor(() -> routes.findViewById(R.id.progress_route).getVisibility() == View.GONE);
		return routes;
	}

	/** The rows of the list as the user reads them. */
	static List<String> rows(MyRouteActivity routes) {
		List<String> out = new ArrayList<String>();
		ListView list = routes.findViewById(R.id.my_route_list);
		ListAdapter adapter = list.getAdapter();
		// The loop reads nothing while the list is hidden or has no adapter, which is how an empty
		// route list yields an empty result rather than stale rows.
		for (int i = 0; list.getVisibility() == View.VISIBLE && adapter != null && i < adapter.getCount(); i++) {
			// describe labels each view with its kind; stripping those labels and the line breaks
			// turns a row into one line, like the two expected rows in the list test.
			out.add(describe(adapter.getView(i, null, list)).replaceAll("(text|button): ", "").replace("\n", " ").trim());
		}
		return out;
	}

	static List<JSONObject> stored() {
		// Driver 1's routes in the fake store; the tests check their count and routeId values
		// against what the screen shows.
		return SERVER.store().ofDriver("routes", 1, "routeId");
	}

	/** Picks a province, then a city, in the pickers the given screen starts; gives the province picker. */
	static ProvincesActivity pick(Activity from, String province, String city) {
		Intent toProvinces = next(from);
		ProvincesActivity provinces = start(ProvincesActivity.class, new Intent(toProvinces));
		ListView list = provinces.findViewById(R.id.list_page);
		choose(list, province);
		// Choosing a province starts the city picker, and choosing a city must finish that picker,
		// which the next assertion checks.
		CityActivity cities = start(CityActivity.class, next(provinces));
		choose(cities.findViewById(R.id.list_page), city);
		assertTrue(cities.isFinishing());
		// The province picker is returned because its result code and result intent are what back
		// delivers to the search screen.
		return provinces;
	}

	static void choose(ListView list, String text) {
		// Each row is built fresh from the adapter and matched on its name text, and the first
		// exact match is clicked with the adapter's id, so duplicate names pick the earliest.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		// Reaching here means no row's name equals the text, for instance a province that is
		// absent from the picker's data.
		throw new AssertionError(text + " not listed");
	}

	/** Back on the screen after the pickers: onRestart/onStart, the picker's result if asked for, onResume (Android's order). */
	static void back(ActivityController<?> screen, Intent asked, ProvincesActivity picker) {
		screen.restart();
		// asked is null when the screen launched the picker without a result being fed back, as
		// with the older search screen, so nothing is delivered there.
		if (asked != null) {
			shadowOf(screen.get()).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		}
		screen.resume();
	}

	@Test
	public void listShowsRoutesAndDeletingReloadsUntilNoneAreLeft() {
		MyRouteActivity routes = openFromPersonTab();
		assertEquals(List.of("路线1 编号： 1 删除 起始地： 河北省唐山市 目的地： 天津市天津市",
				"路线2 编号： 2 删除 起始地： 山西省太原市 目的地： 北京市北京市"), rows(routes));
		assertEquals(View.VISIBLE, routes.findViewById(R.id.add_my_route).getVisibility());

		ListView list = routes.findViewById(R.id.my_route_list);
		// Deleting row 0 removes route 1 on the server and reloads the list, leaving route 2 alone
		// on both sides.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete_route).performClick();
		waitFor(() -> rows(routes).size() == 1);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, (int) stored().get(0).getInteger("routeId"));
		assertEquals(1, stored().size());

		// a route deleted meanwhile elsewhere: the server refuses, the list stays
		SERVER.store().list("routes").clear();
		// The same row now names a route the store no longer holds, so the server's refusal must
		// leave the one row in place.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete_route).performClick();
		waitFor(() -> "该路线不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(routes).size());

		// A fresh screen reads the now empty store, so there are no rows and the no-data text
		// shows instead.
		MyRouteActivity none = open(new Intent(routes, MyRouteActivity.class));
		assertEquals(List.of(), rows(none));
		assertEquals(View.VISIBLE, none.findViewById(R.id.no_date_text).getVisibility());
	}

	@Test
	public void addingThroughThePickersStoresTheRouteAndTheListHasIt() {
		MyRouteActivity routes = openFromPersonTab();
		click(routes, R.id.add_my_route);
		// The add button starts the search screen and finishes the list, so the list has to be
		// reopened later to see the new route.
		Intent toSearch = next(routes);
		assertTrue(routes.isFinishing());
		// Built through a controller rather than start so the test can pause, stop and resume the
		// screen around each picker.
		ActivityController<MyRouteSearchActivity> c = Robolectric.buildActivity(MyRouteSearchActivity.class, toSearch).setup();
		MyRouteSearchActivity search = c.get();

		// Inserting with no start place is refused with a toast.
		click(search, R.id.insert_route_button);
		assertEquals("起始地不能为空", ShadowToast.getTextOfLatestToast());
		// Each field is filled in turn. Clicking it starts the province picker, the screen is
		// paused and stopped as when it is covered, and back delivers the picker's result. After
		// the start field alone, the insert is refused for the missing destination.
		for (int field : new int[]{R.id.starePlate, R.id.endPlate}) {
			click(search, field);
			// The launch intent is kept so that receiveResult can pair the picker's result with
			// this request.
			Intent picker = peek(search);
			c.pause().stop();
			back(c, picker, pick(search, field == R.id.starePlate ? "河北省" : "江苏省", field == R.id.starePlate ? "石家庄市" : "南京市"));
			if (field == R.id.starePlate) {
				click(search, R.id.insert_route_button);
				assertEquals("目的地不能为空", ShadowToast.getTextOfLatestToast());
			}
		}
		assertTrue(((EditText) search.findViewById(R.id.starePlate)).getText().toString().contains("石家庄"));
		assertTrue(((EditText) search.findViewById(R.id.endPlate)).getText().toString().contains("南京"));
		// Once a start place is chosen, the start marker's image is the select drawable.
		assertEquals(R.drawable.select, shadowOf(((android.widget.ImageView) search.findViewById(R.id.iv_select_start)).getDrawable()).getCreatedFromResId());
		// Picking alone stores nothing, so the two seeded routes are still the only ones.
		assertEquals(2, stored().size());

		click(search, R.id.insert_route_button);
		// The screen finishes once the server accepts the route.
		waitFor(search::isFinishing);
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		JSONObject added = stored().get(0);
		assertEquals("河北省|石家庄市|江苏省|南京市", added.getString("startProvince") + "|" + added.getString("startCity")
				+ "|" + added.getString("endProvince") + "|" + added.getString("endCity"));

		MyRouteActivity reopened = open(new Intent(search, MyRouteActivity.class));
		// Three routes reach the limit, so the add button is hidden and a dialog states the
		// maximum.
		assertEquals(3, rows(reopened).size());
		assertEquals("路线3 编号： 3 删除 起始地： 河北省石家庄市 目的地： 江苏省南京市", rows(reopened).get(2));
		assertEquals(View.GONE, reopened.findViewById(R.id.add_my_route).getVisibility());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("常用路线最多设置三条", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void olderSearchScreenAddsTheRouteAndOpensTheList() {
		loginToMain();
		// This older screen is started without an intent; back passes null because no picker
		// result is fed back, yet both fields must show province and city joined by a hyphen once
		// each picker closes.
		ActivityController<MyRrouteSearchActivity> c = Robolectric.buildActivity(MyRrouteSearchActivity.class).setup();
		MyRrouteSearchActivity search = c.get();
		click(search, R.id.insert_route_button);
		assertEquals("起始地不能为空", ShadowToast.getTextOfLatestToast());
		for (int but : new int[]{R.id.start_but, R.id.end_but}) {
			click(search, but);
			c.pause().stop();
			back(c, null, pick(search, but == R.id.start_but ? "山西省" : "河北省", but == R.id.start_but ? "大同市" : "唐山市"));
		}
		assertEquals("山西省-大同市", ((EditText) search.findViewById(R.id.starePlate)).getText().toString());
		assertEquals("河北省-唐山市", ((EditText) search.findViewById(R.id.endPlate)).getText().toString());
		click(search, R.id.insert_route_button);
		waitFor(search::isFinishing);
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		// The stored route keeps province and city apart, even though the fields showed them
		// joined by a hyphen.
		assertEquals("山西省大同市", stored().get(0).getString("startProvince") + stored().get(0).getString("startCity"));
		assertEquals("河北省唐山市", stored().get(0).getString("endProvince") + stored().get(0).getString("endCity"));
		// After adding, this screen opens the route list itself.
		assertEquals(MyRouteActivity.class.getName(), next(search).getComponent().getClassName());
	}
}
