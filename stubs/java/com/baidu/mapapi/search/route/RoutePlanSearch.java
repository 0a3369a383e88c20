// Stand-in for the Baidu search SDK's RoutePlanSearch, computed from the stand-in's place table (PlaceTable).
// drivingSearch places both ends (a point as given, a place name as GeoCoder.geocode places it; an end it cannot place
// -> RESULT_NOT_FOUND) and answers one DrivingRouteLine: from the start through the table's cities that lie along the
// way to the end, a step per leg (entrance point, instruction with direction and length) and a last step at the end.
// Each leg counts 1.25 times its straight length, so getDistance() (metres) is never below the straight distance;
// the terminal is the end. Results reach the listener on the main thread.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchMainThread;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RoutePlanSearch {

    /** Road length per straight length. */
    static final double ROAD_FACTOR = 1.25;
    private static final int MAX_WAYPOINTS = 8;
    /** A city on the way may lengthen the rest of the way by this factor at most. */
    private static final double MAX_DETOUR = 1.05;
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private volatile OnGetRoutePlanResultListener listener;
    private volatile boolean destroyed = false;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final DrivingRouteResult result = plan(option.from, option.to);
        SearchMainThread.post(new Runnable() {
            @Override
            public void run() {
                OnGetRoutePlanResultListener l = listener;
                if (!destroyed && l != null) {
                    l.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }

    private static final class End {
        final LatLng location;
        final String name;

        End(LatLng location, String name) {
            this.location = location;
            this.name = name;
        }
    }

    static DrivingRouteResult plan(PlanNode from, PlanNode to) {
        End start = place(from);
        End end = place(to);
        if (start == null || end == null) {
            return new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        }
        List<End> points = new ArrayList<End>();
        points.add(start);
        points.addAll(waypoints(start.location, end.location));
        points.add(end);

        List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
        long total = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            End here = points.get(i);
            End next = points.get(i + 1);
            int leg = (int) Math.ceil(PlaceTable.distance(here.location, next.location) * ROAD_FACTOR);
            total += leg;
            String toward = "向" + direction(here.location, next.location) + "行驶" + length(leg) + "，到达";
            String target = i + 2 == points.size() ? "终点" : next.name;
            String text = i == 0
                    ? "从起点" + here.name + "出发，" + toward + target
                    : "经" + here.name + "继续" + toward + target;
            steps.add(new DrivingRouteLine.DrivingStep(RouteNode.location(here.location), text));
        }
        steps.add(new DrivingRouteLine.DrivingStep(RouteNode.location(end.location), "到达终点" + end.name));

        DrivingRouteLine line = new DrivingRouteLine(steps, (int) Math.min(Integer.MAX_VALUE, total),
                RouteNode.location(start.location), RouteNode.location(end.location));
        List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
        lines.add(line);
        return new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines);
    }

    private static End place(PlanNode node) {
        if (node == null) {
            return null;
        }
        if (node.location != null) {
            return new End(node.location, describe(node.location));
        }
        PlaceTable.Place place = PlaceTable.geocode(node.name, node.city);
        if (place == null) {
            return null;
        }
        return new End(place.location, node.name.trim());
    }

    /** "南京市" when a city of the table is within 50 km, else the coordinates. */
    private static String describe(LatLng p) {
        PlaceTable.Place city = PlaceTable.nearestCity(p);
        if (city != null && PlaceTable.distance(p, city.location) <= 50000) {
            return city.city;
        }
        return String.format(Locale.US, "(%.4f,%.4f)", p.latitude, p.longitude);
    }

    /** The table's cities near the straight way from a to b (not near either end), in the order met. */
    private static List<End> waypoints(LatLng a, LatLng b) {
        double straight = PlaceTable.distance(a, b);
        final double cosLat = Math.cos(Math.toRadians((a.latitude + b.latitude) / 2));
        double bx = (b.longitude - a.longitude) * cosLat * 111.32;
        double by = (b.latitude - a.latitude) * 110.57;
        double lengthSquared = bx * bx + by * by;
        List<double[]> found = new ArrayList<double[]>(); // {t, off-line km, city index}
        if (lengthSquared <= 0) {
            return new ArrayList<End>();
        }
        double allowedKm = Math.max(20, 0.12 * straight / 1000);
        List<PlaceTable.Place> cities = PlaceTable.cities();
        for (int i = 0; i < cities.size(); i++) {
            LatLng c = cities.get(i).location;
            if (PlaceTable.distance(a, c) < 20000 || PlaceTable.distance(b, c) < 20000) {
                continue;
            }
            double cx = (c.longitude - a.longitude) * cosLat * 111.32;
            double cy = (c.latitude - a.latitude) * 110.57;
            double t = (cx * bx + cy * by) / lengthSquared;
            if (t <= 0.05 || t >= 0.95) {
                continue;
            }
            double px = cx - t * bx;
            double py = cy - t * by;
            double off = Math.sqrt(px * px + py * py);
            if (off <= allowedKm) {
                found.add(new double[]{t, off, i});
            }
        }
        Collections.sort(found, new Comparator<double[]>() {
            @Override
            public int compare(double[] x, double[] y) {
                return Double.compare(x[0], y[0]);
            }
        });
        // in the order met, keep a city only if going through it is no real detour from the last one kept
        List<End> ends = new ArrayList<End>();
        LatLng last = a;
        for (double[] f : found) {
            PlaceTable.Place city = cities.get((int) f[2]);
            double direct = PlaceTable.distance(last, b);
            double via = PlaceTable.distance(last, city.location) + PlaceTable.distance(city.location, b);
            if (via <= direct * MAX_DETOUR && ends.size() < MAX_WAYPOINTS) {
                ends.add(new End(city.location, city.city));
                last = city.location;
            }
        }
        return ends;
    }

    private static String direction(LatLng from, LatLng to) {
        double dx = (to.longitude - from.longitude) * Math.cos(Math.toRadians((from.latitude + to.latitude) / 2));
        double dy = to.latitude - from.latitude;
        if (dx == 0 && dy == 0) {
            return DIRECTIONS[0];
        }
        double degrees = Math.toDegrees(Math.atan2(dx, dy));
        int index = (int) Math.round(((degrees + 360) % 360) / 45.0) % 8;
        return DIRECTIONS[index];
    }

    private static String length(int metres) {
        if (metres < 1000) {
            return metres + "米";
        }
        return String.format(Locale.US, "%.1f公里", metres / 1000.0);
    }
}
