// Stand-in for the Baidu location SDK's LocationClient: after start() it hands a BDLocation at the "set position" to its
// listeners on the main thread, at once and then every scanSpan ms (a single fix when scanSpan < 1000), until stop().
// The set position is a static setting of this stand-in (no device here): setMockPosition(lat, lng), else the system
// properties baidu.lat / baidu.lng, else a point in Shanghai (人民广场). It is read anew for every fix, so moving it
// moves the next fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {

    /** Default set position: Shanghai, People's Square. */
    public static final double DEFAULT_LATITUDE = 31.2304;
    public static final double DEFAULT_LONGITUDE = 121.4737;
    /** Accuracy (radius, metres) of every fix. */
    public static final float MOCK_RADIUS = 30f;

    private static volatile double[] mockPosition;

    /** Test hook: sets the position that every later fix reports. */
    public static void setMockPosition(double latitude, double longitude) {
        mockPosition = new double[]{latitude, longitude};
    }

    /** Test hook: back to the system properties baidu.lat / baidu.lng, else the default. */
    public static void clearMockPosition() {
        mockPosition = null;
    }

    /** Test hook: the position the next fix reports, {latitude, longitude}. */
    public static double[] getMockPosition() {
        double[] set = mockPosition;
        if (set != null) {
            return new double[]{set[0], set[1]};
        }
        double lat = parse(System.getProperty("baidu.lat"), DEFAULT_LATITUDE);
        double lng = parse(System.getProperty("baidu.lng"), DEFAULT_LONGITUDE);
        return new double[]{lat, lng};
    }

    private static double parse(String text, double fallback) {
        if (text == null || text.trim().length() == 0) {
            return fallback;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started = false;

    private final Runnable fixTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            deliverFix();
            int span = option.scanSpan;
            if (span >= 1000) {
                handler.postDelayed(this, span);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.removeCallbacks(fixTask);
        handler.post(fixTask);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fixTask);
    }

    public boolean isStarted() {
        return started;
    }

    private void deliverFix() {
        double[] position = getMockPosition();
        for (BDLocationListener listener : listeners) {
            BDLocation location = new BDLocation();
            location.setLatitude(position[0]);
            location.setLongitude(position[1]);
            location.setRadius(MOCK_RADIUS);
            listener.onReceiveLocation(location);
        }
    }
}
