// Backend replacement (stands in for the app's remote "tma/driver" server): the logged-in driver's
// profile - personal data and papers, switches, usual goods, vehicle, messages, comments, frequent
// routes and recorded positions.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

final class ProfileApi {

    private ProfileApi() {
    }

    /** Picture pairs of driver.query: the server file (…Local) and the device path (…Remote). */
    private static final String[] PICTURES = {"idFontPic", "idBackPic", "driverLicence", "occupPic"};

    static void register(BackendServer s) {
        s.on("driver.query", ProfileApi::driverQuery);
        s.on("driver.update", ProfileApi::driverUpdate);
        s.on("driver.querys", ProfileApi::driverQuerys);
        s.on("myinfo.get", c -> driverInfo(c.store, c.driver));
        s.on("csgoods.set", ProfileApi::setDriverInfo);
        s.on("updateIfGetui", c -> setSwitch(c, "ifGetui", "消息推送已开启", "消息推送已关闭"));
        s.on("updateIfPassword", c -> setSwitch(c, "ifPassword", "支付密码已开启", "支付密码关闭!"));
        s.on("myCatalog.list", ProfileApi::myCatalog);
        s.on("myCatalog.update", ProfileApi::myCatalogUpdate);
        s.on("getMenuTab.list", c -> copyAll(c.store.list("menuTabs")));
        s.on("PlateStyle.list", c -> copyAll(c.store.list("plateStyles")));
        s.on("vehicleStyle.list", c -> copyAll(c.store.list("vehicleStyles")));
        s.on("vehicle.query", ProfileApi::vehicleQuery);
        s.on("vehicle.update", ProfileApi::vehicleUpdate);
        s.on("comment.list", ProfileApi::comments);
        s.on("getMessage.do", ProfileApi::messages);
        s.on("GtData.add", ProfileApi::readMessage);
        s.on("driverRoute.list", ProfileApi::routes);
        s.on("driverRoute.insert", ProfileApi::addRoute);
        s.on("driverRoute.update", ProfileApi::deleteRoute);
        s.on("driver_position.list", ProfileApi::positions);
    }

    static JSONArray copyAll(List<JSONObject> list) {
        JSONArray out = new JSONArray();
        for (JSONObject o : list) {
            out.add(new JSONObject(o));
        }
        return out;
    }

    /** Rows [fromRow, fromRow + toRow) of a list ("toRow" is a count, as the app sends it). */
    static <T> List<T> slice(List<T> all, int from, int count) {
        from = Math.max(0, Math.min(from, all.size()));
        int to = count <= 0 ? all.size() : Math.min(all.size(), from + count);
        return all.subList(from, to);
    }

    // ---- personal data ------------------------------------------------------------------------

    static Object driverQuery(Call c) {
        JSONObject d = c.driver;
        JSONObject o = new JSONObject(true);
        o.put("driverId", d.getInteger("driverId"));
        o.put("name", d.getString("name"));
        o.put("phone", d.getString("phone"));
        o.put("platformId", text(d, "platformId"));
        o.put("vehicleNum", text(d, "vehicleNum"));
        o.put("companyId", d.getIntValue("companyId"));
        o.put("companyNema", text(d, "companyNema"));
        o.put("auditStatus", d.getString("auditStatus"));
        o.put("uncheck", "10".equals(d.getString("auditStatus")) ? text(d, "uncheck") : "");
        o.put("ifGetui", d.getString("ifGetui") == null ? "1" : d.getString("ifGetui"));
        o.put("ifPassword", d.getString("ifPassword") == null ? "0" : d.getString("ifPassword"));
        o.put("gender", d.getString("gender"));
        o.put("ocNum", d.getString("ocNum"));
        o.put("idNum", text(d, "idNum"));
        o.put("address", d.getString("address") == null ? "@@@" : d.getString("address"));
        o.put("balance", WalletApi.balance(d));
        for (String pic : PICTURES) {
            o.put(pic + "Local", d.getString(pic + "Local"));
            o.put(pic + "Remote", d.getString(pic + "Remote"));
        }
        return o;
    }

    static String text(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }

    static Object driverUpdate(Call c) {
        JSONObject d = c.driver;
        String idNum = c.str("idNum");
        if (idNum != null && !idNum.isEmpty() && !idNum.matches("[0-9]{17}[0-9Xx]|[0-9]{15}")) {
            throw new Call.Refusal(1, "身份证格式填写不正确！");
        }
        for (String k : new String[]{"gender", "ocNum", "idNum", "address"}) {
            if (c.str(k) != null) {
                d.put(k, c.str(k));
            }
        }
        for (String pic : PICTURES) {
            String local = c.str(pic + "Local");
            if (local != null && !local.isEmpty()) {
                d.put(pic + "Local", local);
                d.put(pic + "Remote", c.str(pic + "Remote"));
            }
        }
        return Call.reply(null, "修改成功！");
    }

