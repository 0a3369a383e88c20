// Stand-in for the Baidu map SDK's SDKInitializer: initialize(Context) records the (application) context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static volatile Context context;

    public static void initialize(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    /** Test hook: the context given to initialize(), null before. */
    public static Context getContext() {
        return context;
    }
}
