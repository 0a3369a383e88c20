/*
 * Checks the position kept by LocationService and the nearby place search of the home tab. reset()
 * clears the server, the service's last location and the client's mock position before each test,
 * so every test starts with no position. The app asks Android to start LocationService;
 * runStartedService takes that intent and runs the service through create and a start command.
 * PoiSeekActivity searches around the last location, and its rows and the distance helpers are
 * checked against distances computed here.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.solretia.tma.AppTest;
import com.solretia.tma.gtx.adapter.PoiAdapter;
import com.solretia.tma.gtx.application.DriverApplication;
import com.solretia.tma.gtx.service.LocationService;
import com.solretia.tma.util.BMapUtil;
import com.solretia.tma.util.DistanceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device position (LocationService) and the home tab's nearby places. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest extends AppTest {

	@Before
	public void reset() throws Exception {
		SERVER.reset();
		LocationService.clearLastLoc();
		LocationClient.clearMockPosition();
	}

	/** Runs the service that the app asked Android to start, as Android would. */
	static ServiceController<LocationService> runStartedService() {
		// Takes the intent the app passed to startService and checks that it names LocationService
		// before the service is built from it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LocationService.class.getName(), intent.getComponent().getClassName());
		// Start command with flags 0 and start id 1.
		return Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Each row is drawn fresh, and describe's text: prefixes and line breaks are removed, so a row
	 * becomes its texts joined by spaces.
	 */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(describe(adapter.getView(i, null, list)).replace("text: ", "").replace("\n", " ").trim());
		}
		return out;
	}

	@Test
	public void loginFixesThePositionAndLogoutForgetsItUntilTheNextFix() {
		// The mock position is set before login, so the first fix after login reports it.
		LocationClient.setMockPosition(39.0035, 117.7114);
		RouteTest.loginToMain();
		ServiceController<LocationService> service = runStartedService();
		waitFor(() -> LocationService.getLastLocation() != null);
		assertEquals(39.0035, LocationService.getLastLocation().getLatitude(), 1e-9);
		assertEquals(117.7114, LocationService.getLastLocation().getLongitude(), 1e-9);

		// Logout clears the last location at once; settle then checks that no pending fix brings
		// it back.
		DriverApplication.getInstance().userLogout();
		assertNull(LocationService.getLastLocation());
		settle();
		assertNull(LocationService.getLastLocation());

		LocationClient.setMockPosition(31.2304, 121.4737);
		// freshLocNow asks for a new fix, which reports the new mock position.
		LocationService.freshLocNow();
		waitFor(() -> LocationService.getLastLocation() != null);
		assertEquals(31.2304, LocationService.getLastLocation().getLatitude(), 1e-9);
		service.destroy();
	}

	@Test
	public void bootStartsTheLocationService() {
		// The boot broadcast makes the app start the service; waitFor lets the receiver run first.
		// With no mock position set, the fix is the client's default.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> true);
		ServiceController<LocationService> service = runStartedService();
		waitFor(() -> LocationService.getLastLocation() != null);
		assertEquals(LocationClient.DEFAULT_LATITUDE, LocationService.getLastLocation().getLatitude(), 1e-9);
		service.destroy();
	}

	@Test
	public void homeTabColumnListsNearbyPlacesNearestFirst() {
		LocationClient.setMockPosition(39.34, 117.36);
		MainActivity main = RouteTest.loginToMain();
		ServiceController<LocationService> service = runStartedService();
		waitFor(() -> LocationService.getLastLocation() != null);
		((RadioButton) main.findViewById(R.id.radio_home)).setChecked(true);
		Activity home = currentTab(main);
		GridView grid = home.findViewById(R.id.gridview);
		// Grid item 7 is the gas station entry; clicking it passes its label as the flag extra.
		View gas = grid.getAdapter().getView(7, null, grid);
		assertEquals("加油站", ((TextView) gas.findViewById(R.id.ItemText)).getText().toString());
		grid.performItemClick(gas, 7, 7);
		Intent intent = next(home);
		assertEquals("加油站", intent.getStringExtra("flag"));

		PoiSeekActivity seek = start(PoiSeekActivity.class, intent);
		ListView list = seek.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("加油站", ((TextView) seek.findViewById(R.id.title)).getText().toString());
		List<String> rows = rows(list);
		assertTrue(rows.size() > 0);
		// last carries the previous row's distance, so the loop checks that rows are nearest
		// first, within 10 km and named for the place type.
		double last = 0;
		for (int i = 0; i < rows.size(); i++) {
			PoiInfo poi = (PoiInfo) list.getAdapter().getItem(i);
			double metres = BMapUtil.getDistance(new LatLng(39.34, 117.36), poi.location);
			assertTrue(metres <= 10000 && metres >= last && poi.name.contains("加油站"));
			last = metres;
			// Under 1000 m the text is rounded metres; otherwise kilometres cut, not rounded, to
			// two decimals, e.g. 1523.7 m gives 1.5237 and then 1.52km. A value like 1.5 has no
			// third digit and stays 1.5km.
			String distance = metres < 1000 ? Math.round(metres) + "m" : String.valueOf(metres / 1000).replaceAll("(\\.\\d\\d)\\d+", "$1") + "km";
			assertEquals(poi.name + " " + distance + " " + poi.city + " " + poi.address, rows.get(i));
		}
		service.destroy();
	}

	@Test
	public void nearbySearchWithoutPlacesOrWithoutPositionSaysSo() {
		// With no position after reset(), the search fails at once with a toast and sets no
		// adapter.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiSeekActivity.class).putExtra("flag", "停车场");
		PoiSeekActivity seek = start(PoiSeekActivity.class, intent);
		assertEquals("搜索附近停车场失败!请重新检索!", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) seek.findViewById(R.id.list)).getAdapter());

		// Created but never started, the service still reports a fix; the search there finds
		// nothing and says so.
		LocationClient.setMockPosition(36.0, 90.0); // far from any town
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
		waitFor(() -> LocationService.getLastLocation() != null);
		PoiSeekActivity far = start(PoiSeekActivity.class, intent);
		waitFor(() -> "未找到结果".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) far.findViewById(R.id.list)).getAdapter());
		service.destroy();
	}

	@Test
	public void placeRowsAlwaysShowTheirOwnTextsAndDistance() {
		PoiInfo a = new PoiInfo();
		a.name = "甲加油站";
		a.city = "甲市";
		a.address = "甲路1号";
		// 0.0134898 degrees of latitude at 1500 m gives 1.5km, and b's 0.005 degrees gives 556m.
		a.location = new LatLng(0.013489824088780957, 0); // 1500 m north of (0, 0)
		PoiInfo b = new PoiInfo();
		b.name = "乙加油站";
		b.location = new LatLng(0.005, 0);
		List<PoiInfo> places = new ArrayList<PoiInfo>();
		places.add(a);
		places.add(b);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PoiAdapter adapter = new PoiAdapter(host, places, new LatLng(0, 0));
		View row = adapter.getView(0, null, null);
		assertEquals("甲加油站\n1.5km\n甲市\n甲路1号\n", describe(row).replace("text: ", ""));
		// Row b is drawn into row a's view; b has no city or address, so only two texts may remain
		// and none of a's.
		assertEquals("乙加油站\n556m\n", describe(adapter.getView(1, row, null)).replace("text: ", ""));
	}

	@Test
	public void distanceHelpersGiveMetresBetweenLongitudeLatitudePoints() {
		// one degree of latitude along a meridian, and the same pair given longitude first
		assertEquals(111195, new DistanceUtil().GetShortDistance(116.4, 39.0, 116.4, 40.0), 1);
		assertEquals(111195, BMapUtil.getDistance(new LatLng(39.0, 116.4), new LatLng(40.0, 116.4)), 1);
		// one degree of longitude shrinks with the cosine of the latitude
		assertEquals(111195 * Math.cos(Math.toRadians(60)), new DistanceUtil().GetShortDistance(10, 60, 11, 60), 300);
		// Beijing - Tianjin
		assertEquals(101.5, BMapUtil.getDistance(MapTest.BEIJING, MapTest.TIANJIN) / 1000, 2);
	}
}