    /** The text of the driver's QR code: the driver's record. */
    static Object driverQuerys(Call c) {
        JSONObject d = c.driver;
        JSONObject o = new JSONObject(true);
        o.put("driverId", d.getInteger("driverId"));
        o.put("name", d.getString("name"));
        o.put("phone", d.getString("phone"));
        o.put("vehicleNum", text(d, "vehicleNum"));
        o.put("companyNema", text(d, "companyNema"));
        return o.toJSONString();
    }

    /** DriverInfo as myinfo.get and csgoods.set answer it. */
    static JSONObject driverInfo(Store store, JSONObject d) {
        JSONObject o = new JSONObject(true);
        o.put("driverId", d.getInteger("driverId"));
        o.put("userType", d.getString("userType") == null ? "GR" : d.getString("userType"));
        o.put("name", d.getString("name"));
        o.put("phone", d.getString("phone"));
        o.put("balance", WalletApi.balance(d));
        o.put("idNum", text(d, "idNum"));
        o.put("carNum", text(d, "carNum"));
        o.put("carFrameNum", text(d, "carFrameNum"));
        o.put("ocNum", text(d, "ocNum"));
        o.put("rfNum", text(d, "rfNum"));
        o.put("taxNum", text(d, "taxNum"));
        Integer catalogId = d.getInteger("catalogId");
        JSONObject cat = store.find("catalogs", "id", catalogId);
        o.put("catalogId", catalogId);
        o.put("catalogName", cat == null ? "" : cat.getString("name"));
        JSONObject uploads = d.getJSONObject("uploads");
        String[][] pics = {{"idcard", "IDCARD"}, {"car", "INFO"}, {"tax", "OTHER"}};
        for (String[] pic : pics) {
            String name = d.getString(pic[0] + "Name");
            if (name == null && uploads != null) {
                name = uploads.getString(pic[1]);
            }
            o.put(pic[0] + "Name", name);
            o.put(pic[0] + "Path", d.getString(pic[0] + "Path"));
        }
        return o;
    }

    /** MyInfoActivity's flat form (type, name, carNum, idNum, carFrameNum, ocNum, rfNum, catalogId). */
    static Object setDriverInfo(Call c) {
        JSONObject d = c.driver;
        String name = c.str("name");
        if (name != null && name.isEmpty()) {
            throw new Call.Refusal(1, "姓名不能为空。");
        }
        for (String k : new String[]{"name", "carNum", "idNum", "carFrameNum", "ocNum", "rfNum"}) {
            if (c.str(k) != null) {
                d.put(k, c.str(k));
            }
        }
        String type = c.str("type");
        if ("GR".equals(type) || "GS".equals(type)) {
            d.put("userType", type);
        }
        if ("GS".equals(d.getString("userType")) && c.str("idNum") != null) {
            d.put("taxNum", c.str("idNum"));
        }
        if (c.has("carNum")) {
            d.put("vehicleNum", c.str("carNum"));
        }
        if (c.p.containsKey("catalogId")) {
            d.put("catalogId", c.integer("catalogId"));
        }
        return Call.reply(driverInfo(c.store, d), "修改成功！");
    }

    static Object setSwitch(Call c, String key, String onMessage, String offMessage) {
        String v = c.str(key);
        if (!"0".equals(v) && !"1".equals(v)) {
            throw new Call.Refusal(1, key + "只能是0或1");
        }
        c.driver.put(key, v);
        return Call.reply(null, "1".equals(v) ? onMessage : offMessage);
    }

    // ---- usual goods, vehicle -----------------------------------------------------------------

    static Object myCatalog(Call c) {
        String name = c.driver.getString("myCatalogName");
        if (name == null || name.isEmpty()) {
            return null;
        }
        JSONObject o = new JSONObject(true);
        o.put("catalogId", text(c.driver, "myCatalogId"));
        o.put("catalogName", name);
        return o;
    }

    static Object myCatalogUpdate(Call c) {
        String name = c.str("catalogName");
        if (name == null || name.isEmpty()) {
            throw new Call.Refusal(1, "货物类型不能为空");
        }
        c.driver.put("myCatalogId", c.str("catalogId") == null ? "" : c.str("catalogId"));
        c.driver.put("myCatalogName", name);
        return Call.reply(null, "常用货物已保存为" + name);
    }

    static final String[] VEHICLE_KEYS = {"vehicleNum", "vehicleLicenseName", "vehicleLicenseCode", "vehicleColor",
            "vehicleTypeCode", "vehicleTypeName", "loadWeight", "vehicleLength"};

    static Object vehicleQuery(Call c) {
        JSONObject v = c.driver.getJSONObject("vehicle");
        JSONObject o = new JSONObject(true);
        for (String k : VEHICLE_KEYS) {
            o.put(k, v == null ? null : v.get(k));
        }
        o.put("vehicleNum", text(c.driver, "vehicleNum"));
        return o;
    }

