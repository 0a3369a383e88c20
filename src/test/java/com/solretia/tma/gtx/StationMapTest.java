/*
 * Exercises the fuel-station map screen JiaYouListActivity with a mocked position, the
 * LocationService that the login starts, and the map library's search and marker classes. open
 * sets the mock position, logs in, creates the service and starts the screen with a card balance,
 * then settles so the nearby search has answered. The tests compare the listed rows with the map
 * markers and check distances with DistanceUtil. The @After step destroys locationService and
 * clears the service's last location and the mock position, so each test must set locationService,
 * through open or by hand.
 */
package com.solretia.tma.gtx;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.solretia.tma.AppTest;
import com.solretia.tma.gtx.service.LocationService;
import com.solretia.tma.util.DistanceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import static com.solretia.tma.gtx.OilCardTest.row;
import static com.solretia.tma.gtx.OilCardTest.rows;
import static com.solretia.tma.gtx.OilCardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JiaYouListActivity: my position, nearby stations found by the map search, the server's stations. */
@RunWith(RobolectricTestRunner.class)
public class StationMapTest extends AppTest {

	/**
	 * The nearby-search assertions below expect stations within 10000 of this point.
	 */
	static final double LAT = 39.6305, LNG = 118.1802; // 唐山

	/**
	 * Set by open or by the test itself; forgetThePosition destroys it after every test.
	 */
	ServiceController<LocationService> locationService;

	@Before
	public void resetServer() throws Exception {
		SERVER.reset();
	}

	@After
	public void forgetThePosition() {
		locationService.destroy();
		LocationService.clearLastLoc();
		LocationClient.clearMockPosition();
	}

	/** Logged in, with the location service the login starts run, at that position; the list screen once searched. */
	JiaYouListActivity open(double lat, double lng) {
		// Set before the login and the service start, so the position they read is this one.
		LocationClient.setMockPosition(lat, lng);
		OilCardTest.login("13800000001");
		locationService = Robolectric.buildService(LocationService.class).create();
		// The value extra is the card balance, which the header shows with a suffix, as asserted
		// in the first test.
		JiaYouListActivity a = start(JiaYouListActivity.class, new Intent().putExtra("value", "860.00"));
		// settle lets the pending location and search callbacks run before the test reads the
		// screen.
		settle();
		return a;
	}

	static BaiduMap map(JiaYouListActivity a) {
		return ((MapView) a.findViewById(R.id.baidu_map_View)).getMap();
	}

	static double metres(LatLng a, LatLng b) {
		// DistanceUtil takes longitude before latitude for each point; the result is compared with
		// 10000, the radius this file also gives the nearby search.
		return new DistanceUtil().GetShortDistance(a.longitude, a.latitude, b.longitude, b.latitude);
	}

