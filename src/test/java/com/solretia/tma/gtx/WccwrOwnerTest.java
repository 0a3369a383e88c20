/*
 * Checks the company picker. WccwrOwnerActivity lists companies, hands searching to
 * CompanySearchActivity and applies the result it returns, and a tap on a row finishes the picker
 * with the chosen company. The search screen's result is fed back by hand through receiveResult in
 * each round.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company a vehicle is attached to, started with no extras. */
@RunWith(RobolectricTestRunner.class)
public class WccwrOwnerTest extends ResourceTestBase {

	@Test
	public void searchFiltersCompaniesAndATapAnswersTheChoice() {
		login("13800000001");
		WccwrOwnerActivity w = start(WccwrOwnerActivity.class, null);
		ListView lv = (ListView) w.findViewById(R.id.list_view_car_type);
		// The logged-in driver sees four companies before any search.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);

		click(w, R.id.resource_list_search_button);
		Intent in = next(w);
		CompanySearchActivity back = start(CompanySearchActivity.class, in);
		click(back, R.id.iv_back);
		// Backing out of search still returns a result, and that result must leave the full list
		// of four.
		shadowOf(w).receiveResult(in, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
		settle();
		assertEquals(4, lv.getAdapter().getCount());

		CompanySearchActivity s = start(CompanySearchActivity.class, in);
		// A search for 唐山 narrows the list to the two names that contain it.
		type(s, R.id.et_company_name, "唐山");
		click(s, R.id.btn_search);
		shadowOf(w).receiveResult(in, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		waitFor(() -> lv.getAdapter().getCount() == 2);
		has(describe(lv), "唐山顺达物流有限公司", "唐山恒通汽运有限公司");

		// Tapping row 1 picks the second match, and its name and id 12 come back with RESULT_OK.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertTrue(w.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
		assertEquals("唐山恒通汽运有限公司", shadowOf(w).getResultIntent().getStringExtra("companyName"));
		assertEquals("12", shadowOf(w).getResultIntent().getStringExtra("companyId"));
	}
}
