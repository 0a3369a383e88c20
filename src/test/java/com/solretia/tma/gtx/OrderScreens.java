package com.solretia.tma.gtx;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solretia.tma.AppTest;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the order screens' tests: a driver logged in through LoginActivity, MainActivity alive as after the app's start. */
public abstract class OrderScreens extends AppTest {

	private ActivityController<MainActivity> main;

	@After
	public void closeMain() {
		if (main != null)
			main.pause().stop().destroy();
	}

	/** Logs the seeded driver in (password 123456) and starts MainActivity with the login screen's intent. */
	protected MainActivity loginToMain(String phone) {
		main = Robolectric.buildActivity(MainActivity.class, login(phone)).setup();
		return main.get();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Presses the confirm button of the latest dialog (ConfirmDialog) after checking its message. */
	public static String confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		String message = text(d.getWindow().getDecorView(), R.id.dialog_message);
		d.findViewById(R.id.confirm_button).performClick();
		return message;
	}

	/** Runs what the main looper holds for the next ms (the screens delay some steps). */
	public static void later(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static JSONObject order(int id) {
		return SERVER.store().find("orders", "id", id);
	}
}
