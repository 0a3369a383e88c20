/*
 * Main screen with two stacked layouts: the current-order view and the order-grabbing pager. Each
 * layout is built the first time it is shown and only made visible again after that.
 * setCurrentOrderAndShow chooses between them: a given order is shown directly. Otherwise the
 * server's current order is fetched and shown only when its status is robbed, billed or delivered,
 * and in every other case the grab list is shown. A receiver registered from onStart to onStop
 * reloads the pager's list on list-change broadcasts and queries the current order again on
 * state-change broadcasts.
 */
package com.solretia.tma.gtx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.adapter.RobOrderPagerAdapter;
import com.solretia.tma.gtx.application.DriverApplication;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.ui.CurrentOrderLayout;
import com.solretia.tma.gtx.ui.RobOrderLayout;
import com.solretia.tma.view.OrderDetail;
import com.solretia.tma.view.OrderItem;
import com.solretia.tma.view.OrderStatus;
import com.solretia.tma.view.Result;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * app主页面
 */
public class RobOrderActivity extends BaseActivity {
    /**
     * Static, so all instances of this activity share one adapter reference; the receiver uses it
     * to reload the grab list.
     */
    private static RobOrderPagerAdapter roAdapter;

    private RelativeLayout currentOrderLayout; // 当前订单布局photo,详情
    private RelativeLayout robOrderLayout; // 任务大厅，分页滑动显示
    /**
     * Updated on every down or up touch by dispatchTouchEvent.
     */
    public long lastTouchMillis = 0; // 最后接触屏幕的毫秒时机

    private CurrentOrderLayout cContent; //手机即时订单
    private RobOrderLayout rContent; //订单抢单

    private NotifyReceiver receiver; // 广播接收者
    private OrderDetail currentOrder; //手机即时订单

