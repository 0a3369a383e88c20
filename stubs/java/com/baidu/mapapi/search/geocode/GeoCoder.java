// Stand-in for the Baidu search SDK's GeoCoder, computed from the stand-in's place table (PlaceTable):
// geocode(address, city) -> the point of the city/province named (moved a little by the rest of the address),
// RESULT_NOT_FOUND when nothing known is named; reverseGeoCode(p) -> the address of the nearest place, location p,
// RESULT_NOT_FOUND outside China. Results reach the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.SearchMainThread;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    private volatile OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        if (option == null) {
            return false;
        }
        PlaceTable.Place place = PlaceTable.geocode(option.address, option.city);
        final GeoCodeResult result = place == null
                ? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, place.location);
        SearchMainThread.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l != null) {
                    l.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null) {
            return false;
        }
        LatLng point = option.location;
        PlaceTable.Place place = PlaceTable.nearest(point);
        final ReverseGeoCodeResult result = place == null
                ? new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, point)
                : new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, place.address, point);
        SearchMainThread.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l != null) {
                    l.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}
