/*
 * Runs the home screen: a five-page image carousel that turns itself every five seconds, plus
 * tiles that open other screens or place a phone call. initPageView, called from onCreate,
 * inflates the pages and wires every listener, so the views exist before onResume starts the
 * timer. The timer runs ViewPagerTask on a background thread, which advances the shared
 * currentItme index and posts to handle so the page change happens on the main thread. A broadcast
 * receiver lives between onStart and onStop, and checkVersion asks the server for a newer build
 * and opens UpdateDialog when one exists.
 */
package com.solretia.tma.gtx;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.adapter.ViewPageAdapterForMain;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.ui.UpdateDialog;
import com.solretia.tma.util.CheckV;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Result;
import com.solretia.tma.view.VersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainPageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPageAdapterForMain adapter;// 布局管理器
	private ViewPager view_page;// viewpage

	private ScheduledExecutorService ses;
	/**
	 * Index of the carousel page to show next; written by ViewPagerTask on the executor thread and
	 * read by handle on the main thread.
	 */
	private int currentItme = 0;

	ArrayList<View> list_view;// 要将list_view中的view对象保存到数组中

	Resources resoutces;

	private ImageView t1;
	private ImageView t1_image_view;
	private ImageView t2;
	private ImageView t3;

	private LinearLayout serve_columns;// 仓库服务

	private LinearLayout goodsListWithCarrierNatural;// 货源
	private LinearLayout myDeliveryListWithCarrierNatural;// 在运
	private LinearLayout myOrderListWithCarrierNatural;// 订单

	private RelativeLayout callCenter;// 客服中心

	private ImageView findResourceImg;
	private ImageView phoneImage;
	private TextView phoneText;

	private NotifyReceiver receiver;

	private String verName;
	private Integer verCode;

	public static Activity instance;

	final String TAG = "appName";
	private Context mContext = this;

	/**
	 * Time in milliseconds of the last back press that showed the exit hint; it starts at zero, so
	 * the first press always shows the hint.
	 */
	private long mExitTime;// 再按一次退出系统
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_index);
		initPageView();

		// verCode is the installed version code that checkVersion compares the server's code
		// against.
		CheckV ck = new CheckV(this);
		verName = ck.getSoftwareInfo();
		verCode = ck.getVerCode();
	}

	public void initPageView() {

		view_page = (ViewPager) findViewById(R.id.HomeAdvViewPager);// viewpage

		view_page.setPageMargin(this.getResources().getDimensionPixelOffset(R.dimen.ui_0_dip));
		view_page.setPadding(this.getResources().getDimensionPixelOffset(R.dimen.ui_0_dip), 
				this.getResources().getDimensionPixelOffset(R.dimen.ui_0_dip), 
				this.getResources().getDimensionPixelOffset(R.dimen.ui_0_dip), 
				this.getResources().getDimensionPixelOffset(R.dimen.ui_0_dip));

		serve_columns = (LinearLayout) findViewById(R.id.serve_columns);

		
		goodsListWithCarrierNatural = (LinearLayout) findViewById(R.id.goodsListWithCarrierNatural);
		myOrderListWithCarrierNatural = (LinearLayout) findViewById(R.id.myOrderListWithCarrierNatural);
		myDeliveryListWithCarrierNatural = (LinearLayout) findViewById(R.id.myDeliveryListWithCarrierNatural);

		phoneImage = (ImageView) findViewById(R.id.phoneImage);
		phoneText = (TextView) findViewById(R.id.phoneText);
		callCenter = (RelativeLayout) findViewById(R.id.callCenter);

		resoutces = MainPageActivity.this.getApplication().getResources();// 得到资源对象,注意：写在setContentView方法之后

		
		list_view = new ArrayList<View>();// 初始化集合用于存放View
		LayoutInflater inflater = this.getLayoutInflater();// 转换器
		View v1 = inflater.inflate(R.layout.lay1, null);
		View v2 = inflater.inflate(R.layout.lay2, null);
		View v3 = inflater.inflate(R.layout.lay3, null);
		View v4 = inflater.inflate(R.layout.lay4, null);
		View v5 = inflater.inflate(R.layout.lay5, null);

		// The order pages are added here is the carousel order, and the list size is the modulus
		// ViewPagerTask wraps around.
		list_view.add(v1);// 添加到数据源中
		list_view.add(v2);
		list_view.add(v3);
		list_view.add(v4);
		list_view.add(v5);

		t1_image_view = (ImageView) v1.findViewById(R.id.t1_image_view);
		t1_image_view.setImageBitmap(readBitMap(getBaseContext(), R.drawable.t1));// 更新背景图片

		ImageView t2_image_view = (ImageView) v2.findViewById(R.id.t2_image_view);
		t2_image_view.setImageBitmap(readBitMap(getBaseContext(), R.drawable.t8));// 更新背景图片

		ImageView t3_image_view = (ImageView) v3.findViewById(R.id.t3_image_view);
		t3_image_view.setImageBitmap(readBitMap(getBaseContext(), R.drawable.t5));// 更新背景图片

		ImageView t4_image_view = (ImageView) v4.findViewById(R.id.t4_image_view);
		t4_image_view.setImageBitmap(readBitMap(getBaseContext(), R.drawable.t20));// 更新背景图片

		ImageView t5_image_view = (ImageView) v5.findViewById(R.id.t5_image_view);
		t5_image_view.setImageBitmap(readBitMap(getBaseContext(), R.drawable.t21));// 更新背景图片

		adapter = new ViewPageAdapterForMain(list_view);// 装入布局管理器中
		view_page.setAdapter(adapter);
		view_page.setCurrentItem(0);// 设置导航条起始位置
		view_page.setOnPageChangeListener(this);// 回调

		serve_columns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {
				Intent intent = new Intent(MainPageActivity.this,MyServeColumnActivity.class);
				MainPageActivity.this.startActivity(intent);
			}
		});

		// Only the first page reacts to taps; it opens HtmlActivity with HTML_PAGE set to cs_page.
		t1_image_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainPageActivity.this,HtmlActivity.class);
				intent.putExtra("HTML_PAGE", "cs_page");
				startActivity(intent);// 启动外部的活动
			}

		});

		// The three tiles all open MainActivity and differ only in the JUMP_TO_PAGE value they
		// pass.
		goodsListWithCarrierNatural.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,MainActivity.class);
				intent.putExtra("JUMP_TO_PAGE", "index_tab");
				startActivity(intent);// 启动外部的活动
			}
		});

		myOrderListWithCarrierNatural.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,MainActivity.class);
				intent.putExtra("JUMP_TO_PAGE", "home_tab");
				startActivity(intent);// 启动外部的活动
			}
		});

		myDeliveryListWithCarrierNatural.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this,MainActivity.class);
				intent.putExtra("JUMP_TO_PAGE", "delivery_tab");
				startActivity(intent);// 启动外部的活动
			}
		});

		callCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A call is placed only when CALL_PHONE is already granted; otherwise
				// callPermitted shows a toast or asks for it and this tap does nothing, so the
				// user must tap again.
				if (!callPermitted()) return;
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ "4001234567"));
				startActivity(intent);
			}
		});

		phoneImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!callPermitted()) return;
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ "4001234567"));
				startActivity(intent);
			}
		});

		phoneText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!callPermitted()) return;
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ "4001234567"));
				startActivity(intent);
			}
		});

		// 删除存储器已存APK安装包
		File oldFile = new File(
				Environment.getExternalStorageDirectory()+ "/goods-app-release.apk", "");
		// Deletes goods-app-release.apk from the root of external storage, if it is a regular
		// file, each time the page is built.
		if (oldFile != null && oldFile.exists() && oldFile.isFile()) {
			oldFile.delete();
			Log.i(TAG, "存储器内存在老APK，进行删除操作");
		}
	}

	/**
	 * Returns true only when CALL_PHONE is granted. If the system says a rationale should be
	 * shown, because the user denied it before, only a toast appears; otherwise the permission
	 * dialog is requested with request code 1. Either way the caller gets false for this tap.
	 */
	private boolean callPermitted() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
			Toast.makeText(this, "未获取拨打电话权限！", Toast.LENGTH_LONG).show();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
		}
		return false;
	}

	@Override
	protected void onStart() {
		// A new receiver for the jc_order_refresh action is registered on each start and
		// unregistered in onStop, so the two calls must stay paired.
		receiver = new NotifyReceiver();
		final IntentFilter filter = new IntentFilter();
		filter.addAction("jc_order_refresh");
		this.registerReceiver(receiver, filter);

		super.onStart();
	}

	@Override
	protected void onStop() {
		this.unregisterReceiver(receiver);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh executor is needed on every resume because onPause shuts the last one down and a
		// shut-down executor cannot take new tasks. The first run has no delay, so the page turns
		// as soon as the screen resumes, then 5 seconds after each run ends.
		ses = Executors.newSingleThreadScheduledExecutor();
		ses.scheduleWithFixedDelay(new ViewPagerTask(), 0, 5, TimeUnit.SECONDS);// 每5秒轮播下一页
	}

	@Override
	protected void onPause() {
		// shutdown stops further runs, but a run already under way can still post one last page
		// change.
		ses.shutdown();
		super.onPause();
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		Log.v("sys", "onPageScrollStateChanged" + position);
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
		Log.v("sys", "onPageScrolled");
	}

	@Override
	public void onPageSelected(int position) {
	}

	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Wraps to the first page after the last: with five pages, index 4 becomes (4 + 1) % 5
			// = 0.
			currentItme = (currentItme + 1) % list_view.size();
			// The ViewPager may only be touched on the main thread, so the change is handed to
			// handle rather than made here.
			handle.obtainMessage().sendToTarget();
		}
	}

	/**
	 * Created on the main thread with the activity, so it is bound to the main looper; the message
	 * carries nothing and the page index is read from currentItme.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			view_page.setCurrentItem(currentItme);
		};
	};

	private class NotifyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("jc_order_refresh")) {
				try {
					new Runnable() {
						@Override
						public void run() {
						}
					}.run();
				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	/**
	 * 设置再按一次退出系统
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back needs two presses within 2000 ms: the first shows the hint and stamps mExitTime, a
		// second inside the window ends the process. Presses at 10000 and 11500 ms differ by 1500,
		// so the second exits; one at 13000 ms would only show the hint again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 版本更新 */
	void checkVersion() {
		try {
			// The request body is a JSON object, serialized with fastjson and sent as the postdata
			// parameter.
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("verCode","");
			DewellRequestParams params = new DewellRequestParams();
			params.put("postdata", JSON.toJSONString(maps));
			httpClient.checkVersion(params, new HttpProcessor() {

				@Override
				public void onSuccess(Result result) {
					if (result != null) {
						VersionInfo vInfo = JSON.parseObject(
								result.getData(), VersionInfo.class);
						// The server sends the version code as a string; it is parsed and an
						// update is offered only when strictly greater than the installed one,
						// e.g. 12 against 11 prompts, 11 against 11 does not.
						Integer nCode = Integer.valueOf(vInfo
								.getVerCode());
						if (nCode > verCode) {
							// Stores the new version code and the canUse flag in driver_info
							// before the dialog opens; commit writes synchronously.
							SharedPreferences pref = getSharedPreferences("driver_info", MODE_PRIVATE);
							pref.edit()
							.putString("newVersion", vInfo.getVerCode())
							.putString("canUse", vInfo.getCanUser())
							.commit();

							Intent intent = new Intent();
							intent.putExtra("versionUrl", vInfo.getApkUrl());
							intent.putExtra("loginInfo", vInfo.getLoginInfo());
							intent.setClass(MainPageActivity.this, UpdateDialog.class);
							startActivity(intent);
						}
					}
				}
			});
		} catch(Exception e){
		}
	}
}
