/*
 * Shows a paged list of resource orders fetched from the server, filtered by a ResourceSearch
 * object. Each request turns the filter into a map through fastjson, adds fromRow/toRow paging
 * keys and sends it as one postdata value. getAllOrderList replaces the adapter. Pull-to-refresh
 * re-fetches as many rows as are already loaded and hands them to the existing adapter. Scrolling
 * to the end appends the next SIZE rows, starting at the current count. Two header buttons switch
 * qbType between "0" and "1", and the search screen returns a new filter through onActivityResult.
 */
package com.solretia.tma.gtx;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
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
import com.solretia.tma.autoload.PullToRefreshLayout;
import com.solretia.tma.autoload.PullableListView;
import com.solretia.tma.autoload.ResourceAdapter;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.ui.DbManager;
import com.solretia.tma.util.ConfigUtil;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.ResourceOrd;
import com.solretia.tma.view.ResourceSearch;
import com.solretia.tma.view.Result;
import com.solretia.tma.view.TabMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResourceListActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener, View.OnClickListener {
	/**
	 * Page size: rows requested by a full load and by each load-more.
	 */
	private static int SIZE = 20;
	/**
	 * Starting row sent as fromRow by full loads and refreshes; as a static int that is never
	 * assigned here, it is 0.
	 */
	private static int OFFSET;
	
	private PullableListView listView;
	private ResourceAdapter adapter;

	private ImageView  searchView;
	private LinearLayout mLlEmpty;
	private TextView qb_type;
	private TextView qd_button;
	private TextView bj_button;
	/**
	 * Time of the last Back press that showed the exit toast, used by the double-press exit in
	 * onKeyDown.
	 */
	private long mExitTime;
	private int type=0;
	/**
	 * Current tab filter. It starts as whatever text the layout puts in qb_type and becomes "0" or
	 * "1" after a header button press. It is copied into search before each full load.
	 */
	private String qbType;
	
	private ResourceSearch search;
	List<TabMenu> tabMenuList;
	private String callPhoneNumber;// 等待拨打电话权限的号码


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_resource_list_view);

		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(ResourceListActivity.this);
		listView = (PullableListView) findViewById(R.id.content_view);
		listView.setOnLoadListener(ResourceListActivity.this);
		searchView=(ImageView) findViewById(R.id.resource_list_search_button);
		qb_type=(TextView) findViewById(R.id.qb_type);
		// Seeds qbType from the layout text so setBackgroundTitle can highlight a tab before any
		// click.
		qbType=qb_type.getText().toString();
		qd_button=(TextView) findViewById(R.id.qd_button);
		bj_button=(TextView) findViewById(R.id.bj_button);
		mLlEmpty = (LinearLayout) findViewById(R.id.ll_empty);
		
		setBackgroundTitle();
		Intent intent=ResourceListActivity.this.getIntent();
		type=intent.getIntExtra("type", 0);
		qd_button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// Keeps the view text and qbType in step, recolours the tabs, then reloads the
				// list from the first page with the new type.
				qb_type.setText("0");
				qbType="0";
				setBackgroundTitle();
				getAllOrderList();
			}
		});
        
		bj_button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				qb_type.setText("1");
				qbType="1";
				setBackgroundTitle();
				getAllOrderList();
			}
		});
        
		
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  Intent intent=new Intent(ResourceListActivity.this,ResourceSearchActivity.class);
				  Bundle bundle=new Bundle();
				  // Creates an empty filter if none exists, so the search screen always receives
				  // an object; its reply comes back under request code 101.
				  if(search==null){
					  search=new ResourceSearch();
				  }
				  bundle.putSerializable("ResourceSearch",search);
				  intent.putExtras(bundle);
				  startActivityForResult(intent, 101);
			}
		});

		// The first list load runs before getTabMenu. Both create search if it is still null, but
		// only getAllOrderList stamps qbType into it.
		getAllOrderList();
		getTabMenu();
		
		getMyTabMenu();
		
		DbManager.init_db(ResourceListActivity.this, false);
	}
	/**
	 * Highlights the active tab: qbType "0" colours qd_button; any other value, including null,
	 * colours bj_button.
	 */
	private void setBackgroundTitle(){
		if("0".equals(qbType)){
			qd_button.setTextColor(this.getResources().getColor(R.color.resourceTopBlue));
			bj_button.setTextColor(this.getResources().getColor(R.color.black));
		}else{
			qd_button.setTextColor(this.getResources().getColor(R.color.black));
			bj_button.setTextColor(this.getResources().getColor(R.color.resourceTopBlue));
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	void showResult(String result) {
		Toast.makeText(ResourceListActivity.this, result, Toast.LENGTH_SHORT)
				.show(); 
	}

	/**
	 * Replaces the whole list. It requests rows from OFFSET with size SIZE using the current
	 * filter and qbType, then installs a fresh adapter; when no rows come back, it installs an
	 * empty adapter and shows the empty-state view instead.
	 */
	private void getAllOrderList() {
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("fromRow", OFFSET);
		map.put("toRow", SIZE);
		
		HashMap<String, String> search_map = new HashMap<String, String>();
		// Serialising the filter to JSON and back gives a flat map of its properties; if that
		// throws, the request goes out with the paging keys only.
		try {
			if(search!=null){
				search.setQbType(qbType);
				search_map = JSON.parseObject(JSON.toJSONString(search),HashMap.class);
			}else{
				search=new ResourceSearch();
				search.setQbType(qbType);
				search_map = JSON.parseObject(JSON.toJSONString(search),HashMap.class);
			}
		} catch (Exception ex) {
		}
		map.putAll(search_map);
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", ConfigUtil.gainPostdata(map));

		httpClient.getOrderList(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				if (result != null) {
					// The total count from the server goes to the list view along with the rows.
					listView.setAllCount(result.getItemCount());
					List<ResourceOrd> resourceOrdList = JSON.parseArray(
							result.getData(), ResourceOrd.class);
					if (resourceOrdList != null && !resourceOrdList.isEmpty()) {
						adapter = new ResourceAdapter(ResourceListActivity.this, resourceOrdList);
						listView.setAdapter(adapter);
						mLlEmpty.setVisibility(View.GONE);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent=new Intent();
								ResourceOrd order=(ResourceOrd)parent.getAdapter().getItem(position);
							}
						});
					} else {
						mLlEmpty.setVisibility(View.VISIBLE);
						List<ResourceOrd> emptyList = new ArrayList<ResourceOrd>();
						adapter = new ResourceAdapter(ResourceListActivity.this,
								emptyList);
						listView.setAdapter(adapter);
					}

				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The Handler is created on the UI thread, so the refresh runs there one second after the
		// pull, once the delayed message arrives.
		android.os.Handler handler = new android.os.Handler() {
			public void handleMessage(Message msg) {
				final DewellRequestParams params = new DewellRequestParams();
				if (adapter == null) {// 第一次加载失败时还没有列表
					listView.setAdapter(adapter = new ResourceAdapter(ResourceListActivity.this, new ArrayList<ResourceOrd>()));
				}
				if (adapter != null) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("fromRow", OFFSET);
					// Re-fetches at least as many rows as are shown: with 35 rows loaded and SIZE
					// 20, toRow is 35; with 12 loaded, toRow is 20.
					if (adapter.getCount() > SIZE) {
						map.put("toRow", adapter.getCount());
					} else {
						map.put("toRow", SIZE);
					}

					HashMap<String, String> search_map = new HashMap<String, String>();
					try {
						if(search!=null){
							search_map = JSON.parseObject(JSON.toJSONString(search),HashMap.class);
						}
					} catch (Exception ex) {
					}
					map.putAll(search_map);
					params.put("postdata", ConfigUtil.gainPostdata(map));
					// Tab menu data is re-requested along with each refresh.
					getTabMenu();
					httpClient.refreshOrderList(params, new HttpProcessor() {
						@Override
						public void onSuccess(Result result) {
							List<ResourceOrd> resourceOrdList = JSON
									.parseArray(result.getData(),
											ResourceOrd.class);

							if (resourceOrdList != null
									&& !resourceOrdList.isEmpty()) {
								// Non-empty results are passed to the existing adapter rather than
								// building a new one.
								adapter.modifyItem(resourceOrdList);
								listView.setAllCount(result.getItemCount());
								mLlEmpty.setVisibility(View.GONE);
							} else {
								List<ResourceOrd> emptyList = new ArrayList<ResourceOrd>();
								adapter = new ResourceAdapter(
										ResourceListActivity.this,
										emptyList);
								listView.setAdapter(adapter);
								mLlEmpty.setVisibility(View.VISIBLE);
							}

							// Reports SUCCEED on every success path so the pull header leaves its
							// refreshing state; failures report FAIL below.
							pullToRefreshLayout
									.refreshFinish(PullToRefreshLayout.SUCCEED);
						}

						@Override
						public void onAfterFailure(int errorNo,
								String subErrorCode, String errorMsg) {
							pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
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
			// A first Back press, or one more than 2000 ms after the last, only warns and records
			// the time; a second press within 2 s finishes the activity. The key is consumed
			// either way.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(ResourceListActivity.this, "再按一次退出",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}

		// The Menu key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onLoad(final PullableListView pullableListView) {
		android.os.Handler handler = new android.os.Handler() {
			public void handleMessage(Message msg) {

				if (adapter == null) {// 第一次加载失败时还没有列表
					listView.setAdapter(adapter = new ResourceAdapter(ResourceListActivity.this, new ArrayList<ResourceOrd>()));
				}
				if (adapter != null) {
					final DewellRequestParams params = new DewellRequestParams();
					HashMap<String, Object> map = new HashMap<String, Object>();
					// The next page starts at the current row count: with 40 rows shown, rows from
					// 40 are requested with a size of SIZE, i.e. 20.
					map.put("fromRow", adapter.getCount());
					map.put("toRow", SIZE);

					HashMap<String, String> search_map = new HashMap<String, String>();
					try {
						if(search!=null){
							search_map = JSON.parseObject(JSON.toJSONString(search),HashMap.class);
						}
					} catch (Exception ex) {
					}
					map.putAll(search_map);
					params.put("postdata", ConfigUtil.gainPostdata(map));
					httpClient.refreshOrderList(params, new HttpProcessor() {
						@Override
						public void onSuccess(Result result) {
							List<ResourceOrd> resourceOrdList = JSON.parseArray(
									result.getData(), ResourceOrd.class);
							if (resourceOrdList != null
									&& !resourceOrdList.isEmpty()) {
								for (ResourceOrd resource : resourceOrdList) {
									adapter.addItem(resource);
								}
								pullableListView.finishLoading(PullableListView.SUCCEED);
							} else {
								// An empty page tells the list that there is nothing more to load.
								pullableListView.finishLoading(PullableListView.NO_MORE);
							}

						}

						@Override
						public void onAfterFailure(int errorNo,
								String subErrorCode, String errorMsg) {
							pullableListView.finishLoading(PullableListView.FAIL);
						}
					});

				}
			}

		};
		handler.sendEmptyMessageDelayed(0, 1000);
	}
	/**
	 * 查询货源最新状态，未报过价则打开详情页
	 */
	public void showResourceOrdDetail(Intent intent, ResourceOrd resource) {
		// Looks the order up again by publishId. An empty answer means it is no longer listed. An
		// order whose ifQuote and qbType are both "1" is blocked from a new quote. Otherwise its
		// detail screen opens under request code 100.
		if (resource != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("publishId", resource.getPublishId());
			DewellRequestParams params = new DewellRequestParams();
			params.put("postdata", ConfigUtil.gainPostdata(map));
			httpClient.getOrderList(params, new HttpProcessor() {
				@Override
				public void onSuccess(Result result) {
					if (result != null) {
						List<ResourceOrd> resourceOrdList = JSON.parseArray(
								result.getData(), ResourceOrd.class);
						if (resourceOrdList != null && !resourceOrdList.isEmpty()) {
							ResourceOrd resource = resourceOrdList.get(0);
							if("1".equals(resource.getIfQuote()) && "1".equals(resource.getQbType())){
								showResult("你现在要操作货源已报过价，不能再次报价！");
							}else{
								Intent intent = new Intent();
								intent.setClass(ResourceListActivity.this,
										ResourceDetailActivity.class);
								intent.putExtra("publishId", resource.getPublishId());
								startActivityForResult(intent, 100);
							}
						} else {
							showResult("你现在操作的货源已经被其他人成交，下次再接再厉！");
						}
					}
				}
			});

		}
	}
	
	public void callPhone(String phone) {
		callPhoneNumber = phone;
		// When CALL_PHONE is granted, this opens the dialer at once. Otherwise it shows a toast if
		// the system says a rationale is due, or requests the permission with code 1; the number
		// stays in callPhoneNumber for the retry.
		int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
		if (checkPermission != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CALL_PHONE)) {
				android.widget.Toast.makeText(this, "未获取拨打电话权限！", Toast.LENGTH_LONG).show();
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE,}, 1);
			}
		} else {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		}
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
		// Only request codes 100 and 101 go on to the removal check below; any other code returns
		// early.
		switch (requestCode) {
		case 100:
			break;
		case 101:
			// Result code 21 from the search screen carries the new filter; it replaces search and
			// reloads the list from the first page.
			if (resultCode == 21) {
				try {
					search=(ResourceSearch)data.getSerializableExtra("ResourceSearch");
					getAllOrderList();
				} catch (Exception ex) {
				}
			}
			break;
		default:
			return;
		}
		// Result code 22 carries the publishId of an order to drop. A ResourceOrd holding only
		// that id, or -1 when the extra is missing, is passed to removeItem. Exceptions such as a
		// null intent are swallowed.
		if (resultCode == 22) {
			try {
				Integer publishId = data.getIntExtra("publishId", -1);
				ResourceOrd resource = new ResourceOrd();
				resource.setPublishId(publishId);
				adapter.removeItem(resource);
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id=view.getId();
		// Any click routed here reloads the full list, whichever view was clicked.
		getAllOrderList();
	}
	
	/**
	 * Requests tab menu data for the current filter, creating search first if absent, and stores
	 * the parsed TabMenu list in tabMenuList when a result arrives.
	 */
	private void getTabMenu(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		HashMap<String, String> search_map = new HashMap<String, String>();
		try {
			if(search!=null){
				search_map = JSON.parseObject(JSON.toJSONString(search),HashMap.class);
			}else{
				search=new ResourceSearch();
				search_map = JSON.parseObject(JSON.toJSONString(search),HashMap.class);
			}
			
		} catch (Exception ex) {
			
		}
		map.putAll(search_map);
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", ConfigUtil.gainPostdata(map));
		httpClient.getTabMenu(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				if (result != null) {
					tabMenuList = JSON.parseArray(result.getData(), TabMenu.class);
				}
			}
		});
		
	}
	
	private void getMyTabMenu(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		ConfigUtil.escapeMap(map);
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", ConfigUtil.gainPostdata(map));
		httpClient.myCatalogList(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				// Only a non-null result is parsed, and parse errors are ignored.
				if (result != null) {
					try{
						HashMap<String, String> map = JSON.parseObject(result.getData(),HashMap.class);
					}catch(Exception ex){
						
					}
				}
			}
		});
		
	}
}
