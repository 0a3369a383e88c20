/*
 * Shows the server's order list with pull-to-refresh and scroll-to-load-more, and opens a detail
 * or search screen for it. Every request is built the same way: paging fields (fromRow/toRow) are
 * merged with the search criteria, which fastjson flattens into a map, and the result is wrapped
 * as a single "postdata" parameter. The adapter is the shared state between the three list paths.
 * The initial load replaces it, refresh rewrites the rows already shown, and load-more appends
 * rows after them. The search screen returns new criteria with result code 21, and result code 22
 * from request 100 or 101 removes an entry by publishId.
 */
package com.solretia.tma.gtx;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.autoload.MultiWayAdapter;
import com.solretia.tma.autoload.PullToRefreshLayout;
import com.solretia.tma.autoload.PullableListView;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.ui.DbManager;
import com.solretia.tma.util.ConfigUtil;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.ResourceOrd;
import com.solretia.tma.view.ResourceSearch;
import com.solretia.tma.view.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约单列表
 */
public class MultiWayActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
	/**
	 * Filter criteria shared by the initial load, refresh, load-more and the search screen;
	 * getAllOrderList creates it when null and stamps docuType "1" and the current qbType on it.
	 */
	private ResourceSearch search;
	/**
	 * 查询的默认包,从0开始
	 */
	private static int OFFSET = 0;
	/**
	 * 查询的默认包
	 */
	private static int SIZE = 20;
	private ImageView searchView;
	private LinearLayout orderListLayout;
	private LinearLayout emptyLayout;
	private int type = 0;
	/**
	 * Written into the search criteria by getAllOrderList; this class never reassigns it, so it
	 * stays "0".
	 */
	private String qbType = "0";
	private PullableListView listView;
	// 资源列表
	private MultiWayAdapter adapter;
	/**
	 * Time in milliseconds of the last back press that only showed the toast; it starts at 0, so
	 * the first press always shows the toast instead of finishing.
	 */
	private long mExitTime;

	private TextView qb_type;
	
	private TextView bj_button;
	
	private TextView qd_button;

	/**
	 * Kept across the permission dialog so onRequestPermissionsResult can dial the same number
	 * once access is granted.
	 */
	private String callPhoneNumber;// 等待拨打电话权限的号码

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiway_list_view);

		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		// 设置下拉刷新监听器
		ptrl.setOnRefreshListener(this);
		// 设置加载更多监听器
		listView = ((PullableListView) findViewById(R.id.content_view));
		listView.setOnLoadListener(this);
		orderListLayout = (LinearLayout) findViewById(R.id.order_list);
		emptyLayout = (LinearLayout) findViewById(R.id.order_list_empty);
		searchView = (ImageView) findViewById(R.id.resource_list_search_button);
		getAllOrderList();
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MultiWayActivity.this,
						ResourceSearchActivity.class);
				Bundle bundle = new Bundle();
				// Hands the current criteria, or new empty ones, to the search screen so it starts
				// from them; its answer comes back as request 101.
				if (search == null) {
					search = new ResourceSearch();
				}
				bundle.putSerializable("ResourceSearch", search);
				intent.putExtras(bundle);
				startActivityForResult(intent, 101);
			}
		});
		// Each call sends its own request, and each non-null response installs a new adapter.
		getAllOrderList();
		DbManager.init_db(MultiWayActivity.this, false);
	}

	void showResult(String result) {
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Loads the first page from row 0 with the current criteria and replaces the adapter with the
	 * result; an empty result still installs an empty adapter so refresh and load-more have a list
	 * to work on.
	 */
	private void getAllOrderList() {
		// Raw map because it mixes Integer paging values with the criteria entries merged in
		// below.
		Map param = new HashMap();
		param.put("fromRow", OFFSET);
		param.put("toRow", SIZE);
		Map<String, String> searchMap = new HashMap<String, String>();
		try {
			if (search != null) {
				search.setDocuType("1");
				search.setQbType(qbType);
				// The JSON round trip turns the bean's properties into map entries; the cast is
				// unchecked, so values keep whatever types fastjson parsed.
				String searchJson = JSON.toJSONString(search);
				searchMap = (Map<String, String>) JSON.parseObject(searchJson,
						HashMap.class);
			} else {
				search=new ResourceSearch();
				search.setDocuType("1");
				search.setQbType(qbType);
				String searchJson = JSON.toJSONString(search);
				searchMap = (Map<String, String>) JSON.parseObject(searchJson,
						HashMap.class);
			}
		} catch (Exception ignored) {

		}
		// Merged after the paging fields, so a criteria property with the same key would replace
		// fromRow or toRow.
		param.putAll(searchMap);
		DewellRequestParams params = new DewellRequestParams();
		String postdata = ConfigUtil.gainPostdata(param);
		params.put("postdata", postdata);
		httpClient.getOrderList(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				if (result != null) {
					int count = result.getItemCount();
					// The server's total count, which is separate from the size of this page.
					listView.setAllCount(count);
					List<ResourceOrd> list = JSON.parseArray(result.getData(),
							ResourceOrd.class);
					if (list != null && !list.isEmpty()) {

						adapter = new MultiWayAdapter(
								MultiWayActivity.this, list);
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent();
								ResourceOrd resourceOrd = (ResourceOrd) parent
										.getAdapter().getItem(position);
							}
						});
					} else {
						// An empty adapter replaces any earlier rows, so a search with no hits
						// clears the list.
						List<ResourceOrd> emptyList = new ArrayList<ResourceOrd>();
						adapter = new MultiWayAdapter(
								MultiWayActivity.this, emptyList);
						listView.setAdapter(adapter);
					}
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The no-argument Handler posts to the looper of the thread that calls onRefresh, so the
		// request and adapter changes run there after the delay.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				final DewellRequestParams params = new DewellRequestParams();
				// Creates an empty list when the first load never produced one, so the refresh has
				// an adapter to fill; the null check below is then always true.
				if (adapter == null) {// 第一次加载失败时还没有列表
					listView.setAdapter(adapter = new MultiWayAdapter(MultiWayActivity.this, new ArrayList<ResourceOrd>()));
				}
				if (adapter != null) {
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("fromRow", OFFSET);
					// Covers everything already loaded: with 45 rows shown, toRow is 45; with 12
					// rows shown, toRow is 20.
					if (adapter.getCount() > SIZE) {
						param.put("toRow", adapter.getCount());
					} else {
						param.put("toRow", SIZE);
					}
					Map<String, String> searchMap = new HashMap<String, String>();
					try {
						// Unlike getAllOrderList, this reuses the criteria as they are, so
						// docuType and qbType keep whatever was last stamped on them.
						if (search != null) {
							String searchJson = JSON.toJSONString(search);
							searchMap = (Map<String, String>) JSON.parseObject(
									searchJson, HashMap.class);
						}
					} catch (Exception ignored) {

					}
					param.putAll(searchMap);
					String postdata = ConfigUtil.gainPostdata(param);
					params.put("postdata", postdata);
					httpClient.refreshOrderList(params, new HttpProcessor() {
						@Override
						public void onSuccess(Result result) {
							List<ResourceOrd> list = JSON.parseArray(
									result.getData(), ResourceOrd.class);
							if (list != null && !list.isEmpty()) {
								// The total count is updated only when rows come back; an empty
								// answer falls to the else branch and swaps in a new empty
								// adapter.
								adapter.modifyItem(list);
								listView.setAllCount(result.getItemCount());
							} else {
								List<ResourceOrd> emptyList = new ArrayList<ResourceOrd>();
								adapter = new MultiWayAdapter(
										MultiWayActivity.this, emptyList);
								listView.setAdapter(adapter);
							}
							pullToRefreshLayout
									.refreshFinish(PullToRefreshLayout.SUCCEED);
						}

						@Override
						public void onAfterFailure(int status,
								String errorDetailMessage, String error) {
							pullToRefreshLayout
									.refreshFinish(PullToRefreshLayout.FAIL);
						}
					});
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: presses 1500 ms apart finish the activity; presses 2500 ms apart show the
			// toast again and restart the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onLoad(final PullableListView pullableListView) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (adapter == null) {// 第一次加载失败时还没有列表
					listView.setAdapter(adapter = new MultiWayAdapter(MultiWayActivity.this, new ArrayList<ResourceOrd>()));
				}
				if (adapter != null) {
					DewellRequestParams params = new DewellRequestParams();
					HashMap<String, Object> param = new HashMap<String, Object>();
					// Continues after the shown rows: with 40 rows in the adapter the request has
					// fromRow 40 and toRow 20.
					param.put("fromRow", adapter.getCount());
					param.put("toRow", SIZE);
					Map<String, String> searchMap = new HashMap<String, String>();
					try {
						if (search != null) {
							String searchJson = JSON.toJSONString(search);
							searchMap = (Map<String, String>) JSON.parseObject(
									searchJson, HashMap.class);
						}
					} catch (Exception ignored) {

					}
					param.putAll(searchMap);
					String postdata = ConfigUtil.gainPostdata(param);
					params.put("postdata", postdata);
					httpClient.refreshOrderList(params, new HttpProcessor() {
						@Override
						public void onSuccess(Result result) {
							List<ResourceOrd> list = JSON.parseArray(
									result.getData(), ResourceOrd.class);
							if (list != null && !list.isEmpty()) {
								for (ResourceOrd ord : list) {
									adapter.addItem(ord);
								}
								pullableListView
										.finishLoading(PullableListView.SUCCEED);
							} else {
								pullableListView
										.finishLoading(PullableListView.NO_MORE);
							}
						}

						@Override
						public void onAfterFailure(int status,
								String errorDetailMessage, String error) {
							pullableListView
									.finishLoading(PullableListView.FAIL);
						}
					});
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Fetches the record again by publishId before opening its detail screen, so a quote or deal
	 * made since the list was loaded is noticed. The intent argument is not used.
	 */
	public void showResourceOrdDetail(Intent intent, final ResourceOrd ord) {
		if (ord != null) {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("publishId", ord.getPublishId());
			param.put("docuType", "1");
			DewellRequestParams params = new DewellRequestParams();
			String postdata = ConfigUtil.gainPostdata(param);
			params.put("postdata", postdata);
			httpClient.getOrderList(params, new HttpProcessor() {
				@Override
				public void onSuccess(Result result) {
					if (result != null) {
						List<ResourceOrd> list = JSON.parseArray(
								result.getData(), ResourceOrd.class);
						if (list != null && !list.isEmpty()) {
							final ResourceOrd ord2 = list.get(0);
							// Both flags equal to "1" means the record has already been quoted,
							// and no detail screen is opened.
							if ("1".equals(ord2.getIfQuote())
									&& "1".equals(ord2.getQbType())) {
								showResult("你现在要操作货源已报过价，不能再次报价！");
							} else {
								Intent intent = new Intent();
								intent.setClass(MultiWayActivity.this,
										ResourceDetailActivity.class);
								intent.putExtra("publishId", ord2.getPublishId());
								intent.putExtra("docuType", ord2.getDocuType());
								// Request 100: if the detail screen answers with result code 22,
								// onActivityResult removes the record from the list.
								startActivityForResult(intent, 100);
							}
						} else {
							// No matching record means it is no longer available to this user.
							showResult("你现在操作的货源已经被其他人成交，下次再接再厉！");
						}
					}
				}
			});
		}
	}

	/**
	 * Calls the number directly if CALL_PHONE is granted. Otherwise it asks for the permission
	 * with request code 1 and returns, and onRequestPermissionsResult retries with the stored
	 * number.
	 */
	public void callPhone(String enteredPhoneNumber) {
		callPhoneNumber = enteredPhoneNumber;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + enteredPhoneNumber)); // 直接拨打该电话号码

		startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 允许拨打电话后接着拨打刚才点的号码
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			callPhone(callPhoneNumber);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 100:
				break;
			case 101:
				if(resultCode==21){
					try{
						search=(ResourceSearch) data.getSerializableExtra("ResourceSearch");
						getAllOrderList();
					}catch (Exception e){
						
					}
					
				}
				break;
			// Any other request code returns here, so only 100 and 101 reach the removal step
			// below.
			default:
				return;
		}
		// 详情页返回 22 时从列表移除该货源
		if (resultCode == 22) {
			try {
				// Defaults to -1 when the extra is missing.
				Integer publishId = data.getIntExtra("publishId", -1);
				ResourceOrd it = new ResourceOrd();
				it.setPublishId(publishId);
				// The object passed holds only the publishId. A null intent or adapter throws, and
				// the exception is swallowed, leaving the list unchanged.
				adapter.removeItem(it);
			} catch (Exception e) {
			}
			
		}
	}
}
