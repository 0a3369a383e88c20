/*
 * Splash screen that counts down from 3 and opens AdvertisingPictureActivity at zero, or at once
 * when the skip text is tapped. A Timer ticks once per second on its own thread and posts a
 * message to countdownHandler. The zero check and the navigation therefore run on the main thread.
 * The skip path, the zero check and onDestroy each cancel the timer.
 */
package com.solretia.tma.gtx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 闪屏页：进行计时器倒计时，倒计时完进入到主页面
 */
public class SplashActivity extends BaseActivity {
	private ImageView ivPic;
	private TextView tvJump;
	private int recLen = 3; // 跳过倒计时提示3秒
	Timer timer = new Timer();
	Handler handler = new Handler();

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		ivPic = (ImageView) findViewById(R.id.iv_pic);
		tvJump = (TextView) findViewById(R.id.tv_jump);

		ivPic.setImageResource(R.drawable.haden);

		tvJump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timer.cancel();
				toMainActivity();
			}
		});
		// First tick after 1 second, then every second: recLen goes 3, 2, 1, 0, so the third tick,
		// about 3 seconds in, opens the next screen.
		timer.schedule(task, 1000, 1000); // timeTask
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	final Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // handle message
			switch (msg.what) {
			case 1:
				// Navigation happens only when the count reaches exactly zero, and the timer is
				// cancelled first so that no further ticks are scheduled.
				if (recLen == 0) {
					timer.cancel();
					toMainActivity();
				}
				break;
			}
		}
	};

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Decrements on the timer thread, then hands off to the main thread through the
			// handler.
			recLen--;
			Message message = new Message();
			message.what = 1;
			countdownHandler.sendMessage(message);
		}
	};

	/**
	 * 跳转广告图界面
	 */
	private void toMainActivity() {
		startActivity(new Intent(SplashActivity.this,
				AdvertisingPictureActivity.class));
		finish();
	}
}
