/*
 * Starts LocationService on each broadcast it receives; the intent's action is not checked, so any
 * broadcast routed here starts the service.
 */
package com.solretia.tma.gtx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solretia.tma.gtx.service.LocationService;

public class LocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Location", "收到了启动机器的Intent");
        Intent startIntent = new Intent(context, LocationService.class);
        context.startService(startIntent);
    }

}
