/*
 * Handles push broadcasts. For action 10001 the payload bytes become a string that goes to
 * DriverApplication.geTuiMessage and is then parsed with fastjson as an envelope holding
 * messageType, data and idList. Types 0 to 2 add the order from data to DriverApplication's groups
 * named in idList. Types 3 to 6 pass the order to updListNotify. Other types and envelopes that
 * fail to parse are dropped.
 */
package com.solretia.tma.gtx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.gtx.application.DriverApplication;
import com.solretia.tma.view.GeTuiOrderMessage;
import com.solretia.tma.view.OrderItem;

import java.util.List;

public class GeTuiPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 直接透传消息/通知
        Bundle bundle = intent.getExtras();
        // getExtras must not be null here, since the bundle is read without a check.
        Log.d("GeTui", "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // Decoded with the platform default charset.
                    String messageData = new String(payload);
                    Log.d("GeTui", "Got Payload:" + messageData);
                    DriverApplication driverApplication = DriverApplication.getInstance();
                    driverApplication.geTuiMessage(messageData);
                    handleMessageData(messageData);
                }
                break;
            default:
                break;
        }
    
    }
 
    private void handleMessageData(String messageData) {
        GeTuiOrderMessage geTuiOrderMessage = null;
        try {
            // A parse failure is logged and the message dropped; the raw payload has already
            // reached geTuiMessage by then.
            geTuiOrderMessage = JSON.parseObject(messageData, GeTuiOrderMessage.class);
        } catch (Exception e) {
            Log.i("GeTui", "Receiver: handleMessageData: JSON.parseObject failed. " + "messageData: " + messageData);
            return;
        }
        if (null == geTuiOrderMessage) {
            return;
        }
        Integer messageType = geTuiOrderMessage.getMessageType();
        if (null == messageType) {
            return;
        }
        OrderItem orderItem = null;
        String data = geTuiOrderMessage.getData();
        // The data field is parsed for every type, before the type is checked.
        orderItem = JSON.parseObject(data, OrderItem.class);
        int type = messageType;
        DriverApplication driverApplication = DriverApplication.getInstance();
        switch (type) {
            case 0:
            case 1:
            case 2: {
                if (null == orderItem) {
                    return;
                }
                String idList = geTuiOrderMessage.getIdList();
                // idList is a JSON array of integers, e.g. "[12,15]" gives [12, 15]; a missing or
                // empty list drops the message.
                List<Integer> orderGroupIdList = JSON.parseArray(idList, Integer.class);
                if (null == orderGroupIdList || orderGroupIdList.isEmpty()) {
                    return;
                }
                driverApplication.putOrderGroupToList(orderItem, orderGroupIdList);
                Log.i("GeTui", "Receiver: new/not_robbed/robbed order: " + messageData);
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6: {
                if (null == orderItem) {
                    return;
                }
                // Status types need only the order itself; idList is not read.
                driverApplication.updListNotify(orderItem);
                Log.i("GeTui", "Receiver: current_order status: " + messageData);
                break;
            }
        }
    }
}
