/*
 * Shows a three-page image carousel in a ViewPager, with three indicator images t1, t2 and t3
 * marking the current page. initPageView, run from onCreate, builds the pages and highlights the
 * first indicator; onStart starts a single-thread timer that advances the page every five seconds
 * through handle on the main thread, and onPause shuts it down. onPageSelected keeps the
 * indicators in step whether the page changes by timer or by swipe.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.solretia.tma.gtx.adapter.ViewPageAdapterForMain;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainPageOldActivity extends Activity implements ViewPager.OnPageChangeListener {

	private ViewPageAdapterForMain adapter;//布局管理器
	private ViewPager view_page;//viewpage
	
	private ScheduledExecutorService ses;
	/**
	 * Next page index, shared between ViewPagerTask on the executor thread and handle on the main
	 * thread.
	 */
	private int currentItme=0;
	
	ArrayList<View> list_view;//要将list_view中的view对象保存到数组中
	
	Resources resoutces;
	
	private ImageView t1;
	private ImageView t2;
	private ImageView t3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_page);
		initPageView();
	}

	public void initPageView(){
		
		view_page = (ViewPager) findViewById(R.id.vPager);//viewpage
		t1 = (ImageView) findViewById(R.id.t1);
		t2 = (ImageView) findViewById(R.id.t2);
		t3 = (ImageView) findViewById(R.id.t3);
		
		resoutces = MainPageOldActivity.this.getApplication().getResources();//得到资源对象,注意：写在setContentView方法之后
		// The page-change listener is attached only after setCurrentItem(0), so the starting
		// highlight is set here by hand.
		t1.setBackgroundDrawable(resoutces.getDrawable(R.drawable.wy));
		list_view = new ArrayList<View>();//初始化集合用于存放View
		LayoutInflater inflater = this.getLayoutInflater();//转换器
		View v1 = inflater.inflate(R.layout.lay1, null);
		View v2 = inflater.inflate(R.layout.lay2, null);
		View v3 = inflater.inflate(R.layout.lay3, null);
		list_view.add(v1);//添加到数据源中
		list_view.add(v2);
		list_view.add(v3);
		adapter = new ViewPageAdapterForMain(list_view);//装入布局管理器中
		view_page.setAdapter(adapter);
		view_page.setCurrentItem(0);//设置导航条起始位置
		view_page.setOnPageChangeListener(this);
	}

	
	@Override
	protected void onStart() {
		ses = Executors.newSingleThreadScheduledExecutor();
		// The first run has no delay, so the carousel moves to page 1 right after start; later
		// runs come 5 seconds after each one ends.
		ses.scheduleWithFixedDelay(new ViewPagerTask(), 0, 5, TimeUnit.SECONDS);//每5秒调用viewpagertask方法
		super.onStart();
	}

	@Override
	protected void onPause() {
		ses.shutdown();
		super.onPause();
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		Log.v("sys", "onPageScrollStateChanged"+position);
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
		Log.v("sys", "onPageScrolled");
	}

	@Override
	public void onPageSelected(int position) {
		// All three indicators are reset to wz and then the selected one set to wy, so exactly one
		// is highlighted; with three pages the position is always 0 to 2.
		t1.setBackgroundDrawable(resoutces.getDrawable(R.drawable.wz));
		t2.setBackgroundDrawable(resoutces.getDrawable(R.drawable.wz));
		t3.setBackgroundDrawable(resoutces.getDrawable(R.drawable.wz));
		
		if(position==0){
			t1.setBackgroundDrawable(resoutces.getDrawable(R.drawable.wy));
		}else if(position==1){
			t2.setBackgroundDrawable(resoutces.getDrawable(R.drawable.wy));
		}else if(position==2){
			t3.setBackgroundDrawable(resoutces.getDrawable(R.drawable.wy));
		}
	}

	private class ViewPagerTask implements Runnable{
		@Override
		public void run() {
			// With three pages the index cycles 1, 2, 0, 1 and so on.
			currentItme = (currentItme + 1)% list_view.size(); 
			handle.obtainMessage().sendToTarget();
		}
	}
	
	/**
	 * Bound to the main looper because it is created with the activity on the main thread, so
	 * setCurrentItem runs there.
	 */
	private Handler handle = new Handler(){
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
}
