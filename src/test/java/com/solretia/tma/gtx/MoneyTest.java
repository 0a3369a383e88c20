package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.AppTest;

import org.junit.Before;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the money screens' tests: the logged-in driver's 我的 tab, following started screens. */
public abstract class MoneyTest extends AppTest {

	static final String PHONE = "13800000001";

	@Before
	public void resetServer() throws Exception {
		SERVER.reset();
	}

	static JSONObject driver() {
		return SERVER.store().driverByPhone(PHONE);
	}

	/** Logs in through the login screen; gives the main screen's intent. */
	static Intent login() {
		return login(PHONE);
	}

	/** Logs in and opens the 我的 tab, loaded. */
	static MyInfoNewActivity me() {
		MainActivity main = start(MainActivity.class, login());
		((RadioButton) main.findViewById(R.id.radio_person_info)).setChecked(true);
		MyInfoNewActivity me = (MyInfoNewActivity) currentTab(main);
		waitFor(() -> text(me, R.id.main_phone).equals(PHONE));
		ShadowToast.reset();
		return me;
	}

	/** Starts the screen that the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) {
		Intent i = next(from);
		try {
			return start((Class<T>) Class.forName(i.getComponent().getClassName()), i);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks a view, then starts the screen it opens. */
	static <T extends Activity> T open(Activity from, int id) {
		click(from, id);
		waitFor(() -> peek(from) != null);
		return follow(from);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int image(ImageView v) {
		return Shadows.shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		waitFor(() -> true);
	}

	/** Waits for a toast and gives its text. */
	static String toast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String t = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return t;
	}
}