	@Test
	public void nearbyStationsAreListedAndNumberedOnTheMap() {
		SensorManager sm = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager compass = shadowOf(sm);
		// The orientation sensor is registered before the screen opens, so the screen can find it
		// and listen to it.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		compass.addSensor(orientation);
		JiaYouListActivity a = open(LAT, LNG);
		assertEquals("860.00点", text(a, R.id.text_youka));
		BaiduMap map = map(a);
		assertEquals(LAT, map.getLocationData().latitude, 1e-9);
		assertEquals(LNG, map.getLocationData().longitude, 1e-9);
		// A heading of 90 in the first value must become the direction of the location data on the
		// map.
		compass.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{90f, 0f, 0f}).build());
		assertEquals(90f, map.getLocationData().direction, 0.01);

		ListView list = a.findViewById(R.id.content_view);
		int n = rows(list);
		assertTrue(n > 0);
		LatLng me = new LatLng(LAT, LNG);
		for (int i = 0; i < n; i++) {
			View row = row(list, i);
			assertTrue(text(row, R.id.poi_name).contains("加油站"));
			assertEquals("唐山市", text(row, R.id.poi_city));
			assertTrue(text(row, R.id.poi_address).length() > 0);
			// Short distances show whole metres and longer ones show kilometres with one or two
			// decimals, e.g. 850m or 1.25km.
			assertTrue(text(row, R.id.distance).matches("\\d{1,3}m|\\d+\\.\\d{1,2}km"));
		}
		// There is one marker per listed station, each within the radius, and the map's target
		// lies within it too.
		assertEquals(n, map.getMarkers().size());
		for (Marker m : map.getMarkers()) {
			assertTrue(metres(me, m.getPosition()) <= 10000);
		}
		assertTrue(metres(me, map.getMapStatus().target) <= 10000);

		assertTrue(map.performMarkerClick(map.getMarkers().get(0)));
		settle();

		// Each click of this button swaps the list and the other panel, so the second click
		// restores the first state.
		click(a, R.id.iv_saoyisao);
		assertEquals(View.VISIBLE, a.findViewById(R.id.order_list).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.is_gone).getVisibility());
		click(a, R.id.iv_saoyisao);
		assertEquals(View.GONE, a.findViewById(R.id.order_list).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.is_gone).getVisibility());
		click(a, R.id.iv_return);
		assertTrue(a.isFinishing());
	}

	@Test
	public void serverStationsGetAMarkerEachAtTheirPlaceAndARow() {
		JiaYouListActivity a = open(LAT, LNG);
		int before = map(a).getMarkers().size();
		// Loads the server's stations; four markers are added after the ones from the nearby
		// search.
		a.getOizdatalist();
		waitFor(() -> map(a).getMarkers().size() == before + 4);
		Marker first = map(a).getMarkers().get(before);
		// The first server station's marker sits at exactly the stored coordinates, with no
		// conversion.
		assertEquals(39.5710, first.getPosition().latitude, 1e-9);
		assertEquals(118.0890, first.getPosition().longitude, 1e-9);
		assertEquals(R.drawable.location, first.getIcon().getResourceId());
		assertEquals(R.drawable.cooperation, map(a).getMarkers().get(before + 1).getIcon().getResourceId());
		ListView list = a.findViewById(R.id.content_view);
		// The server's four stations replace the rows of the nearby search rather than adding to
		// them.
		assertEquals(4, rows(list));
		assertEquals("唐山市丰南区钢城大街与滨河路交口加油站", text(row(list, 0), R.id.text_jiayou));
	}

	@Test
	public void aTappedStationShowsItsDetailOnTheMapAndAClosedScreenGetsNoLateOne() {
		LocationClient.setMockPosition(LAT, LNG);
		OilCardTest.login("13800000001");
		ActivityController<JiaYouListActivity> c = Robolectric.buildActivity(JiaYouListActivity.class, new Intent().putExtra("value", "860.00")).setup();
		locationService = Robolectric.buildService(LocationService.class).create(); // no position known when the screen opened
		settle();
		BaiduMap map = map(c.get());
		ListView list = c.get().findViewById(R.id.content_view);
		// Tapping the first marker opens an info window whose name, address and distance match the
		// first row.
		assertTrue(map.performMarkerClick(map.getMarkers().get(0)));
		settle();
		View detail = map.getInfoWindow().getView();
		for (int id : new int[]{R.id.poi_name, R.id.poi_address, R.id.distance})
			assertEquals(text(row(list, 0), id), text(detail, id));
		// This second tap is still pending when the screen is destroyed; settling afterwards must
		// not leave an info window.
		map.performMarkerClick(map.getMarkers().get(1));
		c.pause().stop().destroy();
		settle();
		assertNull(map.getInfoWindow());
	}

	@Test
	public void searchesThatFindNothingSaySo() {
		JiaYouListActivity a = open(33.0, 124.0); // at sea
		// Nothing is found at this point, so the screen shows a toast and adds no markers.
		assertEquals("未找到结果", ShadowToast.getTextOfLatestToast());
		assertEquals(0, map(a).getMarkers().size());

		// the keyword names another city: the answer lists where it is found
		PoiSearch search = PoiSearch.newInstance();
		search.setOnGetPoiSearchResultListener(a);
		// The screen serves here as the listener for a search it did not start, so its handling of
		// each kind of answer can be checked directly.
		search.searchNearby(new PoiNearbySearchOption().keyword("南京加油站").location(new LatLng(LAT, LNG)).radius(10000));
		settle();
		assertEquals("在南京市,找到结果", ShadowToast.getTextOfLatestToast());
		// An unknown uid gives a detail search with no result.
		search.searchPoiDetail(new PoiDetailSearchOption().poiUid("none"));
		settle();
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
	}
}
