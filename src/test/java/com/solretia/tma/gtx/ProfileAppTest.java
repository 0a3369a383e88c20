package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.AppTest;

import org.junit.Before;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the profile tests: a driver logged in through the app, the 我的 tab, what a view shows. */
public abstract class ProfileAppTest extends AppTest {

	@Before
	public void resetServer() throws Exception {
		SERVER.reset();
	}

	/** From the app's start: login, the main screen, the 我的 tab once its answers are in. */
	static MyInfoNewActivity personTab(String phone) {
		MainActivity main = start(MainActivity.class, login(phone));
		((RadioButton) main.findViewById(R.id.radio_person_info)).setChecked(true);
		MyInfoNewActivity tab = (MyInfoNewActivity) currentTab(main);
		waitFor(() -> text(tab, R.id.main_phone).length() > 0 && text(tab, R.id.tv_version).length() > 0);
		return tab;
	}

	/** Starts what the activity started, checking its class. */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent intent = next(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return shown(a.getWindow().getDecorView(), id);
	}

	static boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The list once its adapter is set, and its row i as the list draws it (into the view given, or a new one). */
	static ListView list(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	static View row(ListView list, int i, View old) {
		return list.getAdapter().getView(i, old, list);
	}

	/** The texts of the views, joined by "|". */
	static String texts(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() > 0 ? "|" : "").append(text(a, id));
		}
		return sb.toString();
	}

	static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** BitmapFactory as on a device: a path without a file gives no bitmap (Robolectric's legacy one makes one up). */
	@Implements(BitmapFactory.class)
	public static class DeviceBitmapFactory extends ShadowBitmapFactory {
		@Implementation
		protected static Bitmap decodeFile(String path) {
			return decodeFile(path, null);
		}

		@Implementation
		protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
			return path != null && new File(path).isFile() ? ShadowBitmapFactory.decodeFile(path, options) : null;
		}
	}

	static JSONObject driver(int id) {
		return SERVER.store().driverById(id);
	}
}
