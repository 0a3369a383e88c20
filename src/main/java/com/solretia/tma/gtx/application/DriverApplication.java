/*
 * Keeps the app-wide driver state: the shared instance, a login flag, and a newest-first list of
 * published orders that is capped and mirrored by an id map. Server fetches and pushed order
 * updates all pass through putOrderItem, which adds, skips or removes an order by its status.
 * After each change an intent is broadcast to screens, but only while MainActivity exists. Order
 * status changes also post a system notification. onCreate must run first, because it sets the
 * shared instance and the list-change intent that every broadcast reuses.
 */
package com.solretia.tma.gtx.application;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.SDKInitializer;
import com.solretia.tma.gtx.LoginActivity;
import com.solretia.tma.gtx.MainActivity;
import com.solretia.tma.gtx.R;
import com.solretia.tma.gtx.service.LocationService;
import com.solretia.tma.util.DewellHttpResponseHandler;
import com.solretia.tma.util.RestClient;
import com.solretia.tma.util.StringUtils;
import com.solretia.tma.view.OrderItem;
import com.solretia.tma.view.OrderStatus;
import com.solretia.tma.view.Result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DriverApplication extends Application {
    public static String photographpath = "";
    public static String photographpath2 = "";
    public static String photographpath3 = "";
    public static String photographpath4 = "";
    public static String photographpath5 = "";
    public static String photographpath6 = "";
    public static String sheariamgepath = "";
    public static String sheariamgepath2 = "";
    public static String sheariamgepath3 = "";
    public static String sheariamgepath4 = "";
    public static String sheariamgepath5 = "";
    public static String sheariamgepath6 = "";
	
	/**
	 * Set only in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static DriverApplication mInstance;
	public static DriverApplication getInstance() {
		return mInstance;
	}
	
    /**
     * Cap for orderList: when a new order pushes the size past 20, putOrderItem drops the element
     * at index 20, which is the oldest.
     */
    private static final int LIST_MAX_SIZE = 20;
    // 通知ID
    private static final int NOTIFY_ID_PRE = 71409;
    protected static final String PLAT_FORM_ID = "00001";
    // 订单列表变更广播
    private Intent notifyIntent;
    /**
     * Gates updListNotify; only userLogin and userLogout change it.
     */
    private boolean userlogin =false;
    private String uid=null;
    @Override
    public void onCreate() {
        super.onCreate();
        notifyIntent = new Intent();
        notifyIntent.setAction("com.yaojet.tma.ROBORDER_LIST_CHANGE");
        mInstance = this;
        // The map SDK is initialized with the application context before any map use.
        SDKInitializer.initialize(getApplicationContext());

        // Prepares the cookie store that RestClient requests rely on.
        RestClient.initCookieStore(getApplicationContext());
    }

    /**
     * 获取最新订单
     */
    public void getNewRobOrder() {

        RestClient.driverClientGet("new_rob_order.get", null, new DewellHttpResponseHandler() {

            @Override
            public void onSuccess(Result result) {

                Log.i("NewRobOrder", "json string: " + result.getData());
                List<OrderItem> orderListTemp = JSON.parseArray(result.getData(), OrderItem.class);
                // Both collections are cleared so the fetch replaces the list; otherwise
                // putOrderItem would skip ids still in the map.
                orderMap.clear();
                orderList.clear();

                Iterator<OrderItem> i = orderListTemp.iterator();
                while (i.hasNext()) {
                    OrderItem item = i.next();
                    // Null entries in the parsed array are skipped.
                    if (item != null)
                        putOrderItem(item);
                }
                // One broadcast for the whole batch rather than one per order.
                sendActivityBroadcast(notifyIntent);
            }

            @Override
            public void onFailure(int statusCode, String error_msg, String responseString) {
            }

        });
    }

    /***
     * 发送广播
     * @param intent
     */
    private void sendActivityBroadcast(Intent intent) {
        // When MainActivity is not running, changes are still stored but no broadcast is sent.
        if (MainActivity.getMainActivity() == null)
            return;// 程序后台时，不发送广播
        sendBroadcast(intent);
    }

    /**
     * 追加订单组至集合
     *
     * @param orderGroup
     */
    public int putOrderGroupToList(OrderItem item, List<Integer> orderGroup) {
        // Net change: each putOrderItem result (+1 added, -1 removed, 0 unchanged) is summed.
        int modiCount = 0;
        if (orderGroup == null || orderGroup.size() < 1)
            return modiCount;
        Iterator<Integer> i = orderGroup.iterator();
        while (i.hasNext()) {
            Integer id = i.next();
            // Each id in the group gets a copy of the template item with only the id replaced,
            // then goes through the same status rules as a single order.
            OrderItem order = new OrderItem();
            order.setCatalog(item.getCatalog());
            order.setStatus(item.getStatus());
            order.setDeparture(item.getDeparture());
            order.setDestination(item.getDestination());
            order.setDuration(item.getDuration());
            order.setPrice(item.getPrice());
            order.setId(id);
            order.setCreateTime(item.getCreateTime());
            modiCount = modiCount + putOrderItem(order);
        }
        // 发送广播
        sendActivityBroadcast(notifyIntent);

        return modiCount;
    }

    /**
     * 追加新订单至集合
     *
     * @param orderItem
     */
    public int putOrderToList(OrderItem orderItem) {
        // Returns putOrderItem's result (1, 0 or -1), not a count of catalogs.
        int change = putOrderItem(orderItem);
        // 发送广播
        sendActivityBroadcast(notifyIntent);

        return change;
    }

    /**
     * 订单状态变更时，发送广播并提示用户
     *
     * @param orderItem 订单
     */
    public void updListNotify(OrderItem orderItem) {
        // Logged-out users get no broadcasts and no notification.
        if (!isUserLogin()) {
            return;
        }
        if (orderItem == null)
            return;

        // Two broadcasts go out: a generic current-order change, then a list-view change carrying
        // orderId so a list can update that row. The notification follows.
        Intent currentOrderIntent = new Intent();
        currentOrderIntent.setAction("com.yaojet.tma.CURRENT_ORDER_NEW_STATE");
        // 发送广播
        sendActivityBroadcast(currentOrderIntent);

        Intent intent = new Intent();
        intent.putExtra("orderId", orderItem.getId());
        intent.setAction("com.yaojet.tma.ORDER_LISTVIEW_CHANGE");
        sendActivityBroadcast(intent);
        showOrderMessageNotify(orderItem);
    }

    /**
     * 从订单列表移除该企业订单
     *
     * @param orderItem
     */
    private void removeOrderFromList(OrderItem orderItem) {
        // Linear scan by id equality. Only the first match is removed, and removal is by object.
        OrderItem current = null;
        for (int i = 0; i < orderList.size(); i++) {
            OrderItem candidate = orderList.get(i);
            if (candidate != null && candidate.getId().equals(orderItem.getId())) {
                current = candidate;
                break;
            }
        }
        if (current != null) {
            orderList.remove(current);
        }
    }

    /**
     * Returns 1 when a new PUBLISHED order is inserted at the front, -1 when a non-published
     * status removes a known order, and 0 for null input, an already-present published id, or an
     * unknown id with another status. For example, with 20 orders held, a new published id is
     * inserted at 0 (size 21), then index 20 is removed.
     */
    private int putOrderItem(OrderItem orderItem) {
        if (orderItem == null) {
            return 0;
        }
        OrderItem oldItem = orderMap.get(orderItem.getId());
        Integer orderId = orderItem.getId();
        if (OrderStatus.valueOf(orderItem.getStatus()) == OrderStatus.PUBLISHED) {
            if (oldItem != null)
                return 0;
            orderList.add(0, orderItem);
            orderMap.put(orderId, orderItem);
            if (orderList.size() > LIST_MAX_SIZE) {
                orderMap.remove(orderList.remove(LIST_MAX_SIZE).getId());
            }
            return 1;
        }
        // 如果是其他状态，删除列表内同Id的订单
        if (oldItem != null) {
            removeOrderFromList(orderItem);
            orderMap.remove(orderId);
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Static and synchronized, so it is shared by all callers. Index 0 is the newest order.
     * orderMap indexes the same items by id for duplicate checks.
     */
    private static List<OrderItem> orderList = Collections.synchronizedList(new ArrayList<OrderItem>());
    private Map<Integer, OrderItem> orderMap = new ConcurrentHashMap<Integer, OrderItem>();

    /**
     * Clears the given list and copies the current orders into it, newest first, as a snapshot.
     */
    public static void getOrderItemList(List<OrderItem> list) {
        if (list == null)
            list = new ArrayList<OrderItem>();
        list.clear();
        if (orderList == null) {
            return;
        }
        for (OrderItem orderItem : orderList) {
            list.add(orderItem);
        }
    }

    /***
     * 更具企业主返回订单是否抢成功进行处理
     * @param orderItem
     */
    public void notifyOrderRobbed(OrderItem orderItem) {
        // Both collections shrink only when the id is known, but the list-change broadcast is sent
        // in every case.
        if (orderItem == null)
            return;
        Integer orderId = orderItem.getId();
        if (orderMap.containsKey(orderId)) {
            orderMap.remove(orderId);
            removeOrderFromList(orderItem);
        }
        sendActivityBroadcast(notifyIntent);
    }

    public boolean isUserLogin() {
        return userlogin;
    }
    /**
     * 用户登陆
     *
     * @param uid 用户ID
     */
    public void userLogin(String uid) {
        // A null uid leaves the state logged out. On success, an immediate location fix is
        // requested.
        if (uid == null) {
            return;
        }
        this.userlogin = true;
        LocationService.freshLocNow();// 登陆成功时请求立即定位
    }
    /**
     * 用户注销
     */
    public void userLogout() {
        // Also clears the last stored location, so stale positions are not kept after logout.
        this.userlogin = false;

        LocationService.clearLastLoc();
        this.uid=null;
    }

    /**
     * Status messages indexed by OrderStatus value(), in the order the status values run.
     */
    private static String[] ORDER_NOTIFY_ARR = {"运单已保存。", "运单已发布。", "运单已被抢。", "运单已发单。", "运单已发货。", "运单已被签收，完成送达。","运单被删除。", "运单已被取消。", };

    /**
     * 当订单状态变更提示用户
     */
    private void showOrderMessageNotify(OrderItem orderItem) {
        if (orderItem == null)
            return;
         // The notification uses the launcher icon, the default sound and auto-cancel. Its id
         // depends on the order, so a later change to the same order replaces the earlier notice.
         NotificationManager noticManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String message = getNotifyContent(orderItem);
        Notification notification = new Notification(R.drawable.driver_app_launcher, message, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        Bundle bundle = new Bundle();
        bundle.putInt("orderId", orderItem.getId());
        intent.putExtra("orderId", orderItem.getId());
        intent.setClass(this,LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        notification.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        noticManager.notify(NOTIFY_ID_PRE + orderItem.getId(), notification);
    }

    private String getNotifyContent(OrderItem orderItem) {
        if (orderItem != null && orderItem.getStatus() != null) {
            // Message is the order id, then "号", then the status text. It is null when the status
            // is missing.
            return orderItem.getId() + "号" + ORDER_NOTIFY_ARR[OrderStatus.valueOf(orderItem.getStatus()).value()];
        }
        return null;
    }

    /**
     * Lets listening screens reload transport data; subject to the same MainActivity check as all
     * broadcasts.
     */
    public void modifyTransport() {
        Intent intent = new Intent();
        intent.setAction("com.yaojet.tma.TRANSSPORT_CHANGE");
        sendActivityBroadcast(intent);
    }

    public void modifyDelivery() {
        Intent intent = new Intent();
        intent.setAction("com.yaojet.tma.DELIVERY_CHANGE");
        sendActivityBroadcast(intent);
    }

    /****
     * 新货源信息Message
     * @param message
     */
    public void geTuiMessage(String message) {
        // Blank pushes are ignored. Every new-goods message reuses the base id, so only the latest
        // one is shown.
        if (StringUtils.strIsBlank(message))
            return;
        NotificationManager noticManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String tickerText = "新货源信息";
        Notification notification = new Notification(R.drawable.driver_app_launcher, tickerText, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        intent.setClass(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        notification.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        noticManager.notify(NOTIFY_ID_PRE, notification);

    }
}