    @Override
    protected void onStart() {
        // A new receiver is registered on each onStart and unregistered in onStop, so broadcasts
        // are handled only while the activity is started.
        receiver = new NotifyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yaojet.tma.ROBORDER_LIST_CHANGE");
        intentFilter.addAction("com.yaojet.tma.CURRENT_ORDER_NEW_STATE");
        registerReceiver(receiver, intentFilter);
        Log.i("Receiver", "register receiver.");
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rob_order_fragment);
        currentOrderLayout = (RelativeLayout) findViewById(R.id.current_order_layout);
        robOrderLayout = (RelativeLayout) findViewById(R.id.rob_order_layout);
        // Passing null forces a server query for the current order.
        setCurrentOrderAndShow(null);
    }

    /**
     * 取得当前代办订单手机即时订单
     *
     * @return 当前订单
     */
    public OrderDetail getCurrentOrder() {
        return currentOrder;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded only to the grab layout; onDestroy forwards to both
        // layouts.
        if (rContent != null)
            rContent.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rContent != null)
            rContent.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onStop() {
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (rContent != null)
            rContent.onDestroy();
        if (cContent != null)
            cContent.onDestroy();
        super.onDestroy();
    }

    /**
     * 隐藏抢单列表，展示当前订单
     */
    public void showCurrentOrder() {
        // A null rContent means the grab layout was never added, so there is nothing to hide.
        if (rContent != null) {
            robOrderLayout.setVisibility(View.GONE);
        }
        if (cContent != null) {
            // The layouts are made visible only while MainActivity.getMainActivity() returns
            // non-null; otherwise their visibility is left as it was.
            if (MainActivity.getMainActivity() != null)
                currentOrderLayout.setVisibility(View.VISIBLE);
            cContent.freshOrderDetailShow();
        } else {
            // On the first call the view is built and added without calling freshOrderDetailShow;
            // that refresh happens only on later calls.
            cContent = new CurrentOrderLayout(this);
            currentOrderLayout.addView(cContent.createView(currentOrderLayout));
            if (MainActivity.getMainActivity() != null)
                currentOrderLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showRobOrder() {
        if (cContent != null)
            currentOrderLayout.setVisibility(View.GONE);
        if (rContent != null) {
            if (MainActivity.getMainActivity() != null)
                robOrderLayout.setVisibility(View.VISIBLE);
        } else {
            // The list filled here becomes the adapter's list. The receiver later passes that same
            // list back to getOrderItemList and then notifies the adapter.
            List<OrderItem> oiList = new ArrayList<OrderItem>();
            DriverApplication.getOrderItemList(oiList);
            Log.i("Receiver", JSON.toJSONString(oiList));
            roAdapter = new RobOrderPagerAdapter(oiList, getApplicationContext(), this);
            rContent = new RobOrderLayout(roAdapter, this);
            robOrderLayout.addView(rContent.createView(robOrderLayout));

            if (MainActivity.getMainActivity() != null)
                robOrderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 功能描述 :设置当前代办任务并展示；没有代办任务时展示抢单列表
     */
    public void setCurrentOrderAndShow(OrderDetail order) {
        if (order != null) {
            currentOrder = order;
            showCurrentOrder();
            return;
        }
        // Asynchronous: which layout appears is decided in the callbacks, not when this method
        // returns.
        httpClient.getCurrentOrder(new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                OrderDetail orderDetail = JSON.parseObject(result.getData(),
                        OrderDetail.class);

                // 判断订单状态，来确定是清除当前订单还是显示。
                if (isCurrentOrderOnStatus(orderDetail)) {
                    currentOrder = orderDetail;
                    showCurrentOrder();
                } else {
                    currentOrder = null;
                    // A new grab-order fetch is requested only when the pager already exists; on
                    // first display showRobOrder loads the list itself.
                    if (rContent != null)
                        DriverApplication.getInstance().getNewRobOrder();

                    showRobOrder();

                }
            }

            @Override
            public void onFailure(int status, String headers, String errorResponse) {
                super.onFailure(status, headers, errorResponse);
                // After a failed query a known current order stays on screen, and the grab list
                // appears only if none is held.
                if (currentOrder == null)
                    showRobOrder();
            }
        });

    }

    /**
     * 功能描述 :判断订单状态
     *
     * @return 订单是否处于已抢单、已开单或已送达状态
     */
    private boolean isCurrentOrderOnStatus(OrderDetail orderDetail) {
        if (orderDetail == null)
            return false;
        OrderStatus status = OrderStatus.valueOf(orderDetail.getStatus());
        if (status == OrderStatus.ROBBED || status == OrderStatus.BILLED
                || status == OrderStatus.DELIVERIED) {

            return true;
        }

        return false;
    }

    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 捕获返回键的方法1
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first Back press always shows the toast. Example: a
            // press at 10000 ms sets mExitTime. A second press at 11500 ms (1500 ms later)
            // finishes the activity, while one at 12500 ms shows the toast again and restarts the
            // window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();

            } else {
                this.finish();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The Menu key is consumed and does nothing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchMillis = System.currentTimeMillis();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 功能描述 :推送广播接收者，用来接受新订单通知
     */
    private class NotifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.yaojet.tma.ROBORDER_LIST_CHANGE")) {
                Log.i("Receiver", "收到通知" + new Date() + (roAdapter == null ? " roAdapter is null" : " data will change"));
                List<OrderItem> orderItems = null;
                if (roAdapter != null)
                    orderItems = roAdapter.getOiList();
                // The refresh runs only once the pager and its adapter exist; before that,
                // showRobOrder loads a fresh list when it first builds the pager.
                if (roAdapter != null && orderItems != null && rContent != null) {
                    DriverApplication.getOrderItemList(orderItems);
                    roAdapter.notifyDataSetChanged();
                    rContent.checkViewEmpty();
                }
            } else if (action.equals("com.yaojet.tma.CURRENT_ORDER_NEW_STATE")) {
                Log.i("Receiver", "收到通知:" + action + "getServerCurrentOrder");
                // A state change is handled by querying the server again rather than by reading
                // data from the broadcast.
                setCurrentOrderAndShow(null);
            }
        }
    }

    public RobOrderLayout getRobLayout() {
        return rContent;
    }
}
