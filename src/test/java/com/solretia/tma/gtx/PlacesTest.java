/*
 * Exercises the place picker and its database. With the database file deleted, the province screen
 * must recreate it without a toast and list every province. The route search's end button leads
 * through the province and city screens, and the chosen pair shows in the end field once that
 * screen has been stopped and resumed.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solretia.tma.gtx.ui.DbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The place picker and the place database it copies on first use. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest extends ResourceTestBase {

	@Test
	public void firstPickerCopiesTheDatabaseAndListsProvinces() {
		// Removing the database file makes the picker copy it again on first use.
		new File(DbManager.path_name).delete();
		ProvincesActivity p = start(ProvincesActivity.class, new Intent().putExtra("name", "startPlate").putExtra("if_city", true));
		assertNull(ShadowToast.getLatestToast());
		// The province list has 34 entries.
		assertEquals(34, ((ListView) p.findViewById(R.id.list_page)).getAdapter().getCount());
	}

	@Test
	public void routeSearchPicksProvinceAndCity() {
		ActivityController<MyRrouteSearchActivity> c = Robolectric.buildActivity(MyRrouteSearchActivity.class).setup();
		click(c.get(), R.id.end_but);
		// next() gives the intent the route search started. Each screen is started from its
		// predecessor's intent, so the extras pass along the chain.
		ProvincesActivity p = start(ProvincesActivity.class, next(c.get()));
		pick(p, "山东省");
		CityActivity city = start(CityActivity.class, next(p));
		// Shandong has 16 cities in the database.
		assertEquals(16, ((ListView) city.findViewById(R.id.list_page)).getAdapter().getCount());
		pick(city, "济南市");
		// The chosen place shows in the end field only after the screen is stopped and resumed.
		c.pause().stop().restart().start().resume();
		assertEquals("山东省-济南市", ((TextView) c.get().findViewById(R.id.endPlate)).getText().toString());
	}
}
