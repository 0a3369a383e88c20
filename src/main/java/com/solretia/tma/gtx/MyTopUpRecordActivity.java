/*
 * Shows the user's top-up records in a list that supports pull-to-refresh and load-more, along
 * with the current balance. onCreate wires up the views, then sends a request for the first page
 * (SIZE rows from OFFSET) and a separate balance request. The first page that succeeds creates
 * recorAdapter, and whether that field is null decides how the later gestures behave. Load-more
 * requests SIZE rows starting at the adapter's current count and appends them, while refresh
 * requests the first page again and swaps the adapter's items. Each gesture waits one second on a
 * Handler before it acts.
 */
package com.solretia.tma.gtx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.autoload.PullToRefreshLayout;
import com.solretia.tma.autoload.PullableListView;
import com.solretia.tma.gtx.adapter.TopUpRecorAdapter;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.ConfigUtil;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.RecordFlowing;
import com.solretia.tma.view.ResourceSearch;
import com.solretia.tma.view.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的充值记录
 */
public class MyTopUpRecordActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
    /**
     * Page size sent as "toRow" in every record request; the first page therefore asks for rows
     * starting at 0 with a size of 10.
     */
    private static int SIZE = 10;
    /**
     * Start row for first-page requests only; load-more takes its start row from the adapter count
     * instead.
     */
    private static int OFFSET = 0;
    private PullableListView listView;
    private PullableListView listViews;
    private LinearLayout topUpRecord;
    private Button pay;
    private ImageView back;
    private TextView surplus;
    /**
     * When non-null, its properties are merged into the refresh request body.
     */
    private ResourceSearch search;
    /**
     * Null until the first page arrives; onLoad and onRefresh check it to choose between paging
     * and repeating the initial load.
     */
    private TopUpRecorAdapter recorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_top_up_record);
        // init has to run before the requests, because their callbacks write into listView and
        // surplus.
        init();
        getUpRecor();
        getBalance();
    }

    /**
     * 初始化
     */
    private void init() {

        // The layout reports pull-down gestures to onRefresh, while the list reports reaching its
        // end to onLoad.
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) findViewById(R.id.content_view);
        listView.setOnLoadListener(this);
        topUpRecord = (LinearLayout) findViewById(R.id.top_up_record_list);
        pay = (Button) findViewById(R.id.pay);
        back = (ImageView) findViewById(R.id.back);
        surplus = (TextView) findViewById(R.id.surplus);
        // Back opens MainActivity with an extra asking it to show the person tab, instead of just
        // finishing this screen.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyTopUpRecordActivity.this, MainActivity.class);
                intent.putExtra("JUMP_TO_PAGE", "person_tab");
                startActivity(intent);
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyTopUpRecordActivity.this, PayActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * 充值记录
     */
    public void getUpRecor() {
        // The body goes under "postdata" as a JSON string, for example {"fromRow":0,"toRow":10}.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fromRow", OFFSET);
        params.put("toRow", SIZE);
        DewellRequestParams request = new DewellRequestParams();
        request.put("postdata", JSON.toJSONString(params));
        httpClient.topUpRecord(request, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                // Each success replaces the whole adapter through setListView; if parsing yields
                // null, the list currently shown is kept.
                List<RecordFlowing> recordList = JSON.parseArray(result.getData(), RecordFlowing.class);
                if (recordList != null) {
                    setListView(recordList);
                }
            }
        });
    }

    /**
     * 余额查询
     */
    public void getBalance() {
        Map<String, Object> params = new HashMap<String, Object>();
        DewellRequestParams request = new DewellRequestParams();
        // No query fields are sent; the body is the JSON form of an empty map.
        request.put("postdata", JSON.toJSON(params));
        httpClient.selectBalance(request, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                // With no data the balance reads "0.0"; otherwise the "balance" value is
                // concatenated into text, so a missing key prints "null".
                Map<String, Object> map = JSON.parseObject(result.getData(), HashMap.class);
                if (map == null) {
                    surplus.setText("0.0");
                } else {
                    surplus.setText(map.get("balance") + "");
                }
            }
        });
    }


    /**
     * The Handler runs the body about one second later on the looper of the thread that called
     * onLoad.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onLoad(final PullableListView pullableListView) {
        // 加载操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (recorAdapter != null) {
                    DewellRequestParams params = new DewellRequestParams();
                    Map<String, Object> map = new HashMap<String, Object>();
                    // The next page starts where the list ends: with 10 rows shown, it sends
                    // fromRow 10 and toRow 10.
                    map.put("fromRow", recorAdapter.getCount());
                    map.put("toRow", SIZE);
                    params.put("postdata", JSON.toJSONString(map));
                    httpClient.topUpRecords(params, new HttpProcessor() {
                        @Override
                        public void onSuccess(Result result) {
                            List<RecordFlowing> recordList = JSON.parseArray(result.getData(), RecordFlowing.class);
                            // A null or empty page finishes loading with NO_MORE; otherwise the
                            // rows are appended one at a time and loading finishes with SUCCEED.
                            if (recordList != null && !recordList.isEmpty()) {
                                for (RecordFlowing topUpRecor : recordList) {
                                    recorAdapter.addItem(topUpRecor);
                                }
                                pullableListView.finishLoading(PullableListView.SUCCEED);
                            } else {
                                pullableListView.finishLoading(PullableListView.NO_MORE);
                            }
                        }
                    });

                } else {
                    // With no adapter yet, the first page is requested again and loading is
                    // reported as SUCCEED at once, before any response arrives.
                    getUpRecor();
                    pullableListView.finishLoading(PullableListView.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Refresh also waits one second through a Handler before it builds the request.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DewellRequestParams params = new DewellRequestParams();
                if (recorAdapter != null) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("fromRow", OFFSET);
                    map.put("toRow", SIZE);
                    Map<String, Object> searchMap = new HashMap<String, Object>();
                    try {
                        if (search != null) {
                            // Copies the search object's properties into a map by serialising it
                            // and parsing it back; any exception is swallowed and the empty map is
                            // kept.
                            searchMap = JSON.parseObject(JSON.toJSONString(search), HashMap.class);
                        }
                    } catch (Exception e) {
                    }
                    map.putAll(searchMap);
                    // Unlike the other requests here, this body is built by
                    // ConfigUtil.gainPostdata rather than JSON.toJSONString.
                    params.put("postdata", ConfigUtil.gainPostdata(map));
                    httpClient.topUpRecord(params, new HttpProcessor() {
                        @Override
                        public void onAfterFailure(int statusCode, String error_msg, String errorType) {
                            // Only refresh overrides the failure hook, so a failed request still
                            // ends the pull animation, with FAIL.
                            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        }

                        @Override
                        public void onSuccess(Result result) {
                            List<RecordFlowing> recordList = JSON.parseArray(result.getData(), RecordFlowing.class);
                            if (recordList != null && !recordList.isEmpty()) {
                                // 重置总数
                                recorAdapter.modifyItem(recordList);
                                listView.setAllCount(result.getItemCount());
                            } else {
                                // An empty first page installs a new, empty adapter so the old
                                // rows disappear; the next load-more then starts from row 0.
                                List<RecordFlowing> records = new ArrayList<RecordFlowing>();
                                recorAdapter = new TopUpRecorAdapter(MyTopUpRecordActivity.this, records);
                                listView.setAdapter(recorAdapter);
                            }
                            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        }
                    });

                } else {
                    // With no adapter yet, refresh repeats both startup requests and ends the
                    // animation straight away.
                    getUpRecor();
                    getBalance();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 1000);

    }

    /**
     * Builds a new adapter over the given list and attaches it, replacing any previous adapter.
     */
    private void setListView(List<RecordFlowing> topUpRecors) {
        recorAdapter = new TopUpRecorAdapter(this, topUpRecors);
        listView.setAdapter(recorAdapter);
    }

}
