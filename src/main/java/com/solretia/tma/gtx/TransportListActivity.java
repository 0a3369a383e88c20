/*
 * Shows a paged list of transport records with pull-to-refresh and scroll-to-load. onCreate
 * fetches the first page, rows from OFFSET to SIZE. onRefresh refetches at least as many rows as
 * are already shown and merges them into the adapter, while onLoad appends the next batch starting
 * at the current item count. A broadcast receiver registered in onStart reloads the first page
 * whenever the transport-change action arrives. showResourceOrdDetail opens
 * TransportDetailActivity for one record, and callPhone dials a given number.
 */
package com.solretia.tma.gtx;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.autoload.PullToRefreshLayout;
import com.solretia.tma.autoload.PullableListView;
import com.solretia.tma.autoload.TransportAdapter;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Result;
import com.solretia.tma.view.Transport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransportListActivity extends  BaseActivity implements PullToRefreshLayout.OnRefreshListener,PullableListView.OnLoadListener{
	private LinearLayout orderListLayout;
	private PullableListView listView;
	private TransportAdapter adapter;
	/**
	 * Static, so every instance shares them. OFFSET stays 0 and SIZE stays 20; together they give
	 * the first-page bounds, and SIZE is also the batch size for loading more.
	 */
	private static int OFFSET = 0;
	private static int SIZE = 20;
	/**
	 * Time of the last back press that showed the exit hint; it is 0 until the first press.
	 */
	private  long mExitTime;
	private NotifyReceiver receiver;
	
	@Override
	protected void onStart(){
		if (receiver != null) unregisterReceiver(receiver); // 只保留一个接收者
		// A fresh receiver is made on each start, and onDestroy unregisters whichever one was
		// registered last.
		receiver = new NotifyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.yaojet.tma.TRANSSPORT_CHANGE");
		this.registerReceiver(receiver, filter);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transport_list_view);
		
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		
		listView = (PullableListView) findViewById(R.id.content_view);
		listView.setOnLoadListener(this);
		
		orderListLayout = (LinearLayout) findViewById(R.id.order_list);
		getAllTransportList();
		
	}

	void showResult(String result) {
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Initial load posts {fromRow: 0, toRow: 20} as plain JSON. The total item count goes to the
	 * list view whenever a result arrives. The adapter is created only when the reply holds
	 * records, so an empty first page leaves the list without an adapter.
	 */
	private void getAllTransportList(){
		HashMap map = new HashMap();
		map.put("fromRow", OFFSET);
		map.put("toRow", SIZE);
		String postData = JSON.toJSONString(map);
		DewellRequestParams drParams = new DewellRequestParams();
		drParams.put("postdata", postData);
		httpClient.getTransportList(drParams, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				if (result != null) {
					listView.setAllCount(result.getItemCount());
					List<Transport> list = JSON.parseArray(result.getData(), Transport.class);
					if(list != null && !list.isEmpty()){
						adapter = new TransportAdapter(TransportListActivity.this, list);
						TransportListActivity.this.listView.setAdapter(adapter);
					}
				}
			}
		});
	}

	@SuppressLint("HandlerLeak") @Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The Handler is created on the calling UI thread and fires once after 1000 ms, so the
		// request and the adapter changes run on that thread after a short delay.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DewellRequestParams drParams = new DewellRequestParams();
				HashMap map = new HashMap();
				// Rows are requested from 0 up to the larger of SIZE and the current item count.
				// With 12 items shown the request asks for 20; with 35 shown it asks for 35, so a
				// refresh covers everything already loaded. With no adapter yet, the posted data
				// is an empty JSON object.
				if (adapter != null) {
					map.put("fromRow", OFFSET);
					if(adapter.getCount() < SIZE){
						map.put("toRow", SIZE);
					}else{	
						map.put("toRow",  adapter.getCount());
					}
				}
				drParams.put("postdata", JSON.toJSONString(map));;
				httpClient.refreshTransportList(drParams, new HttpProcessor() {

					@Override
					public void onSuccess(Result result) {
						List<Transport> list = JSON.parseArray(result.getData(), Transport.class);
						if(list != null && !list.isEmpty()){
							// A non-empty reply creates the adapter if none exists and otherwise
							// hands the rows to modifyItem. An empty reply installs an adapter
							// over an empty list, so stale rows disappear.
							if (adapter == null) {
								adapter = new TransportAdapter(TransportListActivity.this, list);
								TransportListActivity.this.listView.setAdapter(adapter);
							} else {
								adapter.modifyItem(list);
							}
							listView.setAllCount(result.getItemCount());
						}else{
							List<Transport> emptyList = new ArrayList<Transport>();
							adapter = new TransportAdapter(TransportListActivity.this, emptyList);
							TransportListActivity.this.listView.setAdapter(adapter);
						}

						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
					@Override
					public void onAfterFailure(int code, String message, String uri) {
						// A failed request only ends the refresh indicator with FAIL and leaves
						// the list as it was.
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					}
				});

			}
		}.sendEmptyMessageDelayed(0, 1000L);
	}
	
	public boolean onKeyDown(int keyCode,KeyEvent event){  
		 if(keyCode == KeyEvent.KEYCODE_BACK)  
		 {  
		  // The first back press, and any press more than 2000 ms after the last hint, shows the
		  // hint and records the time; a second press within 2000 ms finishes the activity. Back
		  // and menu keys are consumed, and any other key goes to the base class.
		  if((System.currentTimeMillis()-mExitTime) > 2000){
			   Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			   mExitTime = System.currentTimeMillis();
			}else{
				finish();
			}
		  return true;
		 }else if(keyCode == KeyEvent.KEYCODE_MENU){
		  return true;
		 }
		 return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak") @Override
	public void onLoad(final PullableListView pullableListView) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Load-more runs only once an adapter exists. It asks for SIZE rows starting at
				// the current count, so 20 items shown posts {fromRow: 20, toRow: 20}. Each
				// returned record is appended, and an empty reply reports NO_MORE.
				if (adapter != null) {
					DewellRequestParams drParams = new DewellRequestParams();
					HashMap map = new HashMap();
					
					map.put("fromRow", adapter.getCount());
					map.put("toRow",SIZE);
					
					drParams.put("postdata", JSON.toJSONString(map));
					httpClient.refreshTransportList(drParams, new HttpProcessor() {

						@Override
						public void onSuccess(Result result) {
							List<Transport> list = JSON.parseArray(result.getData(), Transport.class);
							if(list != null && !list.isEmpty()){
								for(Transport transport : list){
									adapter.addItem(transport);
								}
								pullableListView.finishLoading(PullableListView.SUCCEED);
							}else{
								pullableListView.finishLoading(PullableListView.NO_MORE);
							}
							
						}
					});
				}

			}
		}.sendEmptyMessageDelayed(0, 1000L);
	}
	
	/**
	 * Points the caller's intent at the detail screen, adds the record's id as "transId" and
	 * starts it with request code 100. A null record does nothing.
	 */
	public void showResourceOrdDetail(Intent intent, Transport trProp) {
		if (trProp !=  null) {
			intent.setClass(this, TransportDetailActivity.class);
			intent.putExtra("transId", trProp.getTransId());
			startActivityForResult(intent, 100);
		}
	}
	
	public void callPhone(String phoneNumber) {
		// An empty number only shows a toast. Without CALL_PHONE permission, the permission is
		// requested with request code 1 and no call is placed, so the user has to trigger the call
		// again after granting it.
		if (!"".equals(phoneNumber)) {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
				return;
			}
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + phoneNumber));
			startActivity(intent);
		} else {
			// 提示无电话号码
			showResult("电话号码为空，不能拨打！");
		}
	}
	
	/**
	 * Sends the same first-page request as getAllTransportList, run from the change broadcast; any
	 * exception while building or sending it is swallowed.
	 */
	private void updateTransportList() {
		try {
			HashMap map = new HashMap();
			map.put("fromRow", OFFSET);
			map.put("toRow", SIZE);
			DewellRequestParams drParams = new DewellRequestParams();
			String postData = JSON.toJSONString(map);
			drParams.put("postdata", postData);
			httpClient.getTransportList(drParams, new HttpProcessor() {
				@Override
				public void onSuccess(Result result) {
					if (result != null) {
						listView.setAllCount(result.getItemCount());
						List<Transport> list = JSON.parseArray(result.getData(), Transport.class);
						if (list != null && !list.isEmpty()) {
							adapter = new TransportAdapter(TransportListActivity.this, list);
							TransportListActivity.this.listView.setAdapter(adapter);
						}
					}
				}
			});

		} catch (Exception e) {

		}

	}
	
	/**
	 * Reacts only to the transport-change action registered in onStart. The Runnable is invoked
	 * directly, so the reload runs synchronously inside onReceive.
	 */
	private class NotifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.yaojet.tma.TRANSSPORT_CHANGE")) {
				try {
					Runnable update = new Runnable() {
						public void run() {
							updateTransportList();
						}
					};
					update.run();
				} catch (Exception e) {

				}
			}
		}
	}
}
