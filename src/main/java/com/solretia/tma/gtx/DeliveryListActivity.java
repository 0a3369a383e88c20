/*
 * Shows the user's deliveries in a paged list that supports pull-to-refresh and load-more, built
 * on a DeliveryAdapter that is created once the first non-empty page arrives. Loads before that
 * point fall back to the initial request. A broadcast receiver, registered in onStart and
 * unregistered in onDestroy, reloads the first page whenever a delivery-change broadcast arrives.
 * The adapter calls back into showResourceOrdDetail, showDeliveryplate and showEvaluationActivity
 * to open other screens. onActivityResult writes edited Delivery objects returned by the detail
 * and evaluation screens back into the adapter.
 */
package com.solretia.tma.gtx;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.autoload.DeliveryAdapter;
import com.solretia.tma.autoload.PullToRefreshLayout;
import com.solretia.tma.autoload.PullableListView;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.util.DewellRequestParams;
import com.solretia.tma.view.Delivery;
import com.solretia.tma.view.Result;

import java.util.HashMap;
import java.util.List;

public class DeliveryListActivity extends BaseActivity implements
        PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

    private PullableListView listView;
    List<Delivery> deliveryList;
    /**
     * Sent as "fromRow" for the first page and for refreshes.
     */
    private static int OFFSET = 0;
    /**
     * Sent as "toRow" for the first page and as the minimum "toRow" on refresh.
     */
    private static int SIZE = 20;
    /**
     * Written by EvaluationActivity from its "size" extra before it finishes.
     */
    public static int BACKSIZE;
    /**
     * Time of the last back press, used for the two-second double-press exit check.
     */
    private long mExitTime;
    private NotifyReceiver receiver;
    private LinearLayout mLlEmpty;

    private RelativeLayout orderListLayout;

    private DeliveryAdapter adapter = null;


    /**
     * Re-registering on every onStart replaces the earlier receiver, so a broadcast is handled by
     * only one instance.
     */
    @Override
    protected void onStart() {
        if (receiver != null) unregisterReceiver(receiver); // 只保留一个接收者
        receiver = new NotifyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yaojet.tma.DELIVERY_CHANGE");
        registerReceiver(receiver, intentFilter);

        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver created by the latest onStart.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
            super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_list_view);
        PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView=(PullableListView)findViewById(R.id.content_view);
        listView.setOnLoadListener(this);
        orderListLayout=(RelativeLayout)findViewById(R.id.order_list);
        mLlEmpty=(LinearLayout)findViewById(R.id.ll_empty);
        getAllDeliveryList();
    }

    public void showResult(String message) {
        Toast.makeText(this, message,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }


    /**
     * Requests rows OFFSET to SIZE. The adapter and list are set up only for a non-empty page. An
     * empty or null result leaves the adapter null, so refresh and load-more keep calling this
     * method until data arrives.
     */
    private void getAllDeliveryList() {
        HashMap params = new HashMap();
        params.put("fromRow", OFFSET);
        params.put("toRow", SIZE);
        DewellRequestParams requestParams = new DewellRequestParams();
        requestParams.put("postdata", JSON.toJSONString(params));
        httpClient.getDeliveryList(requestParams,new HttpProcessor(){

            @Override
            public void onSuccess(Result result) {
                if (result != null) {
                    // Gives the list view the server's total count before the items are bound.
                    listView.setAllCount(result.getItemCount());
                    deliveryList = JSON.parseArray(result.getData(), Delivery.class);
                    if (deliveryList != null && !deliveryList.isEmpty()) {
                        adapter = new DeliveryAdapter(DeliveryListActivity.this, deliveryList);
                        listView.setAdapter(adapter);
                        mLlEmpty.setVisibility(View.GONE);
                    }

                }
            }

        });
    }

    /**
     * Refreshes every row already loaded rather than only the first page.
     */
    @Override
    @SuppressLint("HandlerLeak")
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        DewellRequestParams params=new DewellRequestParams();
        if (adapter != null) {
            HashMap map=new HashMap();
            map.put("fromRow",OFFSET);
            // "toRow" is the larger of the loaded count and SIZE. With 35 rows shown it is 35;
            // with 12 it is 20.
            if(adapter.getCount()>SIZE){
                map.put("toRow",adapter.getCount());
            }else{
                map.put("toRow",SIZE);
            }
            params.put("postdata",JSON.toJSONString(map));
            httpClient.getDeliveryList(params,new HttpProcessor(){

                @Override
                public void onSuccess(Result result) {
                    List<Delivery> itemList = JSON.parseArray(result.getData(), Delivery.class);
                    if (itemList != null&&!itemList.isEmpty()) {
                        // modifyItem receives the whole refreshed range, and the empty view shows
                        // only when the server returns nothing.
                        adapter.modifyItem(itemList);
                        listView.setAllCount(result.getItemCount());
                        mLlEmpty.setVisibility(View.GONE);
                    }else{
                        mLlEmpty.setVisibility(View.VISIBLE);
                    }
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }

                @Override
                public void onAfterFailure(int statusCode, String result,
                                           String error) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }

            });

        } else {
            // With no adapter yet, the refresh is marked successful at once, without waiting for
            // the initial request to return.
            getAllDeliveryList();
            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 2000 ms of the first finishes the activity. Otherwise the
            // press only shows the hint and restarts the window.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出",
                        Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // The back key is always consumed here, so the default back handling never runs.
            return true;
        }

        // 拦截MENU按钮点击事件，让他无任何操作
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void onLoad(final PullableListView view) {
        // 延迟一秒后加载更多
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (adapter != null) {
                    DewellRequestParams params=new DewellRequestParams();
                    HashMap map=new HashMap();
                    // The next page starts at the number of rows already shown and asks with
                    // "toRow" set to SIZE, through refreshDeliveryList rather than
                    // getDeliveryList.
                    map.put("fromRow",adapter.getCount());
                    map.put("toRow",SIZE);
                    params.put("postdata",JSON.toJSONString(map));
                    httpClient.refreshDeliveryList(params,new HttpProcessor(){

                        @Override
                        public void onSuccess(Result result) {
                            List<Delivery> itemList = JSON.parseArray(result.getData(), Delivery.class);
                            if (itemList != null&&!itemList.isEmpty()) {
                                for(Delivery item:itemList){
                                    adapter.addItem(item);
                                }
                                // Items are appended one by one; an empty page reports NO_MORE to
                                // the list view.
                                view.finishLoading(PullableListView.SUCCEED);
                            }else {
                                view.finishLoading(PullableListView.NO_MORE);
                            }
                        }

                    });
                } else {
                    getAllDeliveryList();
                    // As in onRefresh, without an adapter the load is reported as succeeded before
                    // the initial request completes.
                    view.finishLoading(PullableListView.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 1000L);
    }

    /**
     * Request code 100 pairs with result code 20 in onActivityResult.
     */
    public void showResourceOrdDetail(Intent intent, Delivery delivery) {
        if(delivery !=null){
            intent.setClass(this, DeliveryDetailActivity.class);
            intent.putExtra("deliveryId", delivery.getDeliveryId());
            this.startActivityForResult(intent, 100);
        }
    }

    /**
     * MainActivity is started only after the server returns the delivery's places, so the "dept"
     * and "dest" values it may read from the "destDept" preferences are already committed.
     */
    public void showDeliveryplate(final Intent intent, Delivery delivery) {
        if(delivery !=null){
            intent.setClass(this, MainActivity.class);
            intent.putExtra("JUMP_TO_PAGE", "home_tab");
            HashMap postdata = new HashMap();
            postdata.put("deliveryId", delivery.getDeliveryId());
            DewellRequestParams params=new DewellRequestParams();
            params.put("postdata", JSON.toJSONString(postdata));
            httpClient.getDeliveryplate(params,new HttpProcessor(){

                @Override
                public void onSuccess(Result result) {
                    if (result != null && !result.equals("")) {
                        // Reads "startPlace" and "endPlace" from the response data and casts them
                        // to String.
                        HashMap map = JSON.parseObject(result.getData(), HashMap.class);
                        SharedPreferences sp = getSharedPreferences("destDept", MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("dept", (String) map.get("startPlace"));
                        edit.putString("dest", (String) map.get("endPlace"));
                        // commit writes synchronously, so the values are stored before
                        // startActivity runs.
                        edit.commit();
                        startActivity(intent);
                    }
                }

            });
        }
    }



    /**
     * Passes the delivery's ids, the caller's size and the Delivery itself, which
     * EvaluationActivity reads back from its own intent. Request code 101 pairs with result code
     * 21.
     */
    public void showEvaluationActivity(Intent intent, Delivery delivery,int size) {
        if(delivery !=null){
            intent.setClass(this, EvaluationActivity.class);
            intent.putExtra("deliveryId", delivery.getDeliveryId());
            intent.putExtra("transId", delivery.getTransId());
            intent.putExtra("driverId", delivery.getDeliveryId());
            intent.putExtra("publicCompanyId", delivery.getPublicCompanyId());
            intent.putExtra("platformId", delivery.getPlatformId());
            intent.putExtra("publishId", delivery.getPublishId());
            intent.putExtra("size", size);
            intent.putExtra("Delivery", delivery);
            this.startActivityForResult(intent, 101);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each branch takes the returned "Delivery" extra and replaces the matching adapter row.
        // Any exception in reading or updating is caught and leaves the list as it was.
        switch (requestCode) {
            case 100:
                try {
                    // Result code 20 is the detail screen's signal that the delivery changed.
                    if (resultCode == 20) {
                        Delivery delivery = (Delivery) data.getSerializableExtra("Delivery");
                        if (adapter != null) {//更新装货
                            adapter.updateItem(delivery);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 101:
                try {
                    // Result code 21 is set by EvaluationActivity after a successful upload.
                    if (resultCode == 21) {
                        Delivery delivery = (Delivery) data.getSerializableExtra("Delivery");
                        if (adapter != null) {//更新装货
                            adapter.updateItem(delivery);
                        }
                    }
                } catch (Exception e) {

                }
                break;

            default:
                break;
        }
    }


    /**
     * Reloads the first page for the change broadcast. A non-empty result builds a new adapter
     * over a new list, dropping any pages loaded by load-more.
     */
    private void updateDeliveryList() {
        try {
            HashMap params = new HashMap();
            params.put("fromRow", OFFSET);
            params.put("toRow", SIZE);
            DewellRequestParams requestParams = new DewellRequestParams();
            requestParams.put("postdata", JSON.toJSONString(params));
            httpClient.getDeliveryList(requestParams,new HttpProcessor(){

                @Override
                public void onSuccess(Result result) {
                    if (result != null) {
                        listView.setAllCount(result.getItemCount());
                        List<Delivery> list = JSON.parseArray(result.getData(), Delivery.class);
                        if (list != null && !list.isEmpty()) {
                            adapter = new DeliveryAdapter(DeliveryListActivity.this, list);
                            listView.setAdapter(adapter);
                            mLlEmpty.setVisibility(View.GONE);
                        }
                    }
                }

            });
        } catch (Exception e) {

        }
    }



    private class NotifyReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {

            // Matches the same action string registered in onStart.
            if (intent.getAction().equals("com.yaojet.tma.DELIVERY_CHANGE")) {
                try {
                    // run() is called directly, so the reload request is issued within onReceive
                    // itself.
                    new Runnable() {

                        @Override
                        public void run() {
                            updateDeliveryList();
                        }

                    }.run();

                } catch (Exception e) {

                }
            }
        }
    }

}
