/*
 * Shows one catalog's orders in pages as a fragment tab, loading the first page the first time it
 * becomes visible. setUserVisibleHint posts SET_NEWSLIST to a main-thread handler; that handler
 * fetches offset 0 if no adapter exists, or else just rebinds the existing adapter.
 * Pull-to-refresh and updateListView reload every loaded row from offset 0, and scrolling to the
 * end appends the next 20. onDestroyView discards the adapter, so the next visibility fetches
 * again.
 */
package com.solretia.tma.gtx.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.autoload.OrderListAdapter;
import com.solretia.tma.autoload.PullToRefreshLayout;
import com.solretia.tma.autoload.PullableListView;
import com.solretia.tma.gtx.OrderDetailActivity;
import com.solretia.tma.gtx.R;
import com.solretia.tma.gtx.httpapi.HttpClientApi;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.view.OrderDetail;
import com.solretia.tma.view.OrderItem;
import com.solretia.tma.view.Result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderListFragment extends Fragment implements
		PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
	/**
	 * Page size for the first load and for each load-more request.
	 */
	private static int INITSIZE = 20;// 数据增量
	public static final int SET_NEWSLIST = 0;
	private static final int INITOFFSET = 0;// 初始偏移
	/**
	 * 0 means no catalog filter and is sent to the server as null.
	 */
	int catalogId;
	private LinearLayout emptyLayout;
	private LinearLayout autoLayout;
	ImageView detail_loading;
	Activity activity;
	OrderListAdapter adapter;
	private PullableListView listView;
	private List<OrderItem> orderList = new ArrayList<OrderItem>();
	String text;
	protected HttpClientApi httpClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Uses the activity stored in onAttach, which runs before onCreate.
		httpClient = new HttpClientApi(activity);
		text = bundle != null ? bundle.getString("text") : "";
		catalogId = bundle != null ? bundle.getInt("catalogId", 0) : 0;
		super.onCreate(savedInstanceState);
	}

	public HttpClientApi getHttpClientApi() {
		return httpClient;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// With no orders loaded yet, the message is posted from a short-lived background thread.
		// Otherwise it is posted directly. Either way, handleMessage runs on the handler's thread.
		if (isVisibleToUser) {
			if (orderList == null || orderList.size() == 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.obtainMessage(SET_NEWSLIST).sendToTarget();
					}
				}).start();
			} else {
				handler.obtainMessage(SET_NEWSLIST).sendToTarget();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SET_NEWSLIST) {
				// A null adapter means this is the first load, or the view was rebuilt: fetch the
				// first page. Otherwise reuse the adapter on the new list view.
				if (adapter == null) {
					Integer catalog = (OrderListFragment.this.catalogId != 0) ? OrderListFragment.this.catalogId
							: null;
					orderList = new ArrayList<OrderItem>();
					httpClient.getOrderList(INITOFFSET, INITSIZE, catalog,
							new HttpProcessor() {
								@Override
								public void onSuccess(Result result) {
                                    if (result==null)
                                        return;
									// The total item count lets the list view decide when no
									// further pages exist.
									listView.setAllCount(result
											.getItemCount());
									List<OrderItem> list = JSON
											.parseArray(result.getData(),
													OrderItem.class);
									orderList = list;
									adapter = new OrderListAdapter(
											activity, orderList);
									listView.setAdapter(adapter);
									showEmptyOrList();
									listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											Intent intent = new Intent();
											// The clicked row's item comes from the adapter; its
											// id is passed to the detail screen.
											OrderItem item = (OrderItem) parent
													.getAdapter()
													.getItem(position);
											showOrderDetail(intent, item);
										}
									});
									
								}

							});
				} else {
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent();
							OrderItem item = (OrderItem) parent.getAdapter()
									.getItem(position);
							showOrderDetail(intent, item);
						}
					});
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout and registers this fragment for both pull-to-refresh and load-more
		// callbacks.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_listview, null);
		listView = (PullableListView) view.findViewById(R.id.content_view);
		emptyLayout = (LinearLayout) view.findViewById(R.id.order_list_empty);
		autoLayout = (LinearLayout) view.findViewById(R.id.order_list);
		((PullToRefreshLayout) view.findViewById(R.id.refresh_view))
				.setOnRefreshListener(this);
		listView.setOnLoadListener(this);

		return view;
	}

	/**
	 * 查看详情
	 * 
	 * @param intent
	 * @param item
	 */
	private void showOrderDetail(Intent intent, OrderItem item) {
		intent.setClass(activity, OrderDetailActivity.class);
		intent.putExtra("orderId", item.getId());
		startActivityForResult(intent, 20);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 20)
			updateDataItem(data.getIntExtra("orderId", -1));
	}

	void showResult(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Forces the next SET_NEWSLIST to refetch, because the old adapter belonged to the
		// destroyed view.
		adapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Runs after a one-second delay. The request starts at 0 with size equal to the rows
		// already shown, so after two pages it asks for 40 rows and replaces them all with
		// modifyItem.
		new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Integer offset = INITOFFSET;
				Integer size = adapter == null ? INITSIZE : Math.max(adapter.getCount(), INITSIZE);
				Integer catalog = (catalogId != 0) ? catalogId : null;
				httpClient.refreshOrderList(offset, size, catalog,
						new HttpProcessor() {

							@Override
							public void onSuccess(Result result) {
								List<OrderItem> list = JSON.parseArray(result
										.getData(), OrderItem.class);
								if (adapter != null)
									adapter.modifyItem(list);
								else
									handler.obtainMessage(SET_NEWSLIST).sendToTarget();
								showEmptyOrList();
								listView.setAllCount(result.getItemCount());
								// 0：刷新成功
								pullToRefreshLayout
										.refreshFinish(PullToRefreshLayout.SUCCEED);
							}

							@Override
							public void onAfterFailure(int statusCode,
									String error_msg, String responseString) {
								// 1：刷新失败
								pullToRefreshLayout
										.refreshFinish(PullToRefreshLayout.FAIL);
							}

						});
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	public void updateDataItem(Integer orderId) {
		if (orderId != null) {
			// Fetches one order's detail and patches that row in place. Nothing changes when there
			// is no adapter, and a null result shows an error toast.
			httpClient.getOrderDetail(orderId, new HttpProcessor() {
				@Override
				public void onSuccess(Result result) {
					if (result != null) {
						OrderDetail orderDetail = JSON.parseObject(result
								.getData(), OrderDetail.class);
						if (orderDetail != null && adapter != null)
							adapter.updateItem(orderDetail);
					} else {
						showResult("返回值错误");
					}
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	public void onLoad(final PullableListView listView) {
		// After a one-second delay, the next page starts at the current row count: with 20 rows
		// shown it requests 20 more from offset 20. An empty page reports 2 (no more data).
		// Otherwise each item is appended and 0 is reported. Nothing happens without an adapter.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (adapter != null) {
					Integer offset = adapter.getCount();
					Integer size = INITSIZE;
					Integer catalog = (catalogId != 0) ? catalogId : null;
					httpClient.getOrderList(offset, size, catalog,
							new HttpProcessor() {
								@Override
								public void onSuccess(Result result) {
									List<OrderItem> list = JSON.parseArray(result
											.getData(), OrderItem.class);
									if (list.isEmpty()) {
										// 2：没有更多数据
										listView.finishLoading(PullableListView.NO_MORE);
									} else {
										Iterator<OrderItem> iterator = list
												.iterator();
										while (iterator.hasNext()) {
											adapter
													.addItem((iterator.next()));
										}
										// 0：加载成功
										listView.finishLoading(PullableListView.SUCCEED);
									}

								}

								@Override
								public void onAfterFailure(int statusCode,
										String error_msg, String responseString) {
									// 1：加载失败
									listView.finishLoading(PullableListView.FAIL);
								}

							});
				}

			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	/** An empty list swaps the list for the empty-state layout, rows swap it back. */
	private void showEmptyOrList() {
		if (adapter == null)
			return;
		emptyLayout.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
		autoLayout.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
	}

	public void updateListView() {
		Integer offset = INITOFFSET;
		// A silent refresh of all loaded rows, or of one page when no adapter exists yet. Failures
		// are ignored and the list view does not change.
		Integer size = (adapter != null) ? Math.max(adapter.getCount(), INITSIZE) : INITSIZE;
		Integer catalog = (catalogId != 0) ? catalogId : null;
		httpClient.refreshOrderList(offset, size, catalog, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
                if (result==null)
                    return;
				listView.setAllCount(result.getItemCount());
				List<OrderItem> list = JSON.parseArray(result.getData(),
						OrderItem.class);
				if (adapter != null)
					adapter.modifyItem(list);
				showEmptyOrList();
			}

			@Override
			public void onAfterFailure(int statusCode,
					String error_msg, String responseString) {
			}

		});
	}
}
