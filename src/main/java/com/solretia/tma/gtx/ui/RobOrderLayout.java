/*
 * Drives a swipeable card view of orders to grab. createView inflates the layout, starts
 * text-to-speech and a reverse geocoder, creates the UI-thread handler and button listeners, then
 * starts the location timer and asks DriverApplication for new orders. checkViewEmpty shows either
 * the empty hint or the pager, depending on the adapter's order list. It speaks the shown order
 * once and starts the auto-advance timer. Both timers run on their own threads. The card timer
 * posts NEXT_CARD to the handler, and the location timer starts lookups whose results update the
 * location hint. isSpeech gates speaking and auto-advance, and onDestroy stops speech and both
 * timers.
 */
package com.solretia.tma.gtx.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.solretia.tma.gtx.R;
import com.solretia.tma.gtx.RobOrderActivity;
import com.solretia.tma.gtx.adapter.RobOrderPagerAdapter;
import com.solretia.tma.gtx.application.DriverApplication;
import com.solretia.tma.gtx.service.LocationService;
import com.solretia.tma.util.BMapUtil;
import com.solretia.tma.util.RMBUtil;
import com.solretia.tma.view.OrderItem;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RobOrderLayout implements OnGetGeoCoderResultListener {
		private static final int NEXT_CARD = 1;
		/**
		 * Public so other code can post it through sendHandMsg to cut off speech in progress.
		 */
		public static final int STOP_TTS = 67436;
		/**
		 * Static and reused, so a new message replaces the visible text rather than stacking
		 * toasts.
		 */
		private static Toast mToast;
		
		private RobOrderPagerAdapter roAdapter;
		private ViewPager viewPager;
		private RelativeLayout viewPagerContainer;
		private Timer viewPagerTimer;
		
		private DriverApplication da;
		private TextView nowLocHint;
		private ImageView nowLocIcon;
		private Timer updLocTimer;
		private BDLocation nowLocation;
		private TextView currentPosTextView;
		private TextView switchButtonImage;
		private TextView robOrderEmptyHint;
		private RelativeLayout refreshButtonLayout;
		private TextView robOrderEmptyImage;
		
		// 标记是否真实请求过服务器
		private boolean hasAccessServer = false;
		// 标志TTS可用
		private boolean ttsAvailable = false;
		// 处理程序
		private Handler handler = null;
		// 播报与图片播放协调
		public boolean isSpeech = false;
		private boolean soundSwitch = true;
		private GeoCoder gcSearch = null;
		private RelativeLayout currentRobOrderEmpty;
		// 是否显示位置信息提示
		public boolean isShowLocHint = false;
		// 标记是否是第一次TTS
		private boolean hasFirstTTS = false;
		private LatLng lastLocPoint = null;
		private TextToSpeech tts;
		private LayoutInflater inflater;
		private Activity pActivity;
		
		public RobOrderLayout(Activity act) {
			this.pActivity = act;
			this.inflater = LayoutInflater.from(act);
		}
		
		/**
		 * Only this constructor sets roAdapter; with the other one, checkViewEmpty returns at
		 * once.
		 */
		public RobOrderLayout(RobOrderPagerAdapter pa, Activity act) {
			this.roAdapter = pa;
			this.pActivity = act;
			this.inflater = LayoutInflater.from(act);
		}
		
		public void onResume() {
			this.isSpeech = true;
		}

		public void onPause() {
			this.isSpeech = false;
		}

		/**
		 * The null check under synchronization starts at most one card timer, although
		 * checkViewEmpty calls this on every non-empty update.
		 */
		private synchronized void viewPagerTimerSchedule() {
			if (viewPagerTimer != null)
				return;
			
			// Assumes the hosting activity is a RobOrderActivity; any other activity throws
			// ClassCastException here.
			final RobOrderActivity robOrderActivity = (RobOrderActivity) pActivity;
			this.viewPagerTimer = new Timer();
			viewPagerTimer.schedule(new TimerTask() {
				long touchTimeDelta = 0;
				long lastMoveTime = 0;

				@Override
				public void run() {
					Log.i("NextCard", "next card");
					if (robOrderActivity == null)
						return;

					long currentTimeMillis = System.currentTimeMillis();
					touchTimeDelta = currentTimeMillis - robOrderActivity.lastTouchMillis;
					// Ticks every 5 s and advances only when the last touch is over 3 s old and
					// the last advance over 10 s old. After an advance at T, the ticks at T+5 s
					// and T+10 s fail the strict test, so the next can come at T+15 s.
					if (touchTimeDelta > 3000 && currentTimeMillis - lastMoveTime > 10000) {
						// lastMoveTime is updated even when the checks below block the advance,
						// which also restarts the 10 s wait.
						lastMoveTime = currentTimeMillis;
						if (isSpeech && roAdapter != null && roAdapter.getCount() > 1) {
							// Auto-advance happens only while the activity reports no current
							// order.
							if (robOrderActivity.getCurrentOrder() == null)
								sendHandMsg(NEXT_CARD);
						}
					}
				}
			}, 0, 5000);
		}

		/**
		 * handler is created in createView, so this must not be called before createView.
		 */
		public void sendHandMsg(int what) {
			Message msg = new Message();
			msg.what = what;
			// Called from the timer thread; the handler handles the message on the thread that
			// created it in createView.
			handler.sendMessage(msg);
		}

		/**
		 * 创建
		 */
		@SuppressLint("HandlerLeak")
		public View createView(ViewGroup parent) {
			View rootView = this.inflater.inflate(R.layout.activity_rob_order,
					parent, false);

			currentRobOrderEmpty = (RelativeLayout) rootView
					.findViewById(R.id.current_rob_order_empty);

			// The init result arrives asynchronously. Until it succeeds, ttsAvailable stays false;
			// if Chinese is unavailable, sound is also switched off and its icon updated.
			if (tts == null) {
				// 初始化TTS
				tts = new TextToSpeech(pActivity.getApplicationContext(),
						new TextToSpeech.OnInitListener() {
							public void onInit(int iStatus) {
								if (iStatus == TextToSpeech.SUCCESS) {
									int ttsStatus = tts.setLanguage(Locale.CHINESE);
									Log.i("Speak", ttsStatus + " // 0, 1");
									if (ttsStatus == TextToSpeech.LANG_AVAILABLE
											|| ttsStatus == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
										ttsAvailable = true;
									} else {
										ttsAvailable = false;
										showMessage("您的手机不支持TTS语音", 800);
										soundSwitch = false;
										switchButtonImage.setBackgroundDrawable(pActivity.getResources().getDrawable(R.drawable.rob_order_sound_switcher_off));
									}
								}
							}
						});
			}

			viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
			viewPagerContainer = (RelativeLayout) rootView
					.findViewById(R.id.pager_layout);
			nowLocHint = (TextView) rootView
					.findViewById(R.id.current_rob_order_loc_hint);
			nowLocIcon = (ImageView) rootView
					.findViewById(R.id.current_rob_order_loc_icon);
			currentPosTextView = (TextView) rootView
					.findViewById(R.id.current_pos_text_view);
			switchButtonImage = (TextView) rootView
					.findViewById(R.id.rob_order_sound_button_switcher_image);
			refreshButtonLayout = (RelativeLayout) rootView
					.findViewById(R.id.rob_order_list_refresh_layout);
			robOrderEmptyHint = (TextView) rootView.findViewById(R.id.current_rob_order_empty_text);
			robOrderEmptyImage = (TextView) rootView.findViewById(R.id.current_rob_order_empty_image);

			viewPager.setAdapter(roAdapter);
			// Keeps up to 20 pages on each side of the current one alive, so cards are not rebuilt
			// while cycling.
			viewPager.setOffscreenPageLimit(20);
			viewPager.setPageMargin(40);
			ViewPager.OnPageChangeListener pageChangeListener = new MyOnPageChangeListener();
			viewPager.setOnPageChangeListener(pageChangeListener);

			// Forwards touches on the surrounding container to the pager, so swipes starting
			// outside the page area still move it.
			viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return viewPager.dispatchTouchEvent(event);
				}
			});
			// 设置声音开关按钮事件监听
			switchButtonImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a working TTS engine the switch cannot change state; it only shows
					// the toast.
					if (!ttsAvailable) {
						showMessage("您的手机不支持TTS语音", 800);
						return;
					}

					soundSwitch = !soundSwitch;
					if (soundSwitch) {
						switchButtonImage.setBackgroundDrawable(pActivity.getResources().getDrawable(R.drawable.rob_order_sound_switcher_on));
					} else {
						switchButtonImage.setBackgroundDrawable(pActivity.getResources().getDrawable(R.drawable.rob_order_sound_switcher_off));
					}
					// Turning sound off stops current speech at once; turning it on does not
					// replay anything.
					if (tts != null && !soundSwitch) {
						tts.stop();
					}
				}
			});
			// 设置刷新按钮事件监听
			refreshButtonLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears hasFirstTTS so that checkViewEmpty speaks the first card of the
					// refreshed list again.
					currentPosTextView.setVisibility(View.INVISIBLE);
					viewPager.setVisibility(View.INVISIBLE);
					showHint(true, true);
					viewPager.setCurrentItem(0);
					if (tts != null)
						tts.stop();
					isSpeech = false;
					hasFirstTTS = false;
					da.getNewRobOrder();
				}
			});

			// 地址反向解析检索模块
			gcSearch = GeoCoder.newInstance();
			// Lookup results return to this object's onGetReverseGeoCodeResult.
			gcSearch.setOnGetGeoCodeResultListener(this);

			// 设置相应处理程序
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					switch (msg.what) {
					case NEXT_CARD:
						int count = roAdapter.getCount();
						int pos = viewPager.getCurrentItem();
						Log.i("LoopShow", "count: " + count + ", current: " + pos);
						// Wraps around: with 3 cards, position 2 goes to 0 and position 0 goes to
						// 1.
						if (pos < count - 1) {
							pos++;
						} else {
							pos = 0;
						}
						viewPager.setCurrentItem(pos, true);
						break;
					case STOP_TTS:
						if (tts != null && tts.isSpeaking()) {
							tts.stop();
						}
						break;
					}
				}
			};

			da = DriverApplication.getInstance();
			this.isShowLocHint = true;
			updateNowLocation();
			da.getNewRobOrder();
			// After the first request an empty list means waiting rather than loading, which
			// checkViewEmpty uses to pick the hint.
			hasAccessServer = true;
			return rootView;
		}

		/**
		 * 判断是否内容为空 如果为空显示当前没有可抢运单的提示。
		 */
		public void checkViewEmpty() {
			if (this.roAdapter == null)
				return;
			List<OrderItem> oiList = this.roAdapter.getOiList();
			if (oiList == null || oiList.isEmpty()) {
				// Before any request the empty panel says it is loading; afterwards it shows the
				// image and a waiting message.
				if (hasAccessServer) {
					showHint(true, false);
				} else {
					showHint(true, true);
				}
				currentPosTextView.setVisibility(View.INVISIBLE);
				hasAccessServer = true;
			} else {
				if (currentRobOrderEmpty != null) {
					showHint(false, false);
					currentPosTextView.setVisibility(View.VISIBLE);
					// A non-empty list re-enables speech and auto-advance, even after refresh or
					// onPause turned them off.
					isSpeech = true;
					if (!hasFirstTTS) {
						int pos = viewPager.getCurrentItem();
						// Guards against a current page index beyond a list that has shrunk.
						if (pos < roAdapter.getOiList().size()) {
							OrderItem order = this.roAdapter.getOiList().get(pos);
							if (currentPosTextView != null) {
								// Shows a 1-based counter, so page 0 of 4 reads "1/4".
								currentPosTextView.setText((pos + 1) + "/" + this.roAdapter.getCount());
							}
							if (tts != null && order != null && soundSwitch) {
								tts.speak(getSpeechText(order),
										TextToSpeech.QUEUE_FLUSH, null);
							}
						}
						hasFirstTTS = true;
					}
					viewPager.setVisibility(View.VISIBLE);
					viewPagerTimerSchedule();
				}
			}
		}
		
		/**
		 * Cancelling both timers stops further ticks from posting to the handler or starting
		 * lookups.
		 */
		public void onDestroy() {
			if (roAdapter != null)
				this.roAdapter.notifyDataSetChanged();
			if (tts != null) {
				tts.shutdown();
			}
			if (this.viewPagerTimer != null)
				this.viewPagerTimer.cancel();
			if (this.updLocTimer != null)
				this.updLocTimer.cancel();
		}
		
		/**
		 * OnPageChangeListener
		 *
		 */
		public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
			/**
			 * 处理播放相应信息
			 */
			@Override
			public void onPageSelected(int position) {
				// The position indexes the adapter's order list directly, so the list and getCount
				// must agree.
				OrderItem order = RobOrderLayout.this.roAdapter.getOiList().get(position);
				if (currentPosTextView != null) {
					currentPosTextView.setText((position + 1) + "/" + RobOrderLayout.this.roAdapter.getCount());
				}
				// Later pages are spoken here, and only while the sound switch and isSpeech are
				// both on.
				if (tts != null && order != null && RobOrderLayout.this.soundSwitch	&& RobOrderLayout.this.isSpeech) {
					tts.speak(getSpeechText(order), TextToSpeech.QUEUE_FLUSH, null);
					hasFirstTTS = true;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (viewPagerContainer != null) {
					viewPagerContainer.invalidate();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		}
		
		/**
		 * Yields the order id, departure address, destination address and, if a price exists, a
		 * Chinese price clause; otherwise it ends with just the full stop.
		 */
		private String getSpeechText(OrderItem order) {
			if (order == null)
				return "";
			String priceText = "。";
			BigDecimal price = order.getPrice();
			if (price != null) {
				priceText = "，价格为" + RMBUtil.toChinese(order.getPrice().toString())	+ "。";
			}
			return order.getId() + "号运单是从"	+ order.getDeptAddressJSON().getAddress() + "到"
					+ order.getDestAddressJSON().getAddress() + "" + priceText;
		}
		
		/**
		 * 确定当前位置信息
		 */
		private synchronized void updateNowLocation() {
			// Same single-timer rule as the card timer; the location task repeats every 300000 ms,
			// that is every 5 minutes.
			if (this.updLocTimer != null)
				return;

			this.updLocTimer = new Timer();
			this.updLocTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Log.i("LocTimerTask", "update loction timer...");
					nowLocation = LocationService.getLastLocation();
					// Each retry reads and then sleeps 4 s, so one run can block its timer thread
					// for about 20 s.
					for (int i = 0; i < 5 && nowLocation == null; i++) {
						nowLocation = LocationService.getLastLocation();
						try {
							Thread.sleep(4000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (nowLocation == null)
						return;
					LatLng point = new LatLng(nowLocation.getLatitude(),
							nowLocation.getLongitude());
					// Looks up an address only for the first fix or after moving more than 1000 as
					// measured by BMapUtil.getDistance.
					if (lastLocPoint == null
							|| BMapUtil
									.getDistance(lastLocPoint, point) > 1000) {
						gcSearch.reverseGeoCode(new ReverseGeoCodeOption()
								.location(point));
						// Updated only when a lookup is sent, so distance is measured from the
						// last looked-up point and small moves add up.
						lastLocPoint = point;
					}
				}
			}, 0, 300000);
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				nowLocHint.setText("当前位置：定位失败");
				nowLocIcon.setVisibility(View.INVISIBLE);
				return;
			}
			String address = result.getAddress() == null ? null : result.getAddress().trim();
			// An address that is blank after trimming counts as a failure, like an error result.
			if (address == null || "".equals(address)) {
				nowLocHint.setText("当前位置：定位失败");
				nowLocIcon.setVisibility(View.INVISIBLE);
			} else {
				nowLocHint.setText("当前位置：" + address + "附近");
				nowLocIcon.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 提示信息
		 */
		private void showMessage(String msg, int duration) {
			// The first call fixes the toast's context and duration; later calls only change its
			// text.
			if (mToast == null) {
				mToast = Toast.makeText(pActivity, msg, duration);
			} else {
				mToast.setText(msg);
			}
			mToast.show();
		}

		/**
		 * 更新显示空提示信息的界面，在当前界面空时显示隐藏该界面，同时显示相应提示文字
		 * 
		 * @param isShow 是否显示空提示界面
		 * @param isNewest 是否正在加载新运单
		 */
		private void showHint(boolean isShow, boolean isNewest) {
			// Does nothing until createView has found these views.
			if (currentRobOrderEmpty == null || robOrderEmptyHint == null || robOrderEmptyImage == null) {
				return;
			}
			if (isShow) {
				currentRobOrderEmpty.setVisibility(View.VISIBLE);
				// The image is hidden while loading and shown while waiting for orders.
				robOrderEmptyImage.setVisibility(isNewest ? View.INVISIBLE : View.VISIBLE);
				robOrderEmptyHint.setText(isNewest ? "正在加载新运单..." : "当前未接收到新运单，等待中...");
			} else {
				currentRobOrderEmpty.setVisibility(View.GONE);
			}
		}

}
