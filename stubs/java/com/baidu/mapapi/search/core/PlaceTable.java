// Part of the Baidu map/search SDK stand-in (no such class in the SDK): the place table that the stand-in's searches
// compute from, since no map service is reached here. It holds China's province capitals and some other large cities
// (real approximate coordinates) and, near each city, places of the eight kinds the app searches for (加油站, 停车场,
// ...), generated deterministically from the table. GeoCoder, RoutePlanSearch and PoiSearch use it.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class PlaceTable {

    /** A city or a point of interest. */
    public static final class Place {
        /** City: "南京市"; POI: its name. */
        public final String name;
        /** Full address, e.g. "江苏省南京市" or "江苏省南京市中山路88号". */
        public final String address;
        /** Province, e.g. "江苏省" ("上海市" for a municipality). */
        public final String province;
        /** City, e.g. "南京市". */
        public final String city;
        /** City without "市", e.g. "南京". */
        public final String cityShort;
        /** Province without "省"/"自治区", e.g. "江苏". */
        public final String provinceShort;
        /** Kind of a POI ("加油站", ...); null for a city. */
        public final String kind;
        public final String uid;
        public final LatLng location;

        Place(String name, String address, String province, String provinceShort, String city, String cityShort,
              String kind, String uid, LatLng location) {
            this.name = name;
            this.address = address;
            this.province = province;
            this.provinceShort = provinceShort;
            this.city = city;
            this.cityShort = cityShort;
            this.kind = kind;
            this.uid = uid;
            this.location = location;
        }

        public boolean isCity() {
            return kind == null;
        }
    }

    /** province, province short, city, city short, latitude, longitude. Capitals come first in their province. */
    private static final Object[][] CITY_ROWS = {
            {"北京市", "北京", "北京市", "北京", 39.9042, 116.4074},
            {"天津市", "天津", "天津市", "天津", 39.3434, 117.3616},
            {"上海市", "上海", "上海市", "上海", 31.2304, 121.4737},
            {"重庆市", "重庆", "重庆市", "重庆", 29.5630, 106.5516},
            {"河北省", "河北", "石家庄市", "石家庄", 38.0428, 114.5149},
            {"山西省", "山西", "太原市", "太原", 37.8706, 112.5489},
            {"内蒙古自治区", "内蒙古", "呼和浩特市", "呼和浩特", 40.8424, 111.7492},
            {"辽宁省", "辽宁", "沈阳市", "沈阳", 41.8057, 123.4315},
            {"吉林省", "吉林", "长春市", "长春", 43.8171, 125.3235},
            {"黑龙江省", "黑龙江", "哈尔滨市", "哈尔滨", 45.8038, 126.5349},
            {"江苏省", "江苏", "南京市", "南京", 32.0603, 118.7969},
            {"浙江省", "浙江", "杭州市", "杭州", 30.2741, 120.1551},
            {"安徽省", "安徽", "合肥市", "合肥", 31.8206, 117.2272},
            {"福建省", "福建", "福州市", "福州", 26.0745, 119.2965},
            {"江西省", "江西", "南昌市", "南昌", 28.6820, 115.8579},
            {"山东省", "山东", "济南市", "济南", 36.6512, 117.1201},
            {"河南省", "河南", "郑州市", "郑州", 34.7466, 113.6253},
            {"湖北省", "湖北", "武汉市", "武汉", 30.5928, 114.3055},
            {"湖南省", "湖南", "长沙市", "长沙", 28.2282, 112.9388},
            {"广东省", "广东", "广州市", "广州", 23.1291, 113.2644},
            {"广西壮族自治区", "广西", "南宁市", "南宁", 22.8170, 108.3665},
            {"海南省", "海南", "海口市", "海口", 20.0440, 110.1999},
            {"四川省", "四川", "成都市", "成都", 30.5728, 104.0668},
            {"贵州省", "贵州", "贵阳市", "贵阳", 26.6470, 106.6302},
            {"云南省", "云南", "昆明市", "昆明", 24.8801, 102.8329},
            {"西藏自治区", "西藏", "拉萨市", "拉萨", 29.6520, 91.1721},
            {"陕西省", "陕西", "西安市", "西安", 34.3416, 108.9398},
            {"甘肃省", "甘肃", "兰州市", "兰州", 36.0611, 103.8343},
            {"青海省", "青海", "西宁市", "西宁", 36.6171, 101.7782},
            {"宁夏回族自治区", "宁夏", "银川市", "银川", 38.4872, 106.2309},
            {"新疆维吾尔自治区", "新疆", "乌鲁木齐市", "乌鲁木齐", 43.8256, 87.6168},
            {"广东省", "广东", "深圳市", "深圳", 22.5431, 114.0579},
            {"广东省", "广东", "东莞市", "东莞", 23.0207, 113.7518},
            {"广东省", "广东", "佛山市", "佛山", 23.0215, 113.1214},
            {"江苏省", "江苏", "苏州市", "苏州", 31.2989, 120.5853},
            {"江苏省", "江苏", "无锡市", "无锡", 31.4912, 120.3119},
            {"江苏省", "江苏", "徐州市", "徐州", 34.2044, 117.2859},
            {"浙江省", "浙江", "宁波市", "宁波", 29.8683, 121.5440},
            {"浙江省", "浙江", "温州市", "温州", 27.9943, 120.6994},
            {"山东省", "山东", "青岛市", "青岛", 36.0671, 120.3826},
            {"山东省", "山东", "烟台市", "烟台", 37.4638, 121.4479},
            {"辽宁省", "辽宁", "大连市", "大连", 38.9140, 121.6147},
            {"福建省", "福建", "厦门市", "厦门", 24.4798, 118.0894},
            {"河北省", "河北", "唐山市", "唐山", 39.6305, 118.1802},
            {"河南省", "河南", "洛阳市", "洛阳", 34.6197, 112.4540},
    };

    /** The eight kinds of places the app's service columns search for. */
    public static final String[] KINDS = {"物流园区", "餐馆", "汽车修理", "服务区", "银行", "超市", "停车场", "加油站"};

    /** Name patterns per kind ("%s" = a road, or the city and a side for service areas), one per place of a kind. */
    private static final String[][] NAME_PATTERNS = {
            {"%s物流园区", "%s国际物流园", "%s综合物流园区", "%s公路港物流园区"},
            {"%s家常菜馆", "%s司机餐馆", "%s牛肉面馆", "%s饺子馆"},
            {"%s汽车修理厂", "%s货车维修中心", "%s汽车修理部", "%s轮胎修理店"},
            {"%s服务区", "%s服务区", "%s服务区", "%s服务区"},
            {"中国银行%s支行", "工商银行%s支行", "建设银行%s支行", "农业银行%s支行"},
            {"%s超市", "%s便民超市", "华联超市%s店", "%s购物超市"},
            {"%s停车场", "%s货车停车场", "%s公共停车场", "%s物流停车场"},
            {"中国石化%s加油站", "中国石油%s加油站", "中国石化%s南加油站", "中国石油%s北加油站"},
    };

    private static final String[] ROADS = {"人民路", "解放路", "中山路", "建设路", "和平路", "胜利路", "长江路",
            "黄河路", "新华路", "文化路", "光明路", "工业路", "朝阳路", "滨江路", "环城路", "迎宾路"};

    private static final String[] SIDES = {"东", "西", "南", "北"};

    /** Distance bands (km) of the 1st..4th place of a kind around its city. */
    private static final double[][] BANDS = {{0.4, 1.2}, {1.2, 3.0}, {3.0, 6.0}, {6.0, 9.5}};

    private static final double EARTH_RADIUS = 6378137.0;

    private static final List<Place> CITIES;
    private static final List<Place> POIS;

    static {
        List<Place> cities = new ArrayList<Place>();
        List<Place> pois = new ArrayList<Place>();
        for (int ci = 0; ci < CITY_ROWS.length; ci++) {
            Object[] row = CITY_ROWS[ci];
            String province = (String) row[0];
            String provinceShort = (String) row[1];
            String city = (String) row[2];
            String cityShort = (String) row[3];
            LatLng centre = new LatLng((Double) row[4], (Double) row[5]);
            String cityAddress = province.equals(city) ? city : province + city;
            cities.add(new Place(city, cityAddress, province, provinceShort, city, cityShort, null,
                    String.format("c%04d", ci), centre));
            for (int ki = 0; ki < KINDS.length; ki++) {
                for (int j = 0; j < BANDS.length; j++) {
                    Random random = new Random(ci * 1000L + ki * 10L + j);
                    double km = BANDS[j][0] + random.nextDouble() * (BANDS[j][1] - BANDS[j][0]);
                    double angle = random.nextDouble() * 2 * Math.PI;
                    LatLng at = offset(centre, km * 1000, angle);
                    String road = ROADS[(ci * 3 + ki * 5 + j * 7) % ROADS.length];
                    String filler = "服务区".equals(KINDS[ki]) ? cityShort + SIDES[j] : road;
                    String name = String.format(NAME_PATTERNS[ki][j], filler);
                    int number = 1 + random.nextInt(398);
                    String address = cityAddress + road + number + "号";
                    String uid = String.format("%08x%04x%02x%02x", (cityShort.hashCode() & 0x7fffffff), ci, ki, j);
                    pois.add(new Place(name, address, province, provinceShort, city, cityShort, KINDS[ki], uid, at));
                }
            }
        }
        CITIES = Collections.unmodifiableList(cities);
        POIS = Collections.unmodifiableList(pois);
    }

    private PlaceTable() {
    }

    public static List<Place> cities() {
        return CITIES;
    }

    public static List<Place> pois() {
        return POIS;
    }

    public static Place poiByUid(String uid) {
        if (uid == null) {
            return null;
        }
        for (Place poi : POIS) {
            if (poi.uid.equals(uid)) {
                return poi;
            }
        }
        return null;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The point that far (metres) from p in that direction (radians, clockwise from north). */
    public static LatLng offset(LatLng p, double metres, double angle) {
        double dLat = metres * Math.cos(angle) / 111320.0;
        double dLng = metres * Math.sin(angle) / (111320.0 * Math.cos(Math.toRadians(p.latitude)));
        return new LatLng(p.latitude + dLat, p.longitude + dLng);
    }

    /**
     * Places an address: a city of the table named in it ("…南京市…", "南京…"), else its province (its capital),
     * else the same for the city argument (unless it is "中国"/"全国"). Text beyond the city moves the point a few km,
     * deterministically, so different addresses in a city get different points. Null when nothing is named.
     */
    public static Place geocode(String address, String city) {
        String text = normalize(address);
        Place hit = findCity(text);
        if (hit == null) {
            String c = normalize(city);
            if (c.length() > 0 && !"中国".equals(c) && !"全国".equals(c)) {
                hit = findCity(c);
            }
        }
        if (hit == null) {
            return null;
        }
        String rest = text.replace(hit.province, "").replace(hit.city, "")
                .replace(hit.provinceShort, "").replace(hit.cityShort, "");
        if (rest.length() == 0) {
            return hit;
        }
        Random random = new Random(rest.hashCode());
        double metres = 500 + random.nextDouble() * 5500;
        double angle = random.nextDouble() * 2 * Math.PI;
        return new Place(text, text, hit.province, hit.provinceShort, hit.city, hit.cityShort, null, "",
                offset(hit.location, metres, angle));
    }

    /** The city of the table named in the text (see geocode), else the capital of a province named; null if none. */
    public static Place findCity(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        Place best = null;
        int bestIndex = Integer.MAX_VALUE;
        boolean bestSuffixed = false;
        for (Place c : CITIES) {
            int index = text.indexOf(c.cityShort);
            if (index < 0) {
                continue;
            }
            boolean suffixed = text.startsWith(c.city, index);
            if (best == null || (suffixed && !bestSuffixed) || (suffixed == bestSuffixed && index < bestIndex)) {
                best = c;
                bestIndex = index;
                bestSuffixed = suffixed;
            }
        }
        if (best != null) {
            return best;
        }
        for (Place c : CITIES) {
            int index = text.indexOf(c.provinceShort);
            if (index >= 0 && index < bestIndex) {
                best = c;
                bestIndex = index;
            }
        }
        return best;
    }

    /**
     * The place (city or POI) nearest to p; null for a point outside China's rough bounds or more than 500 km from
     * every place.
     */
    public static Place nearest(LatLng p) {
        if (p == null || p.latitude < 3 || p.latitude > 54 || p.longitude < 73 || p.longitude > 136) {
            return null;
        }
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (List<Place> list : java.util.Arrays.asList(CITIES, POIS)) {
            for (Place place : list) {
                double d = distance(p, place.location);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = place;
                }
            }
        }
        return bestDistance <= 500000 ? best : null;
    }

    /** The city nearest to p (any distance); null for null. */
    public static Place nearestCity(LatLng p) {
        if (p == null) {
            return null;
        }
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place c : CITIES) {
            double d = distance(p, c.location);
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    private static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("\\s+", "");
    }
}
