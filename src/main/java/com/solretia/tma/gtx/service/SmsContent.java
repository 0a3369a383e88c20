/*
 * Fills a verification-code field from newly arrived SMS messages. The constructor records the
 * start time and registers this observer on the SMS provider. It also registers an
 * activity-lifecycle callback that unregisters both when the same activity is destroyed. On each
 * change, onChange reads only the newest inbox message dated since the start, skips it if its id
 * was already handled, extracts the digits after the code prefix, and posts the text to the
 * handler's thread. If READ_SMS is not granted at construction, nothing is registered and no
 * callbacks arrive.
 */
package com.solretia.tma.gtx.service;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信收件箱：收到含“验证码是”的新短信时，把验证码填进输入框。
 * 创建时自己注册到短信库上，界面销毁时注销；没有读短信权限时什么也不做。
 */
public class SmsContent extends ContentObserver {

	private static final String TAG = "SmsContent";
	private static final Uri SMS_URI = Uri.parse("content://sms/");
	private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
	/** 短信中验证码的前缀 */
	private static final String CODE_PREFIX = "验证码是";
	/**
	 * Group 1 is the run of digits after the prefix and any whitespace; in "验证码是 482913，" it
	 * yields "482913".
	 */
	private static final Pattern CODE_PATTERN = Pattern.compile(CODE_PREFIX + "\\s*(\\d+)");

	private Activity activity;
	private Handler handler;
	private EditText verifyText;
	/** 只看监听开始以后收到的短信 */
	private long startTime;
	/** 已经处理过的短信id */
	private long lastSmsId = -1;

	public SmsContent(Activity activity, Handler handler, EditText verifyText) {
		super(handler);
		this.activity = activity;
		this.handler = handler;
		this.verifyText = verifyText;
		this.startTime = System.currentTimeMillis();
		register();
	}

	private void register() {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS)
				!= PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// true also delivers changes to child URIs such as the inbox.
		activity.getContentResolver().registerContentObserver(SMS_URI, true, this);
		// 界面销毁时注销
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity a) {
				if (a == activity) {
					activity.getContentResolver().unregisterContentObserver(SmsContent.this);
					// The callback also removes itself, so it does not keep running for later
					// activities.
					activity.getApplication().unregisterActivityLifecycleCallbacks(this);
				}
			}

			@Override
			public void onActivityCreated(Activity a, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity a) {
			}

			@Override
			public void onActivityResumed(Activity a) {
			}

			@Override
			public void onActivityPaused(Activity a) {
			}

			@Override
			public void onActivityStopped(Activity a) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle outState) {
			}
		});
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(SMS_INBOX_URI,
					new String[]{"_id", "address", "body", "date"},
					"date >= ?", new String[]{String.valueOf(startTime)}, "date desc");
			// Rows are sorted newest first, so only the first row is examined and older messages
			// since startTime are ignored; an empty result ends here.
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			String body = cursor.getString(cursor.getColumnIndex("body"));
			// Repeated notifications for a message already handled stop here. lastSmsId starts at
			// -1, so the first message read is processed.
			if (id == lastSmsId) {
				return;
			}
			lastSmsId = id;
			final String code = getCode(body);
			if (code != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						verifyText.setText(code);
					}
				});
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "读取短信失败", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 从短信内容中取出“验证码是”后面的数字，没有时返回 null
	 */
	static String getCode(String body) {
		if (body == null) {
			return null;
		}
		Matcher matcher = CODE_PATTERN.matcher(body);
		return matcher.find() ? matcher.group(1) : null;
	}
}
