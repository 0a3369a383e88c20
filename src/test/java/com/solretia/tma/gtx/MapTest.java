/*
 * Robolectric tests that set up routes in one of three ways. The static
 * FullScreenBaiduMapActivity.init is called before that activity starts, BaiduMapActivity gets
 * intent extras, or BaiduMapLayout.routePlan is called directly. Each test waits for the
 * asynchronous planning, then inspects the map: Text overlays as labels, markers near expected
 * points, the info window bubble and the hint bar. The server and the static location state in
 * LocationService and LocationClient are reset before every test.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.AppTest;
import com.solretia.tma.gtx.service.LocationService;
import com.solretia.tma.gtx.ui.BaiduMapLayout;
import com.solretia.tma.util.BMapUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map panel (BaiduMapLayout) in its full-screen host, the older BaiduMapActivity, and the panel driven from a Timer. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTest {

	/**
	 * Route ends used by several tests; markerNear's tolerance means markers need not sit exactly
	 * on them.
	 */
	static final LatLng BEIJING = new LatLng(39.9042, 116.4074);
	static final LatLng TIANJIN = new LatLng(39.3434, 117.3616);

	@Before
	public void reset() throws Exception {
		SERVER.reset();
		// The cached location and mock position are static, so one test's device position would
		// otherwise leak into the next.
		LocationService.clearLastLoc();
		LocationClient.clearMockPosition();
	}

	static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.baidu_map_View)).getMap();
	}

	static String hint(Activity a) {
		View layout = a.findViewById(R.id.baidu_map_hint_layout);
		// Returns null while the hint layout is not visible, so waits can test for the hint having
		// gone.
		return layout.getVisibility() == View.VISIBLE ? ((TextView) a.findViewById(R.id.baidu_map_hint)).getText().toString() : null;
	}

	/** The text of the bubble shown on the map, null when none. */
	static String bubble(BaiduMap map) {
		return map.getInfoWindow() == null ? null : ((TextView) map.getInfoWindow().getView()).getText().toString();
	}

	static List<String> labels(BaiduMap map) {
		List<String> out = new ArrayList<String>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Text) {
				// Text overlays are trimmed before comparing, so padding around a label does not
				// matter.
				out.add(((Text) o).getText().trim());
			}
		}
		return out;
	}

	static boolean markerNear(BaiduMap map, LatLng p) {
		for (Marker m : map.getMarkers()) {
			// A marker counts as near when BMapUtil.getDistance gives under 100.
			if (BMapUtil.getDistance(m.getPosition(), p) < 100) {
				return true;
			}
		}
		return false;
	}

	/** Clicks next/pre and gives the bubble's text. */
	static String step(Activity a, int id) {
		click(a, id);
		return bubble(map(a));
	}

	@Test
	public void routeByPointsShowsHintRouteLabelAndSteps() {
		// init returns true for a route given by points.
		assertTrue(FullScreenBaiduMapActivity.init(BEIJING, TIANJIN, null, null, null, null, 2));
		FullScreenBaiduMapActivity a = start(FullScreenBaiduMapActivity.class, null);
		// Both conditions are needed: the hint goes away and the label appears as planning
		// finishes.
		waitFor(() -> hint(a) == null && !labels(map(a)).isEmpty());
		assertEquals(List.of("装货地"), labels(map(a)));
		assertTrue(markerNear(map(a), BEIJING) && markerNear(map(a), TIANJIN));
		// No bubble shows until a step is chosen.
		assertNull(bubble(map(a)));
		String first = step(a, R.id.next);
		assertTrue(first, first.startsWith("从起点"));
		String second = step(a, R.id.next);
		assertNotEquals(first, second);
		// pre after two next clicks returns to the first step's text.
		assertEquals(first, step(a, R.id.pre));
	}

	@Test
	public void routeByAddressesReplacesTheLastMapsEndsAndUnknownAddressFails() {
		FullScreenBaiduMapActivity.init(BEIJING, TIANJIN, null, null, null, null, 2);
		// The second init replaces the first one's ends, so no Beijing marker may remain.
		assertTrue(FullScreenBaiduMapActivity.init(null, null, "上海市", "南京市", null, null, 3));
		FullScreenBaiduMapActivity a = start(FullScreenBaiduMapActivity.class, null);
		waitFor(() -> hint(a) == null && !labels(map(a)).isEmpty());
		assertEquals(List.of("目的地"), labels(map(a)));
		assertTrue(markerNear(map(a), new LatLng(31.2304, 121.4737)) && markerNear(map(a), new LatLng(32.0603, 118.7969)));
		assertFalse(markerNear(map(a), BEIJING));

		// An address that cannot be located makes the hint report the failure and name the
		// address.
		FullScreenBaiduMapActivity.init(null, null, "上海市", "无名之地", null, null, 1);
		FullScreenBaiduMapActivity b = start(FullScreenBaiduMapActivity.class, null);
		waitFor(() -> hint(b) != null && hint(b).contains("定位失败"));
		assertEquals("获取地址[无名之地]定位失败", hint(b));
		// After settling, no labels or markers were drawn for the failed route.
		settle();
		assertTrue(labels(map(b)).isEmpty());
		assertTrue(map(b).getMarkers().isEmpty());
	}

	@Test
	public void trackShowsAMarkerPerRecordedPointAndTheDriverWhereTheDeviceIs() {
		// Logs in through RouteTest's helper before the map is opened.
		RouteTest.loginToMain();
		LocationClient.setMockPosition(39.1, 117.2);
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
		waitFor(() -> LocationService.getLastLocation() != null);
		// Driver id 1 and a display name are given, so the map also shows that driver's recorded
		// track.
		FullScreenBaiduMapActivity.init(BEIJING, TIANJIN, null, null, 1, "张师傅", 2);
		FullScreenBaiduMapActivity a = start(FullScreenBaiduMapActivity.class, null);
		// Five recorded points plus a marker at the device's mocked position.
		waitFor(() -> track(map(a)).size() == 5 && markerNear(map(a), new LatLng(39.1, 117.2)));
		for (JSONObject point : SERVER.store().ofDriver("positions", 1, "time")) {
			// Each stored point's marker is found by matching latitude.
			Marker m = track(map(a)).stream().filter(x -> x.getPosition().latitude == point.getDoubleValue("latitude")).findFirst().get();
			map(a).performMarkerClick(m);
			// The bubble shows the driver name, a newline, and the point's time to the minute.
			assertEquals("张师傅\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(point.getLongValue("time"))), bubble(map(a)));
		}
		service.destroy();
	}

	static List<Marker> track(BaiduMap map) {
		List<Marker> out = new ArrayList<Marker>();
		for (Marker m : map.getMarkers()) {
			// Track markers are the ones whose extra info carries locTime, which sets them apart
			// from route and driver markers.
			if (m.getExtraInfo() != null && m.getExtraInfo().getString("locTime") != null) {
				out.add(m);
			}
		}
		return out;
	}

	@Test
	public void baiduMapActivityRoutesFromHereOrBetweenNamedEnds() {
		// Routes from the given current position to an address.
		Intent here = new Intent().putExtra("nowLat", BEIJING.latitude).putExtra("nowLng", BEIJING.longitude).putExtra("end", "天津市");
		BaiduMapActivity a = start(BaiduMapActivity.class, here);
		// The next button becomes visible once a route is planned.
		waitFor(() -> a.findViewById(R.id.next).getVisibility() == View.VISIBLE);
		assertTrue(markerNear(map(a), BEIJING) && markerNear(map(a), TIANJIN));
		String first = step(a, R.id.next);
		assertTrue(first.startsWith("从起点"));
		assertNotEquals(first, step(a, R.id.next));
		assertEquals(first, step(a, R.id.pre));

		BaiduMapActivity between = start(BaiduMapActivity.class, new Intent().putExtra("start", "上海市").putExtra("end", "南京市"));
		waitFor(() -> !map(between).getMarkers().isEmpty());
		assertTrue(markerNear(map(between), new LatLng(31.2304, 121.4737)));

		// A copy of the first intent with an unknown end: planning fails with a toast, and the
		// next button stays INVISIBLE.
		BaiduMapActivity unknown = start(BaiduMapActivity.class, new Intent(here).putExtra("end", "无名之地"));
		waitFor(() -> "路径规划失败。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, unknown.findViewById(R.id.next).getVisibility());
	}

	@Test
	public void aLaterRouteByPointsReplacesTheEarlierOne() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout container = new FrameLayout(host);
		host.setContentView(container);
		// The panel is built in a plain host Activity, outside its usual screens.
		BaiduMapLayout layout = new BaiduMapLayout(host, BEIJING, TIANJIN, null, null, null, null, 1);
		container.addView(layout.createView(container));
		BaiduMap map = layout.mMapView.getMap();
		// The label shows that the first route has been drawn.
		waitFor(() -> labels(map).contains("取单地"));
		long first = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() - first > 10000); // the layout plans one route in 10 s at most
		LatLng driver = new LatLng(39.6, 116.9), shijiazhuang = new LatLng(38.0428, 114.5149);
		layout.routePlan(driver, shijiazhuang, null, null, 1, true);
		waitFor(() -> markerNear(map, shijiazhuang));
		// The label remains, the old end marker is gone, and the new start marker is present.
		assertEquals(List.of("取单地"), labels(map));
		assertFalse(markerNear(map, TIANJIN));
		assertTrue(markerNear(map, driver));
	}

	@Test
	public void panelDrivenFromATimerShowsHintsOnTheMainThreadAndKeepsTheDriverMarker() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout container = new FrameLayout(host);
		host.setContentView(container);
		// The panel starts with no route.
		BaiduMapLayout layout = new BaiduMapLayout(host, null, null, null, null, null, null, 0);
		container.addView(layout.createView(container));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // laid out on screen
		Throwable[] failure = new Throwable[1];
		// routePlan runs on a separate thread; anything it throws is kept in failure, because it
		// would not fail the test from there.
		Thread timer = new Thread(() -> {
			try {
				layout.routePlan(BEIJING, TIANJIN, null, "天津市", 1, true);
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		timer.start();
		timer.join();
		assertNull(failure[0]);
		// Runs up to ten main looper tasks until the hint shows, since the hint is posted to the
		// main thread.
		for (int i = 0; i < 10 && hint(host) == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("规划路径...", hint(host));
		// Only one marker exists while the route is still being planned.
		assertTrue(layout.mMapView.getMap().getMarkers().size() == 1);
		waitFor(() -> hint(host) == null && labels(layout.mMapView.getMap()).contains("取单地"));

		// the order moves on: a new destination by address, the driver elsewhere; the old route goes, the driver stays
		LatLng driver = new LatLng(39.6, 116.9);
		// The second plan uses an address as its end, so the old route and its label must go.
		layout.routePlan(driver, null, null, "石家庄市", 2, true);
		settle();
		assertFalse(labels(layout.mMapView.getMap()).contains("取单地"));
		// The driver marker stays at the new position.
		assertTrue(markerNear(layout.mMapView.getMap(), driver));
	}
}
