// Stand-in for the Baidu search SDK's PoiSearch, computed from the stand-in's place table (PlaceTable).
// searchNearby: the places matching the keyword (its kind, e.g. 加油站, or part of its name) within the radius of the
// centre, nearest first, pageCapacity to a page (page pageNum). None there: RESULT_NOT_FOUND, unless the keyword names
// another city of the table where matches exist (e.g. "南京加油站" searched in Shanghai): AMBIGUOUS_KEYWORD with those
// cities as the suggest list. searchPoiDetail(uid): that place, RESULT_NOT_FOUND for an unknown uid.
// Results reach the listener on the main thread.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchMainThread;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {

    private volatile OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * The whole search runs on the calling thread before this returns, unlike the SDK, which sends
     * a network request and returns at once; only the hand-over to the listener is posted to the
     * main thread.
     */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option == null) {
            return false;
        }
        final PoiResult result = nearby(option);
        SearchMainThread.post(new Runnable() {
            @Override
            public void run() {
                OnGetPoiSearchResultListener l = listener;
                if (l != null) {
                    l.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        if (option == null) {
            return false;
        }
        PlaceTable.Place place = PlaceTable.poiByUid(option.poiUid);
        final PoiDetailResult result = place == null
                ? new PoiDetailResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null, null)
                : new PoiDetailResult(SearchResult.ERRORNO.NO_ERROR, place.name, place.address, place.location);
        SearchMainThread.post(new Runnable() {
            @Override
            public void run() {
                OnGetPoiSearchResultListener l = listener;
                if (l != null) {
                    l.onGetPoiDetailResult(result);
                }
            }
        });
        return true;
    }

    /** Results still on their way reach no listener any more. */
    public void destroy() {
        listener = null;
    }

    /**
     * Results come only from the fixed local place table. The SDK's results come from Baidu's
     * online service, so coverage, ranking and paging there can differ from what this method
     * builds.
     */
    static PoiResult nearby(PoiNearbySearchOption option) {
        final LatLng centre = option.location;
        String keyword = option.keyword == null ? "" : option.keyword.replaceAll("\\s+", "");
        if (centre == null || keyword.length() == 0) {
            return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
        }
        List<PlaceTable.Place> near = new ArrayList<PlaceTable.Place>();
        List<PlaceTable.Place> elsewhere = new ArrayList<PlaceTable.Place>();
        for (PlaceTable.Place poi : PlaceTable.pois()) {
            if (!matches(poi, keyword)) {
                continue;
            }
            if (PlaceTable.distance(centre, poi.location) <= option.radius) {
                near.add(poi);
            } else {
                elsewhere.add(poi);
            }
        }
        Comparator<PlaceTable.Place> byDistance = new Comparator<PlaceTable.Place>() {
            @Override
            public int compare(PlaceTable.Place a, PlaceTable.Place b) {
                return Double.compare(PlaceTable.distance(centre, a.location), PlaceTable.distance(centre, b.location));
            }
        };
        if (!near.isEmpty()) {
            Collections.sort(near, byDistance);
            int capacity = option.pageCapacity > 0 ? option.pageCapacity : 10;
            int from = Math.max(0, option.pageNum) * capacity;
            if (from >= near.size()) {
                return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
            }
            List<PoiInfo> page = new ArrayList<PoiInfo>();
            for (PlaceTable.Place poi : near.subList(from, Math.min(near.size(), from + capacity))) {
                PoiInfo info = new PoiInfo();
                info.name = poi.name;
                info.uid = poi.uid;
                info.address = poi.address;
                info.city = poi.city;
                info.location = poi.location;
                page.add(info);
            }
            return new PoiResult(SearchResult.ERRORNO.NO_ERROR, page, null);
        }
        if (namesCity(keyword) && !elsewhere.isEmpty()) {
            Collections.sort(elsewhere, byDistance);
            Map<String, CityInfo> cities = new LinkedHashMap<String, CityInfo>();
            for (PlaceTable.Place poi : elsewhere) {
                CityInfo info = cities.get(poi.city);
                if (info == null) {
                    info = new CityInfo();
                    info.city = poi.city;
                    cities.put(poi.city, info);
                }
                info.num++;
            }
            return new PoiResult(SearchResult.ERRORNO.AMBIGUOUS_KEYWORD, null,
                    new ArrayList<CityInfo>(cities.values()));
        }
        return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
    }

    /** Its kind, part of its name, or a city name plus what matches in that city. */
    private static boolean matches(PlaceTable.Place poi, String keyword) {
        // Matching is a plain local text test against kind, name and the city names, not the SDK's
        // server-side keyword search.
        if (keyword.equals(poi.kind) || poi.name.contains(keyword) || poi.kind.contains(keyword)) {
            return true;
        }
        for (String cityName : new String[]{poi.city, poi.cityShort}) {
            int index = keyword.indexOf(cityName);
            if (index >= 0) {
                String rest = keyword.substring(0, index) + keyword.substring(index + cityName.length());
                return rest.length() == 0 || matches(poi, rest);
            }
        }
        return false;
    }

    private static boolean namesCity(String keyword) {
        for (PlaceTable.Place city : PlaceTable.cities()) {
            if (keyword.contains(city.cityShort)) {
                return true;
            }
        }
        return false;
    }
}