    static Object vehicleUpdate(Call c) {
        String num = c.str("vehicleNum");
        if (num == null || num.isEmpty()) {
            throw new Call.Refusal(1, "车牌号不能为空");
        }
        JSONObject v = c.driver.getJSONObject("vehicle");
        if (v == null) {
            v = new JSONObject(true);
            c.driver.put("vehicle", v);
        }
        for (String k : VEHICLE_KEYS) {
            if (c.str(k) != null) {
                v.put(k, c.str(k));
            }
        }
        String typeCode = c.str("vehicleTypeCode");
        if (typeCode != null) {
            JSONObject type = c.store.find("vehicleStyles", "vehicleTypeCode", typeCode);
            if (type == null) {
                throw new Call.Refusal(1, "车辆类型不存在");
            }
            v.put("vehicleTypeName", type.getString("vehicleTypeName"));
        }
        c.driver.put("vehicleNum", num);
        return Call.reply(vehicleQuery(c), "保存成功！");
    }

    // ---- comments, messages -------------------------------------------------------------------

    static Object comments(Call c) {
        List<JSONObject> all = c.store.ofDriver("comments", c.driverId(), "time");
        JSONArray out = new JSONArray();
        for (JSONObject o : slice(all, c.intOr(0, "offset", "fromRow"), c.intOr(10, "size", "toRow"))) {
            JSONObject r = new JSONObject(true);
            r.put("staffName", o.getString("staffName"));
            r.put("remark", o.getString("remark"));
            r.put("time", o.getLong("time"));
            r.put("rank", o.getInteger("rank"));
            out.add(r);
        }
        return Call.page(out, all.size());
    }

    static Object messages(Call c) {
        List<JSONObject> all = c.store.ofDriver("messages", c.driverId(), "seqId");
        JSONArray out = new JSONArray();
        for (JSONObject o : slice(all, c.intOr(0, "fromRow"), c.intOr(10, "toRow"))) {
            JSONObject r = new JSONObject(true);
            r.put("seqId", o.getString("seqId"));
            r.put("colName", o.getString("colName"));
            r.put("colContent", o.getString("colContent"));
            r.put("credateDate", o.getString("credateDate"));
            r.put("readFlag", o.getString("readFlag"));
            out.add(r);
        }
        return Call.page(out, all.size());
    }

    static Object readMessage(Call c) {
        String id = c.need("mesId", "消息编号不能为空");
        JSONObject m = c.store.find("messages", "seqId", id);
        if (m == null || m.getIntValue("driverId") != c.driverId()) {
            throw new Call.Refusal(1, "消息不存在");
        }
        m.put("readFlag", "20");
        return Call.reply(null, "已读");
    }

    // ---- routes, positions --------------------------------------------------------------------

    static Object routes(Call c) {
        JSONArray out = new JSONArray();
        List<JSONObject> mine = c.store.ofDriver("routes", c.driverId(), "routeId");
        java.util.Collections.reverse(mine);
        for (JSONObject o : mine) {
            JSONObject r = new JSONObject(true);
            for (String k : new String[]{"routeId", "startProvince", "startCity", "endProvince", "endCity"}) {
                r.put(k, o.get(k));
            }
            out.add(r);
        }
        return out;
    }

    static Object addRoute(Call c) {
        String startProvince = c.str("startProvince", "startPlace");
        String endProvince = c.str("endProvince", "endPlace");
        if (startProvince == null || startProvince.isEmpty()) {
            throw new Call.Refusal(1, "起始地不能为空");
        }
        if (endProvince == null || endProvince.isEmpty()) {
            throw new Call.Refusal(1, "目的地不能为空");
        }
        if (c.store.ofDriver("routes", c.driverId(), "routeId").size() >= 3) {
            throw new Call.Refusal(1, "常用路线最多设置三条");
        }
        JSONObject r = new JSONObject(true);
        r.put("routeId", c.store.nextId("routes", "routeId"));
        r.put("driverId", c.driverId());
        r.put("startProvince", startProvince);
        r.put("startCity", c.str("startCity") == null ? "" : c.str("startCity"));
        r.put("endProvince", endProvince);
        r.put("endCity", c.str("endCity") == null ? "" : c.str("endCity"));
        c.store.list("routes").add(r);
        return Call.reply(r.getInteger("routeId"), "添加成功！");
    }

    static Object deleteRoute(Call c) {
        Integer id = c.integer("routeId");
        JSONObject r = c.store.find("routes", "routeId", id);
        if (r == null || r.getIntValue("driverId") != c.driverId()) {
            throw new Call.Refusal(1, "该路线不存在或已删除");
        }
        c.store.list("routes").remove(r);
        return Call.reply(null, "删除成功！");
    }

    static Object positions(Call c) {
        int driverId = c.intOr(c.driverId(), "driverId");
        List<JSONObject> list = c.store.ofDriver("positions", driverId, "time");
        java.util.Collections.reverse(list);
        JSONArray out = new JSONArray();
        for (JSONObject o : list) {
            JSONObject r = new JSONObject(true);
            r.put("latitude", o.getDouble("latitude"));
            r.put("longitude", o.getDouble("longitude"));
            r.put("time", o.getLong("time"));
            out.add(r);
        }
        return out;
    }
}
