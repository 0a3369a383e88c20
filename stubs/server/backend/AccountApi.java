// Backend replacement (stands in for the app's remote "tma/driver" server): sign-in and account
// endpoints - login (codes 0/160/150), push client id, SMS codes, registration (both forms),
// password reset, catalogs for registration, picture upload, version queries.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class AccountApi {

    private AccountApi() {
    }

    static void register(BackendServer s) {
        s.onOpen("login", AccountApi::login);
        s.on("getui_client_id.update", AccountApi::updateClientId);
        s.onOpen("gainVerifyCode", AccountApi::gainVerifyCode);
        s.onOpen("register", AccountApi::registerDriver);
        s.onOpen("verifyCode.update", AccountApi::verifyCodeUpdate);
        s.onOpen("password.update", c -> updatePassword(c, c.str("loginName")));
        s.onOpen("password.reset", c -> updatePassword(c, c.str("phone")));
        s.onOpen("catalog.list", c -> catalogs(c));
        s.onOpen("img_upload", AccountApi::upload);
        s.onOpen("version.query", AccountApi::versionQuery);
        s.onOpen("version.get", AccountApi::versionGet);
    }

    /** The SMS text that brings a code; the app takes what follows "验证码是". */
    static String smsText(String code) {
        return "【货运司机】您的验证码是" + code;
    }

    // ---- login --------------------------------------------------------------------------------

    static Object login(Call c) {
        String phone = c.str("loginName");
        String password = c.str("password");
        if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) {
            throw new Call.Refusal(0, "请输入手机号码和密码");
        }
        JSONObject d = c.store.driverByPhone(phone);
        if (d == null || !password.equals(d.getString("password"))) {
            throw new Call.Refusal(0, "手机号码或密码错误，请重新输入");
        }
        JSONObject device = deviceInfo(c);
        JSONObject v = c.store.settings("version");
        Integer verCode = device == null ? null : device.getInteger("verCode");
        if (verCode != null && verCode < v.getIntValue("minVerCode")) {
            throw new Call.Refusal(150, "当前版本过低，请更新到最新版本后再登录",
                    c.server.apkUrl() + "@@" + c.server.updatePageUrl());
        }
        String fingerprint = fingerprint(device != null ? device : d.getJSONObject("deviceInfo"));
        JSONArray trusted = d.getJSONArray("trustedDevices");
        if (trusted == null) {
            trusted = new JSONArray();
            d.put("trustedDevices", trusted);
        }
        if (d.getBooleanValue("needSms") && (fingerprint == null || !trusted.contains(fingerprint))) {
            String code = c.str("verifyCode");
            if (code == null || !c.store.codeMatches(phone, code)) {
                JSONObject data = new JSONObject(true);
                data.put("loginName", phone);
                data.put("password", password);
                throw new Call.Refusal(160, code == null ? "您在新设备上登录，请进行短信验证" : "验证码错误或已失效，请重新获取", data);
            }
            if (fingerprint != null) {
                trusted.add(fingerprint);
            }
        }
        if (device != null) {
            d.put("deviceInfo", device);
        }
        d.put("lastLoginTime", System.currentTimeMillis());
        c.session = c.server.sessionFor(d.getIntValue("driverId"));
        c.driver = d;

        int latest = v.getIntValue("latestVerCode");
        boolean newer = verCode != null && verCode < latest;
        JSONObject data = new JSONObject(true);
        data.put("driverId", d.getInteger("driverId"));
        data.put("name", d.getString("name"));
        data.put("phone", phone);
        data.put("auditStatus", d.getString("auditStatus"));
        data.put("versionUpdate", newer ? "Y" : "N");
        data.put("versionTsUpdate", newer && v.getBooleanValue("forceUpdate") ? "Y" : "N");
        data.put("versionUrl", c.server.apkUrl());
        data.put("loginInfo", v.getString("updateInfo"));
        data.put("app_ver_code", latest);
        return Call.reply(data, "登录成功");
    }

    private static JSONObject deviceInfo(Call c) {
        Object raw = c.p.get("deviceInfo");
        if (raw instanceof JSONObject) {
            return (JSONObject) raw;
        }
        if (raw instanceof String && !((String) raw).trim().isEmpty()) {
            try {
                return JSON.parseObject((String) raw);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /** A device is known by its model and system; the silent re-login sends none and counts as the last device. */
    private static String fingerprint(JSONObject device) {
        if (device == null) {
            return null;
        }
        return device.getString("phoneModel") + "|" + device.getString("sdkVersion") + "|" + device.getString("androidRelease");
    }

    static Object updateClientId(Call c) {
        String clientId = c.need("clientId", "clientId不能为空");
        c.driver.put("clientId", clientId);
        return Call.reply(null, "推送设备号已更新");
    }

    // ---- SMS codes and registration -----------------------------------------------------------

    static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    static Object gainVerifyCode(Call c) {
        String phone = c.str("loginName", "phone");
        if (!validPhone(phone)) {
            throw new Call.Refusal(140, "请输入正确的手机号码。");
        }
        if (c.store.driverByPhone(phone) != null) {
            throw new Call.Refusal(140, "该手机号码已注册，请直接登录。");
        }
        JSONObject reg = new JSONObject(true);
        reg.put("seqId", c.store.nextId("registrations", "seqId"));
        reg.put("phone", phone);
        reg.put("createTime", System.currentTimeMillis());
        c.store.list("registrations").add(reg);
        c.store.issueCode(phone);
        JSONObject data = new JSONObject(true);
        data.put("seqId", reg.getInteger("seqId"));
        return Call.reply(data, "验证码已发送至" + phone + "，请注意查收。");
    }

    static Object registerDriver(Call c) {
        if (!c.has("loginName") && c.has("phone")) {
            return completeRegistration(c);
        }
        String phone = c.str("loginName");
        String code = c.str("verifyCode");
        Integer seqId = c.integer("registerId");
        if (!validPhone(phone)) {
            throw new Call.Refusal(140, "请输入正确的手机号码。");
        }
        if (c.store.driverByPhone(phone) != null) {
            throw new Call.Refusal(140, "该手机号码已注册，请直接登录。");
        }
        JSONObject reg = c.store.find("registrations", "seqId", seqId);
        if (reg == null || !phone.equals(reg.getString("phone"))) {
            throw new Call.Refusal(140, "注册信息不匹配，请重新获取验证码。");
        }
        if (!c.store.codeMatches(phone, code)) {
            throw new Call.Refusal(140, "验证码错误或已失效，请重新获取。");
        }
        String name = c.str("userName");
        String password = c.str("password");
        if (name == null || name.isEmpty()) {
            throw new Call.Refusal(140, "真实名称不能为空。");
        }
        if (password == null || password.isEmpty()) {
            throw new Call.Refusal(140, "密码不能为空。");
        }
        JSONObject d = newDriver(c.store, phone, name, password);
        String promoter = c.str("tuiguangren");
        d.put("promoter", promoter == null ? "" : promoter);
        reg.put("driverId", d.getInteger("driverId"));
        return Call.reply(null, "注册成功，请登录。");
    }

    /** RegisterActivity's flat form: the driver's papers, checked by the SMS code of the phone. */
    private static Object completeRegistration(Call c) {
        String phone = c.str("phone");
        if (!validPhone(phone)) {
            throw new Call.Refusal(140, "请输入正确的手机号码。");
        }
        Integer seqId = c.integer("registerId");
        JSONObject reg = seqId == null || seqId == 0 ? null : c.store.find("registrations", "seqId", seqId);
        if (reg != null && !phone.equals(reg.getString("phone"))) {
            throw new Call.Refusal(140, "注册信息不匹配，请重新获取验证码。");
        }
        if (!c.store.codeMatches(phone, c.str("verifyCode"))) {
            throw new Call.Refusal(140, "验证码错误或已失效，请重新获取。");
        }
        String name = c.str("userName");
        if (name == null || name.isEmpty()) {
            throw new Call.Refusal(140, "真实名称不能为空。");
        }
        JSONObject d = c.store.driverByPhone(phone);
        if (d == null) {
            d = newDriver(c.store, phone, name, "");
        }
        d.put("name", name);
        for (String k : new String[]{"carNum", "idNum", "ocNum", "rfNum"}) {
            if (c.str(k) != null) {
                d.put(k, c.str(k));
            }
        }
        if (c.has("carNum")) {
            d.put("vehicleNum", c.str("carNum"));
        }
        Integer catalogId = c.integer("catalogId");
        if (catalogId != null) {
            JSONObject cat = c.store.find("catalogs", "id", catalogId);
            d.put("catalogId", catalogId);
            d.put("catalogName", cat == null ? "" : cat.getString("name"));
        }
        if (reg != null) {
            reg.put("driverId", d.getInteger("driverId"));
        }
        return Call.reply(null, "注册成功！");
    }

    static JSONObject newDriver(Store store, String phone, String name, String password) {
        JSONObject d = new JSONObject(true);
        d.put("driverId", store.nextId("drivers", "driverId"));
        d.put("phone", phone);
        d.put("password", password);
        d.put("name", name);
        d.put("auditStatus", "10");
        d.put("uncheck", "资料审核中");
        d.put("userType", "GR");
        d.put("gender", "1");
        d.put("ocNum", "");
        d.put("idNum", "");
        d.put("address", "@@@");
        d.put("platformId", "1");
        d.put("vehicleNum", "");
        d.put("companyId", 0);
        d.put("companyNema", "");
        d.put("ifGetui", "1");
        d.put("ifPassword", "0");
        d.put("balance", Call.money(0));
        d.put("createTime", System.currentTimeMillis());
        store.list("drivers").add(d);
        return d;
    }

    static Object verifyCodeUpdate(Call c) {
        String phone = c.str("loginName", "phone");
        if ((phone == null || phone.isEmpty()) && c.driver != null) {
            phone = c.driver.getString("phone");
        }
        if (phone == null || phone.isEmpty()) {
            throw new Call.Refusal(1, "手机号码不能为空");
        }
        if (c.store.driverByPhone(phone) == null) {
            throw new Call.Refusal(1, "该手机号码尚未注册");
        }
        c.store.issueCode(phone);
        return Call.reply(null, "验证码已发送,请注意查收.");
    }

    static Object updatePassword(Call c, String phone) {
        String password = c.str("password");
        String code = c.str("verifyCode");
        if (phone == null || phone.isEmpty() || password == null || password.isEmpty() || code == null || code.isEmpty()) {
            throw new Call.Refusal(1, "手机号码，验证码，新密码不能为空，请检查。");
        }
        JSONObject d = c.store.driverByPhone(phone);
        if (d == null) {
            throw new Call.Refusal(1, "该手机号码尚未注册");
        }
        if (!c.store.codeMatches(phone, code)) {
            throw new Call.Refusal(1, "验证码错误或已失效，请重新获取");
        }
        d.put("password", password);
        return Call.reply(null, "重置密码成功!");
    }

    static JSONArray catalogs(Call c) {
        JSONArray out = new JSONArray();
        for (JSONObject cat : c.store.list("catalogs")) {
            JSONObject o = new JSONObject(true);
            o.put("id", cat.getInteger("id"));
            o.put("name", cat.getString("name"));
            out.add(o);
        }
        return out;
    }

    // ---- pictures -----------------------------------------------------------------------------

    /** Multipart: file part "pic" with fields path, type, phone, verifyCode; kept under the file's name. */
    static Object upload(Call c) {
        BackendServer.Part pic = c.files.get("pic");
        if (pic == null && !c.files.isEmpty()) {
            pic = c.files.values().iterator().next();
        }
        if (pic == null || pic.bytes.length == 0) {
            throw new Call.Refusal(1, "没有收到图片");
        }
        String name = pic.fileName.replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty()) {
            throw new Call.Refusal(1, "图片文件名为空");
        }
        c.store.putFile(name, pic.bytes);
        String type = c.str("type");
        JSONObject owner = c.driver != null ? c.driver : c.store.driverByPhone(c.str("phone"));
        if (owner != null && type != null && !type.isEmpty()) {
            JSONObject pics = owner.getJSONObject("uploads");
            if (pics == null) {
                pics = new JSONObject(true);
                owner.put("uploads", pics);
            }
            pics.put(type, name);
        }
        JSONObject data = new JSONObject(true);
        data.put("fileName", name);
        data.put("size", pic.bytes.length);
        data.put("url", c.server.baseUrl() + "app/" + name);
        return Call.reply(data, "上传成功");
    }

    // ---- versions -----------------------------------------------------------------------------

    static Object versionQuery(Call c) {
        JSONObject v = c.store.settings("version");
        JSONObject data = new JSONObject(true);
        data.put("versionNum", v.getIntValue("latestVerCode"));
        data.put("verName", v.getString("verName"));
        data.put("apkUrl", c.server.apkUrl());
        data.put("updateUrl", c.server.updatePageUrl());
        data.put("updateInfo", v.getString("updateInfo"));
        return data;
    }

    /** VersionInfo: apkUrl, verCode (text), canLogin, loginInfo, canUser. */
    static Object versionGet(Call c) {
        JSONObject v = c.store.settings("version");
        Integer asked = c.integer("verCode");
        boolean canLogin = asked == null || asked >= v.getIntValue("minVerCode");
        JSONObject data = new JSONObject(true);
        data.put("apkUrl", c.server.apkUrl());
        data.put("verCode", String.valueOf(v.getIntValue("latestVerCode")));
        data.put("canLogin", canLogin ? "Y" : "N");
        data.put("loginInfo", v.getString("updateInfo"));
        data.put("canUser", canLogin ? "Y" : "N");
        return data;
    }
}
