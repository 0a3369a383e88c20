package com.solretia.tma;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.solretia.tma.gtx.LoginActivity;
import com.solretia.tma.gtx.MainActivity;
import com.solretia.tma.gtx.R;
import com.solretia.tma.gtx.httpapi.HttpClientApi;
import com.loopj.android.http.AsyncHttpClient;
import com.solretia.tma.gtx.service.LocationService;
import com.solretia.tma.util.RestClient;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.AbstractHttpClient;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Test helpers: one backend replacement per JVM at the address of the tma.server setting, waiting on the main looper for answers, and reading screens as a user sees them.
 */
public abstract class AppTest {

	public static final BackendServer SERVER;

	static {
		// the build gives tma.server (a free port) before the app's classes load
		try {
			SERVER = BackendServer.start(java.net.URI.create(System.getProperty("tma.server")).getPort());
		} catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Each test starts as a new process would: the seed records, and none of the statics an earlier test's
	 * Application, MainActivity or position left (Robolectric makes a new Application for each test).
	 */
	@Before
	public void freshProcess() throws Exception {
		SERVER.reset();
		Field app = HttpClientApi.class.getDeclaredField("driverApplication");
		app.setAccessible(true);
		app.set(null, null);
		Field main = MainActivity.class.getDeclaredField("mActivity");
		main.setAccessible(true);
		main.set(null, null);
		LocationService.clearLastLoc();
		LocationClient.clearMockPosition();
		// loopj shares one HttpContext among its threads, and httpclient 4.5 (the build's stand-in for Android's
		// own http stack) reads the connection back from it for proxy auth and the user token, so a request can
		// meet another one's released connection. No proxy and no TLS are used here: neither reading is needed.
		Field client = RestClient.class.getDeclaredField("client");
		client.setAccessible(true);
		AbstractHttpClient http = (AbstractHttpClient) ((AsyncHttpClient) client.get(null)).getHttpClient();
		http.removeRequestInterceptorByClass(RequestProxyAuthentication.class);
		http.setUserTokenHandler(context -> null);
	}

	/** Runs the main looper until the condition holds (answers arrive on background threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets answers in flight arrive (about one second). */
	public static void settle() {
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	/** The activity started next by the given one, or null. */
	public static Intent next(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/** The activity started next by the given one, left in place; or null. */
	public static Intent peek(Activity activity) {
		return Shadows.shadowOf(activity).peekNextStartedActivity();
	}

	public static String lastToast() {
		waitFor(() -> true);
		return ShadowToast.getTextOfLatestToast();
	}

	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs the driver in through LoginActivity (password 123456); returns the main screen's intent that it starts. */
	public static Intent login(String phone) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.uid, phone);
		type(login, R.id.password, "123456");
		click(login, R.id.sign_in_button);
		waitFor(() -> peek(login) != null);
		return next(login);
	}

	/**
	 * Starts the activity of the current tab. Robolectric's TabHost keeps the tab intents but starts no tab
	 * activity, so the test does it as the TabHost would.
	 */
	public static Activity currentTab(android.app.TabActivity main) {
		android.widget.TabHost.TabSpec spec = Shadows.shadowOf(main.getTabHost()).getCurrentTabSpec();
		Intent intent = Shadows.shadowOf(spec).getContentAsIntent();
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts a user sees on the screen, one per line. */
	public static String describe(View view) {
		StringBuilder sb = new StringBuilder();
		describe(view, sb);
		return sb.toString();
	}

	private static void describe(View view, StringBuilder sb) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = tv.getText().toString().trim();
			if (text.isEmpty() && tv.getHint() != null) {
				text = "[" + tv.getHint() + "]";
			}
			if (!text.isEmpty()) {
				String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
				sb.append(kind).append(": ").append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				describe(g.getChildAt(i), sb);
			}
		}
	}

	public static String describe(Activity activity) {
		return describe(activity.getWindow().getDecorView());
	}
}
