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
    private static int SIZE = 10;
    private static int OFFSET = 0;
    private PullableListView listView;
    private PullableListView listViews;
    private LinearLayout topUpRecord;
    private Button pay;
    private ImageView back;
    private TextView surplus;
    private ResourceSearch search;
    private TopUpRecorAdapter recorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_top_up_record);
        init();
        getUpRecor();
        getBalance();
    }

    /**
     * 初始化
     */
    private void init() {

        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) findViewById(R.id.content_view);
        listView.setOnLoadListener(this);
        topUpRecord = (LinearLayout) findViewById(R.id.top_up_record_list);
        pay = (Button) findViewById(R.id.pay);
        back = (ImageView) findViewById(R.id.back);
        surplus = (TextView) findViewById(R.id.surplus);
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
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fromRow", OFFSET);
        params.put("toRow", SIZE);
        DewellRequestParams reques = new DewellRequestParams();
        reques.put("postdata", JSON.toJSONString(params));
        httpClient.topUpReecor(reques, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                List<RecordFlowing> applyList = JSON.parseArray(result.getData(), RecordFlowing.class);
                if (applyList != null) {
                    setListView(applyList);
                }
            }
        });
    }

    /**
     * 余额查询
     */
    public void getBalance() {
        Map<String, Object> params = new HashMap<String, Object>();
        DewellRequestParams reques = new DewellRequestParams();
        reques.put("postdata", JSON.toJSON(params));
        httpClient.selectBalance(reques, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                Map<String, Object> map = JSON.parseObject(result.getData(), HashMap.class);
                if (map == null) {
                    surplus.setText("0.0");
                } else {
                    surplus.setText(map.get("balance") + "");
                }
            }
        });
    }


    @SuppressLint("HandlerLeak")
    @Override
    public void onLoad(final PullableListView pullableListView) {
        // 加载操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (recorAdapter != null) {
                    DewellRequestParams params = new DewellRequestParams();
                    Map<String, Object> prams = new HashMap<String, Object>();
                    prams.put("fromRow", recorAdapter.getCount());
                    prams.put("toRow", SIZE);
                    params.put("postdata", JSON.toJSONString(prams));
                    httpClient.topUpReecors(params, new HttpProcessor() {
                        @Override
                        public void onSuccess(Result result) {
                            List<RecordFlowing> applyList = JSON.parseArray(result.getData(), RecordFlowing.class);
                            if (applyList != null && !applyList.isEmpty()) {
                                for (RecordFlowing topUpRecor : applyList) {
                                    recorAdapter.addItem(topUpRecor);
                                }
                                pullableListView.finishLoading(0);
                            } else {
                                pullableListView.finishLoading(2);
                            }
                        }
                    });

                } else {
                    getUpRecor();
                    pullableListView.finishLoading(0);
                }
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DewellRequestParams params = new DewellRequestParams();
                if (recorAdapter != null) {
                    Map<String, Object> paramss = new HashMap<String, Object>();
                    paramss.put("fromRow", OFFSET);
                    paramss.put("toRow", SIZE);
                    Map<String, Object> paramsq = new HashMap<String, Object>();
                    try {
                        if (search != null) {
                            paramsq = JSON.parseObject(JSON.toJSONString(search), HashMap.class);
                        }
                    } catch (Exception e) {
                    }
                    paramss.putAll(paramsq);
                    params.put("postdata", ConfigUtil.gainPostdata(paramss));
                    httpClient.topUpReecor(params, new HttpProcessor() {
                        @Override
                        public void onAfterFailure(int statusCode, String error_msg, String errorType) {
                            pullToRefreshLayout.refreshFinish(1);
                        }

                        @Override
                        public void onSuccess(Result result) {
                            List<RecordFlowing> applyList = JSON.parseArray(result.getData(), RecordFlowing.class);
                            if (applyList != null && !applyList.isEmpty()) {
                                // 重置总数
                                recorAdapter.modifyItem(applyList);
                                listView.setAllCount(result.getItemCount());
                            } else {
                                List<RecordFlowing> applys = new ArrayList<RecordFlowing>();
                                recorAdapter = new TopUpRecorAdapter(MyTopUpRecordActivity.this, applys);
                                listView.setAdapter(recorAdapter);
                            }
                            pullToRefreshLayout.refreshFinish(0);
                        }
                    });

                } else {
                    getUpRecor();
                    getBalance();
                    pullToRefreshLayout.refreshFinish(0);
                }
            }
        }.sendEmptyMessageDelayed(0, 1000);

    }

    private void setListView(List<RecordFlowing> topUpRecors) {
        recorAdapter = new TopUpRecorAdapter(this, topUpRecors);
        listView.setAdapter(recorAdapter);
    }

}
