/*
 * Lists the detail rows for one entry, identified by the company_id, card_id and oil_title_id
 * extras, with pull-to-refresh. initView reads those extras into fields, and both getOizLtitle and
 * onRefresh send them in every request. A non-empty response replaces the adapter. The "back"
 * extra decides whether the back button finishes this screen or opens MainActivity on its order
 * list page.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.autoload.OizdetitleAdapter;
import com.solretia.tma.autoload.PullToRefreshLayout;
import com.solretia.tma.autoload.PullableListView;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.OizDetitleData;
import com.solretia.tma.view.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OizdetitleActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    PullableListView listView;
    ImageView img_back;
    PullToRefreshLayout text_layout;
    /**
     * Row count sent as "toRow" by refresh only; the first load sends no paging fields.
     */
    private static int SIZE = 20;
    OizdetitleAdapter adapter;
    String company_id, card_id, oil_title_id;
    String publish_company_id;
    /**
     * Marker compared with the "back" extra; OizMyActivity passes exactly this value.
     */
    static final String src = "back";
    private String back;
    private static int OFFSET = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oizdetitle);
        // initView reads the intent extras, so it must run before getOizLtitle sends them.
        initView();
        text_layout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        text_layout.setOnRefreshListener(this);
        getOizLtitle();
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        //初始化刷新加载
        text_layout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        text_layout.setOnRefreshListener(this);
        listView = (PullableListView) findViewById(R.id.content_view);
        Intent intent = getIntent();
        // Any missing extra leaves its field null.
        company_id = intent.getStringExtra("company_id");
        card_id = intent.getStringExtra("card_id");
        oil_title_id = intent.getStringExtra("oil_title_id");
        back = intent.getStringExtra("back");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // The constant is the receiver, so a missing "back" extra (null) takes the
                // MainActivity branch without throwing.
                if (src.equals(back)) {
                    finish();
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("JUMP_TO_PAGE", "order_list");
                    startActivity(intent);
                }



                break;

            default:
                break;
        }

    }

    public void getOizLtitle() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("company_id", company_id);
        map.put("card_id", card_id);
        map.put("oil_title_id", oil_title_id);
        DewellRequestParams params = new DewellRequestParams();
        // Only the three ids are sent, with no fromRow or toRow.
        params.put("postdata", JSON.toJSONString(map));
        httpClient.getOiztitle(params, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                //如果结果为空
                if (result == null) {

                } else {
                    //将json转为list
                    List<OizDetitleData> dataList = JSON.parseArray(result.getData(), OizDetitleData.class);
                    //如果集合不为空
                    if (dataList != null && !dataList.isEmpty()) {
                        // A null or empty list leaves any earlier adapter in place.
                        adapter = new OizdetitleAdapter(OizdetitleActivity.this, dataList);
                        listView.setAdapter(adapter);
                    }
                }
            }

        });
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        DewellRequestParams params = new DewellRequestParams();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("fromRow", OFFSET);
        map.put("toRow", SIZE);
        map.put("company_id", company_id);
        map.put("card_id", card_id);
        map.put("oil_title_id", oil_title_id);
        params.put("postdata", JSON.toJSONString(map));
        // If nothing has loaded yet, the initial request is repeated and refresh ends immediately,
        // before the response arrives.
        if (adapter != null) {
            httpClient.getOiztitle(params, new HttpProcessor() {
                @Override
                public void onSuccess(Result result) {
                    List<OizDetitleData> dataList = JSON.parseArray(result.getData(), OizDetitleData.class);
                    if (dataList != null && !dataList.isEmpty()) {
                        // A non-empty result replaces the adapter, an empty one keeps the old
                        // rows, and refreshFinish runs in both cases once the request succeeds.
                        adapter = new OizdetitleAdapter(OizdetitleActivity.this, dataList);
                        listView.setAdapter(adapter);
                    }
                    // 刷新完成
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            });

        } else {
            getOizLtitle();
            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        }
    }
}
