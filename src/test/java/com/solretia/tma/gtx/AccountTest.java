package com.solretia.tma.gtx;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;


import com.solretia.tma.AppTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;

/** Helpers of the sign-in and account tests: login through the form, toasts, dialogs, incoming SMS. */
public abstract class AccountTest extends AppTest {

	/** The system's SMS inbox (one message: sms) and media store (one picture; a scanned file is its own Uri). */
	public static class SystemProvider extends ContentProvider {
		static String sms;
		static File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[]{"_id", "address", "body", "date", "_data"});
			c.addRow(new Object[]{1, "10690000000000", sms, System.currentTimeMillis(), picture});
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Logs in through the login form; returns the form once it has started a screen or toasted. */
	static LoginActivity login(String phone, String password) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.uid, phone);
		type(login, R.id.password, password);
		click(login, R.id.sign_in_button);
		waitFor(() -> peek(login) != null || ShadowToast.getTextOfLatestToast() != null);
		return login;
	}

	/** Logs the main seeded driver in through the form, as far as the main screen's intent. */
	static void signIn() {
		org.junit.Assert.assertEquals(MainActivity.class.getName(),
				next(login("13800000001", "123456")).getComponent().getClassName());
	}

	/** Waits for a toast and returns its text. */
	static String toast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** Clicks and returns the toast that follows. */
	static String clickForToast(Activity activity, int id) {
		ShadowToast.reset();
		click(activity, id);
		return toast();
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? describe(d.getWindow().getDecorView()) : "";
	}

	/** Starts the screen that the activity started, as Android would. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent intent = next(from);
		org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Delivers an SMS (a GSM SMS-DELIVER pdu in UCS-2) as the system broadcasts it. */
	static void sms(String from, String body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0);
		o.write(4);
		o.write(from.length());
		o.write(0x81);
		String d = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < d.length(); i += 2) {
			o.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
		}
		o.write(0);
		o.write(8);
		for (int i = 0; i < 7; i++) {
			o.write(i < 6 ? 0x11 : 0);
		}
		byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
		o.write(ud.length);
		o.write(ud, 0, ud.length);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[]{o.toByteArray()});
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		waitFor(() -> true);
	}
}
