/*
 * Shows a paged list of news messages with pull-to-refresh and load-more. getAllOrderList fetches
 * the first page and replaces the adapter. onLoad appends the next page, starting at the adapter's
 * current row count. onRefresh re-reads the first page through a separate endpoint and hands it to
 * the adapter's modifyItem. Both gestures wait one second through a Handler before sending, then
 * report the outcome to the list or to the refresh layout; while newsAdapter is still null, either
 * gesture falls back to getAllOrderList.
 */
package com.solretia.tma.gtx;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.autoload.NewsAdapter;
import com.solretia.tma.autoload.PullToRefreshLayout;
import com.solretia.tma.autoload.PullableListView;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.ui.DbManager;
import com.solretia.tma.util.ConfigUtil;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Message;
import com.solretia.tma.view.ResourceSearch;
import com.solretia.tma.view.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyNewsActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
	/**
	 * Page size sent as toRow in every list request here; OFFSET, 0, is where the first page
	 * starts.
	 */
	private static int SIZE = 10;
	private static int OFFSET = 0;
	private static String flag = "";
	private TextView t1;
	private String qbType = "0";
	private LinearLayout orderList;
	private FrameLayout backView;
	private TextView countSum;
	private PullableListView listView;
	private ResourceSearch search;
	private NewsAdapter newsAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_news);
		// Views must be bound before getAllOrderList runs, because its callback writes to
		// listView.
		initview();
		getAllOrderList();
		DbManager.init_db(this, false);
	}

	/**
	 * 初始化
	 */
	public void initview() {
		listView = (PullableListView) findViewById(R.id.content_view);
		countSum = (TextView) findViewById(R.id.count_sum);
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		orderList = (LinearLayout) findViewById(R.id.order_list);
		backView = (FrameLayout) findViewById(R.id.staff_info_back_button);

		/**
		 * 返回按钮
		 */
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyNewsActivity.this.finish();
			}
		});
	}

	/**
	 * 获取列表的方法
	 */
	public void getAllOrderList() {
		HashMap<String, Object> onemap = new HashMap<String, Object>();
		onemap.put("fromRow", OFFSET);
		onemap.put("toRow", SIZE);
		HashMap<String, Object> optional = new HashMap<String, Object>();
		// optional is empty, so the request body carries only the two row keys, fromRow 0 and
		// toRow 10.
		onemap.putAll(optional);
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", JSON.toJSONString(onemap));
		httpClient.getNewsList(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result detailResult) {
				if (detailResult != null) {
					// The total item count from the response is handed to the list before the rows
					// are shown.
					int count = detailResult.getItemCount();
					listView.setAllCount(count);
					String message = detailResult.getData();
					List<Message> newsList = JSON.parseArray(message,
							Message.class);
					// A new adapter replaces any earlier one, so rows appended by onLoad are
					// dropped each time this runs again.
					newsAdapter = new NewsAdapter(MyNewsActivity.this, newsList);
					listView.setAdapter(newsAdapter);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the current rows on return to the screen; before the first response arrives, the
		// adapter is still null and this is skipped.
		if (newsAdapter != null) {
			newsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStart() {
		// onStart also follows onCreate, so on first launch the first page is requested twice, and
		// each later return to the screen reloads page one and resets the list.
		getAllOrderList();
		super.onStart();
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onLoad(final PullableListView listView) {
		// 延迟1秒后加载下一页
		new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// With rows already shown, the next request starts at the number of rows the
				// adapter holds; after one page of 10, fromRow is 10 and toRow stays at SIZE, 10.
				if (newsAdapter != null) {
					DewellRequestParams params = new DewellRequestParams();
					HashMap<String, Object> map = new HashMap<String, Object>();
					int count = newsAdapter.getCount();
					map.put("fromRow", count);
					map.put("toRow", SIZE);
					HashMap<String, Object> countSearch = new HashMap<String, Object>();
					try {

						// When search is set, its properties are copied into the request as extra
						// keys; a failed conversion is swallowed and the request goes out with the
						// row keys only.
						if (search != null) {
							
							countSearch = JSON.parseObject(
									JSON.toJSONString(search), HashMap.class);
						}
					} catch (Exception e) {
					}
					map.putAll(countSearch);
					// Unlike getAllOrderList, this body is built by ConfigUtil.gainPostdata rather
					// than by JSON.toJSONString.
					params.put("postdata", ConfigUtil.gainPostdata(map));
					httpClient.getNewsList(params, new HttpProcessor() {
						@Override
						public void onSuccess(Result detailResult) {
							List<Message> dataList = JSON.parseArray(
									detailResult.getData(), Message.class);
							// Each returned row is appended to the existing adapter; a null or
							// empty page ends loading with NO_MORE instead.
							if (dataList != null && !dataList.isEmpty()) {
								for (Message message : dataList) {
									newsAdapter.addItem(message);
								}
								// 0：还有更多数据
								listView.finishLoading(PullableListView.SUCCEED);
							} else {
								// 2：没有更多数据
								listView.finishLoading(PullableListView.NO_MORE);
							}
						}

						@Override
						public void onAfterFailure(int statusCode,
								String content, String exceptionDesc) {
							// 1：加载失败
							listView.finishLoading(PullableListView.FAIL);
						}
					});
				} else {
					// With no adapter yet, the first page is reloaded and the footer is closed as
					// SUCCEED at once, before that request answers.
					getAllOrderList();
					listView.finishLoading(PullableListView.SUCCEED);
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 延迟1秒后刷新
		new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				DewellRequestParams params = new DewellRequestParams();
				if (newsAdapter != null) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Refresh always re-reads from row 0, with the same SIZE and optional search
					// keys as onLoad.
					map.put("fromRow", OFFSET);
					map.put("toRow", SIZE);
					HashMap<String, Object> countSearch = new HashMap<String, Object>();
					try {
						if (search != null) {
							countSearch = JSON.parseObject(
									JSON.toJSONString(search), HashMap.class);
						}
					} catch (Exception e) {
					}
					map.putAll(countSearch);
					params.put("postdata", ConfigUtil.gainPostdata(map));

					httpClient.newsRefreshOrderList(params,
							new HttpProcessor() {
								@Override
								public void onSuccess(Result detailResult) {
									List<Message> dataList = JSON.parseArray(
											detailResult.getData(),
											Message.class);
									// Non-empty data goes to modifyItem on the current adapter and
									// updates the total; empty data swaps in a new empty adapter,
									// which clears the list. The refresh reports SUCCEED in both
									// cases.
									if (dataList != null && !dataList.isEmpty()) {
										newsAdapter.modifyItem(dataList);
										listView.setAllCount(detailResult
												.getItemCount());
									} else {
										List<Message> list = new ArrayList<Message>();
										newsAdapter = new NewsAdapter(
												MyNewsActivity.this, list);
										listView.setAdapter(newsAdapter);
									}
									// 0：刷新成功
									pullToRefreshLayout
											.refreshFinish(PullToRefreshLayout.SUCCEED);
								}

								@Override
								public void onAfterFailure(int statusCode,
										String content, String exceptionDesc) {
									// 1：刷新失败
									pullToRefreshLayout
											.refreshFinish(PullToRefreshLayout.FAIL);
								}
							});
				} else {
					// Same fallback as in onLoad: reload page one and finish the refresh as
					// SUCCEED without waiting for the response.
					getAllOrderList();
					pullToRefreshLayout
							.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

}
