// Stand-in for the Baidu map SDK's BitmapDescriptorFactory. fromResource needs no Context (the app calls it in a
// static initializer): it only keeps the id.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null, null);
    }

    public static BitmapDescriptor fromView(View view) {
        if (view == null) {
            return null;
        }
        return new BitmapDescriptor(0, null, view);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDescriptor(0, bitmap, null);
    }
}
