// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker/info-window image. It keeps its source (a drawable
// resource id, a Bitmap or a View) instead of rendering it.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;
    private final View view;

    BitmapDescriptor(int resourceId, Bitmap bitmap, View view) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.view = view;
    }

    /** The drawable resource id given to fromResource, 0 otherwise. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap given to fromBitmap, null otherwise. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The view given to fromView, null otherwise. */
    public View getView() {
        return view;
    }
}
