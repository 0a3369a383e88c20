/*
 * Lists orders in tabs. A catalog list fetched from the server, prefixed with an all-orders entry
 * of id 0, becomes both a row of tab TextViews in a horizontal strip and one OrderListFragment per
 * entry in a ViewPager. Index i of catalogList matches tab i and page i. Tab taps move the pager,
 * and pager changes call selectTab to highlight and center the tab. Between onStart and onStop a
 * broadcast receiver forwards order-change and refresh actions to every fragment in the fragment
 * manager, and back must be pressed twice within 2000 ms to close.
 */
package com.solretia.tma.gtx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.adapter.OrderListFragmentPagerAdapter;
import com.solretia.tma.gtx.fragment.OrderListFragment;
import com.solretia.tma.gtx.httpapi.HttpClientApi;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.BaseTools;
import com.solretia.tma.view.Catalog;
import com.solretia.tma.view.Result;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends FragmentActivity {
	/** 栏目横向滚动容器 */
	private HorizontalScrollView mColumnHorizontalScrollView;
	LinearLayout mRadioGroup_content;
	RelativeLayout rl_column;
	private ViewPager mViewPager;
	public ImageView shade_left;
	public ImageView shade_right;
	protected HttpClientApi httpClient;
	private ImageView top_head;

	
	/**
	 * Source of the tabs, replaced wholesale in the catalog callback; its order defines each tab's
	 * id and page position.
	 */
	private List<Catalog> catalogList = new ArrayList<Catalog>();
	/** 当前选中的栏目 */
	private int columnSelectIndex = 0;
	/** 屏幕宽度 */
	private int mScreenWidth = 0;
	/** Item宽度 */
	private int mItemWidth = 0;

    /**
     * Pages handed to the pager adapter; initFragment clears and refills this list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Created in onStart and unregistered in onStop, so it receives only while the activity is
	 * started.
	 */
	private NotifyReceiver receiver;

	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);

	}

	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);

	}

	protected void onStart() {
		// 广播接收
		receiver = new NotifyReceiver();
		// Three actions are registered; onReceive has branches for the change and refresh actions.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.yaojet.tma.ORDER_LISTVIEW_CHANGE");
		filter.addAction("com.yaojet.tma.CURRENT_ORDER_NEW_STATE");
		filter.addAction("com.yaojet.tma.ORDER_LISTVIEW_REFRESH");
		registerReceiver(receiver, filter);
		super.onStart();
	}

	protected void onStop() {
		// Each onStart creates a new receiver, so this removes the one registered last.
		unregisterReceiver(receiver);
		super.onStop();
	}

	private class NotifyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals("com.yaojet.tma.ORDER_LISTVIEW_CHANGE")) {
				FragmentManager fragManager = getSupportFragmentManager();

                // Every fragment the manager holds is cast to OrderListFragment, so only such
                // fragments may be added to it; each of them updates the changed item.
                if (!fragManager.getFragments().isEmpty()) {
                    for (Fragment frag : fragManager.getFragments()) {
						OrderListFragment listFrag = (OrderListFragment) frag;
                        // An orderId extra of 0 or less, including a missing one, is ignored.
                        if (listFrag != null && intent.getIntExtra("orderId", 0) > 0)
                            listFrag.updateDataItem(intent.getIntExtra("orderId", 0));
					}
				}
			}

			if (action.equals("com.yaojet.tma.ORDER_LISTVIEW_REFRESH")) {
				FragmentManager fragManager = getSupportFragmentManager();

                // Refresh asks every fragment to reload its whole list, whereas the change action
                // updates a single order.
                if (fragManager != null && fragManager.getFragments() != null && !fragManager.getFragments().isEmpty()) {
                    for (Fragment frag : fragManager.getFragments()) {
						OrderListFragment listFrag = (OrderListFragment) frag;
                        if (listFrag != null)
                            listFrag.updateListView();
					}
				}
			}
		}

	}

    public HttpClientApi getHttpClientApi() {
        return httpClient;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // httpClient must exist before initColumnData sends the catalog request.
        httpClient = new HttpClientApi(this);

		setContentView(R.layout.activity_order_list);
		mScreenWidth = BaseTools.getWindowsWidth(this);
		// With a 1080 px screen each tab is 270 px wide plus 5 px margins on each side, 280 px in
		// all, so just under four tabs fit before the strip scrolls.
		mItemWidth = mScreenWidth / 4;// 一个Item宽度为屏幕的1/4
		// initView binds the strip and pager before the catalog callback fills them.
		initView();
		initColumnData();
	}

	/**
	 * 初始化Column栏目项
	 */
	private void initColumnData() {
		httpClient.getOrderCatalog(new HttpProcessor() {

			@Override
			public void onSuccess(Result result) {

                // Server entries are appended after the added entry, so server catalog k ends up
                // at tab and page k+1.
                List<Catalog> catalogs = JSON.parseArray(result.getData(), Catalog.class);
				// 添加“全部运单”栏目
				Catalog newCatalog = new Catalog();
				newCatalog.setId(0);
				newCatalog.setName("全部运单");
                catalogList = new ArrayList<Catalog>();
				catalogList.add(newCatalog);
				for (Catalog catalog : catalogs) {
					catalogList.add(catalog);
				}

				// Tabs and fragments are built from the same catalogList, which keeps their
				// indexes aligned.
				initTabColumn();

				initFragment();

			}

		});

	}

	void showResult(String str) {

		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

    /*
     * 初始化头部栏目
     */
	private void initView() {

		mColumnHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		rl_column = (RelativeLayout) findViewById(R.id.rl_column);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		shade_left = (ImageView) findViewById(R.id.shade_left);
		shade_right = (ImageView) findViewById(R.id.shade_right);
		top_head = (ImageView) findViewById(R.id.order_list_back_button);

		top_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

    /**
     * 当栏目项发生变化时候调用
     */
	private void initTabColumn() {
		// Rebuilds the strip from scratch; each tab's view id and child index equal its
		// catalogList index.
		mRadioGroup_content.removeAllViews();
		int count = catalogList.size();
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			TextView columnTextView = new TextView(this);
			columnTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
			columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(5, 5, 5, 5);
			columnTextView.setId(i);
			columnTextView.setText(catalogList.get(i).getName());
			columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            // Only the tab matching columnSelectIndex starts selected, so a rebuild keeps the
            // current highlight.
            if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
			}
			columnTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Marks the tapped child selected and all others not, then moves the pager to
					// that child's index; when the page changes, this fires onPageSelected and
					// selectTab.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View childView = mRadioGroup_content.getChildAt(i);
                        if (childView != v) {
							childView.setSelected(false);
                        } else {
							childView.setSelected(true);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(columnTextView, i, params);
		}
	}

	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Centers the chosen tab by taking its midpoint minus half the screen; a 270 px tab at
			// left 840 on a 1080 px screen scrolls to 840 + 135 - 540 = 435.
			int scrollX = left + width / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		//判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
            if (j == tab_postion) {
				ischeck = true;
            } else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

    /**
     * 为每个栏目创建Fragment并绑定到ViewPager
     */
    private void initFragment() {
        fragments.clear();
        int count = catalogList.size();
        for (int i = 0; i < count; i++) {
			// 初始化fragment，并加入集合
			Bundle data = new Bundle();
			data.putString("text", catalogList.get(i).getName());
			data.putInt("catalogId", catalogList.get(i).getId());
			OrderListFragment orderListFragment = new OrderListFragment();
			orderListFragment.setArguments(data);
			fragments.add(orderListFragment);
		}
		// fragment适配器
		OrderListFragmentPagerAdapter adpater = new OrderListFragmentPagerAdapter(getSupportFragmentManager(), fragments);

		// Keeps two pages on each side of the current one alive, so the broadcast receiver reaches
		// them as well.
		mViewPager.setOffscreenPageLimit(2);
		// 绑定fragment适配器
		mViewPager.setAdapter(adpater);
		// 页面变化时的监听器
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * viewpager的选中状态变化监听
	 */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
		public void onPageSelected(int position) {
			// The page is already current here; selectTab updates the highlight, the scroll
			// position and columnSelectIndex.
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated R.menu.main be shown.
		return true;
	}

	private long mExitTime;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first back press always shows the hint. A second press
            // within 2000 ms finishes the activity; otherwise the window restarts from that press.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
            } else {
				finish();
			}
			return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

			// The menu key is consumed here and does nothing else.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
