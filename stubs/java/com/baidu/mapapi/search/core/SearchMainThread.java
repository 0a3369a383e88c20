// Part of the Baidu search SDK stand-in (no such class in the SDK): hands search results to the listeners on the main
// thread, as the SDK does, whatever thread asked (the app also searches from Timer threads).
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

public final class SearchMainThread {

    private SearchMainThread() {
    }

    public static void post(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(delivery);
    }
}
