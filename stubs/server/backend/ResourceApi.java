// Backend replacement (stands in for the app's remote "tma/driver" server): goods offers (list,
// search, grab, quote, multi-leg), the deliveries and transports that a grab creates (status steps,
// receipt, bill, evaluation) and the companies a vehicle can be attached to.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class ResourceApi {

    private ResourceApi() {
    }

    static void register(BackendServer s) {
        s.on("resource.list", ResourceApi::resources);
        s.on("confirmResource.do", ResourceApi::confirmResource);
        s.on("delivery.count", ResourceApi::deliveryCount);
        s.on("anchored.company", ResourceApi::companies);
        s.on("delivery.list", ResourceApi::deliveries);
        s.on("delivery.updateStatus", ResourceApi::updateStatus);
        s.on("upload.receipt", ResourceApi::uploadReceipt);
        s.on("delivery.queryPayBill", ResourceApi::payBill);
        s.on("delivery.plate", ResourceApi::plate);
        s.on("integralItem.list", ResourceApi::integralItems);
        s.on("integral.save", ResourceApi::saveIntegral);
        s.on("transport.list", ResourceApi::transports);
    }

    // ---- offers -------------------------------------------------------------------------------

    static boolean open(JSONObject offer) {
        return !"closed".equals(offer.getString("state"));
    }

    /** A second leg of a multi-leg offer is listed only through its first leg. */
    static boolean secondLeg(JSONObject offer) {
        return offer.get("priPublishId") != null;
    }

    static Object resources(Call c) {
        Store store = c.store;
        if (c.has("priPublishId")) {
            List<JSONObject> legs = store.filter("offers", o -> open(o) && c.str("priPublishId").equals(o.getString("priPublishId")));
            JSONArray out = new JSONArray();
            for (JSONObject o : legs) {
                out.add(offerView(c, o));
            }
            return Call.page(out, out.size());
        }
        if (c.has("publishId")) {
            JSONObject o = store.find("offers", "publishId", c.integer("publishId"));
            JSONArray out = new JSONArray();
            if (o != null && open(o)) {
                out.add(offerView(c, o));
            }
            return Call.page(out, out.size());
        }
        String qbType = c.str("qbType");
        String docuType = c.str("docuType");
        String startPlate = c.str("startPlate");
        String endPlate = c.str("endPlate");
        String getOrderPlate = c.str("getOrderPlate");
        String goodType = c.str("goodTypeDesc");
        Double kmNum = c.num("kmNum");
        Integer goodOrderId = c.integer("goodOrderId");
        Integer catalogId = c.integer("catlogId", "catalogId");
        List<JSONObject> all = store.filter("offers", o -> open(o) && !secondLeg(o)
                && matches(qbType, o.getString("qbType"))
                && matches(docuType, o.getString("docuType"))
                && contains(o.getString("startPlate"), startPlate)
                && contains(o.getString("endPlate"), endPlate)
                && contains(o.getString("getOrderPlate"), getOrderPlate)
                && contains(o.getString("goodTypeDesc"), goodType)
                && (kmNum == null || o.getDouble("estimateKM") != null && o.getDouble("estimateKM") <= kmNum)
                && (goodOrderId == null || goodOrderId.equals(o.getInteger("publishId")))
                && (catalogId == null || catalogId == 0 || catalogId.equals(o.getInteger("catalogId"))));
        all.sort(Store.newestFirst("publishId"));
        JSONArray out = new JSONArray();
        for (JSONObject o : ProfileApi.slice(all, c.intOr(0, "fromRow"), c.intOr(20, "toRow"))) {
            out.add(offerView(c, o));
        }
        return Call.page(out, all.size());
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    private static boolean contains(String value, String wanted) {
        return wanted == null || wanted.isEmpty() || value != null && value.contains(wanted);
    }

    /** An offer as ResourceOrd reads it. */
    static JSONObject offerView(Call c, JSONObject o) {
        JSONObject r = new JSONObject(true);
        r.putAll(o);
        r.remove("state");
        r.remove("quotes");
        double price = o.getDoubleValue("price");
        double weight = o.getDoubleValue("weight");
        r.put("price", Call.money(price));
        r.put("weight", Call.dec(weight));
        r.put("qty", Call.dec(o.getDoubleValue("qty")));
        r.put("amount", Call.money(price * weight));
        r.put("qbType", o.getString("qbType") == null ? "0" : o.getString("qbType"));
        r.put("docuType", o.getString("docuType") == null ? "0" : o.getString("docuType"));
        r.put("docuPriSec", secondLeg(o) ? "2" : "1");
        r.put("combinedNumber", o.getIntValue("combinedNumber") == 0 ? 1 : o.getIntValue("combinedNumber"));
        r.put("detachable", o.getString("detachable") == null ? "0" : o.getString("detachable"));
        r.put("detachableDis", "1".equals(r.getString("detachable")) ? "可拆分" : "不可拆分");
        r.put("ifQuote", quotedBy(o, c.driverId()) ? "1" : "0");
        if (!secondLeg(o)) {
            JSONObject leg = c.store.find("offers", "priPublishId", o.getInteger("publishId"));
            if (leg != null) {
                double secPrice = leg.getDoubleValue("price");
                double secWeight = leg.getDoubleValue("weight");
                r.put("secStartPc", leg.getString("startPc"));
                r.put("secEndPc", leg.getString("endPc"));
                r.put("secGoodTypeDesc", leg.getString("goodTypeDesc"));
                r.put("secPrice", Call.money(secPrice));
                r.put("secWeight", Call.dec(secWeight));
                r.put("secAmount", Call.money(secPrice * secWeight));
            }
        }
        return r;
    }

    static boolean quotedBy(JSONObject offer, int driverId) {
        JSONArray quotes = offer.getJSONArray("quotes");
        if (quotes == null) {
            return false;
        }
        for (Object q : quotes) {
            if (((JSONObject) q).getIntValue("driverId") == driverId) {
                return true;
            }
        }
        return false;
    }

    static List<JSONObject> unfinishedDeliveries(Call c) {
        return c.store.filter("deliveries", d -> d.getIntValue("driverId") == c.driverId()
                && ("10".equals(d.getString("status")) || "20".equals(d.getString("status"))));
    }

    static Object deliveryCount(Call c) {
        int n = unfinishedDeliveries(c).size();
        return new Call.Reply(n, "未装车调度单" + n + "张", n);
    }

    static Object confirmResource(Call c) {
        JSONObject driver = c.driver;
        String audit = driver.getString("auditStatus");
        if ("10".equals(audit)) {
            throw new Call.Refusal(120, "您的资料尚未审核通过，暂时不能抢单，请先完善个人信息。");
        }
        if ("30".equals(audit)) {
            throw new Call.Refusal(130, "您的账户已被冻结，不能抢单，请联系客服。");
        }
        JSONObject offer = c.store.find("offers", "publishId", c.integer("publishId"));
        if (offer == null || !open(offer)) {
            throw new Call.Refusal(1, "你现在操作的货源已经被其他人成交，下次再接再厉！");
        }
        if (secondLeg(offer)) {
            throw new Call.Refusal(1, "第二段货源随第一段一起承运，请在第一段抢单");
        }
        String qbType = c.str("qbType") == null ? offer.getString("qbType") : c.str("qbType");
        Double weight = c.num("weight");
        Double qty = c.num("qty");
        if ("1".equals(qbType)) {
            return quote(c, offer, weight, qty);
        }
        if ("1".equals(offer.getString("qbType"))) {
            throw new Call.Refusal(1, "该货源只接受报价");
        }
        int unfinished = unfinishedDeliveries(c).size();
        if (unfinished > 0) {
            throw new Call.Refusal(1, "你现在还有" + unfinished + "张调度单未完成，不能再抢单。");
        }
        double leftWeight = offer.getDoubleValue("weight");
        double leftQty = offer.getDoubleValue("qty");
        if (weight == null || weight <= 0) {
            throw new Call.Refusal(1, "请输入抢单重量");
        }
        if (weight > leftWeight + 1e-9) {
            throw new Call.Refusal(1, "不能超过总重量，剩余" + Call.dec(leftWeight) + "吨");
        }
        double takeQty = qty == null ? 0 : qty;
        if (takeQty > leftQty + 1e-9) {
            throw new Call.Refusal(1, "不能超过总数量，剩余" + Call.dec(leftQty) + "件");
        }
        if (!"1".equals(offer.getString("detachable"))) {
            weight = leftWeight; // not detachable: the whole load goes to one truck
            takeQty = leftQty;
        } else if (leftWeight > 0) {
            // detachable: the pieces go with the weight taken
            takeQty = Math.min(takeQty, Math.round(leftQty * weight / leftWeight));
        }
        double price = offer.getDoubleValue("price");
        long now = System.currentTimeMillis();

        JSONObject t = new JSONObject(true);
        t.put("transId", c.store.nextId("transports", "transId"));
        t.put("publishId", offer.getInteger("publishId"));
        t.put("driverId", c.driverId());
        t.put("status", "10");
        t.put("statusDis", "运输中");
        copy(offer, t, "startPlate", "endPlate", "getOrderPlate", "goodTypeDesc", "prodDesc", "billSender",
                "billSenderMobile", "remark");
        t.put("price", Call.money(price));
        t.put("initWeight", Call.dec(weight));
        t.put("initQty", Call.dec(takeQty));
        t.put("initAmount", Call.money(price * weight));
        t.put("createDate", now);
        c.store.list("transports").add(t);

        JSONObject d = new JSONObject(true);
        d.put("deliveryId", c.store.nextId("deliveries", "deliveryId"));
        d.put("transId", t.getInteger("transId"));
        d.put("publishId", offer.getInteger("publishId"));
        d.put("driverId", c.driverId());
        d.put("status", "10");
        copy(offer, d, "startPlate", "endPlate", "getOrderPlate", "goodTypeDesc", "prodDesc", "billSender",
                "billSenderMobile", "remark", "publicCompanyId", "platformId", "fromType", "docuSource", "goodPrice",
                "deptAddress", "destAddress", "getOrderAddress", "pickupDate");
        d.put("price", Call.money(price));
        d.put("weight", Call.dec(weight));
        d.put("qty", Call.dec(takeQty));
        d.put("amount", Call.money(price * weight));
        d.put("ifCyJudge", "N");
        d.put("ifUploadReceiptFlag", "0");
        d.put("settleStatus", "10");
        d.put("payBillStatus", "");
        d.put("verifyCode", String.format("%06d", (d.getIntValue("deliveryId") * 7919 + 104729) % 1000000));
        d.put("qrCode", "DELIVERY:" + d.getInteger("deliveryId") + ":" + d.getString("verifyCode"));
        d.put("createTime", now);
        c.store.list("deliveries").add(d);

        offer.put("weight", Call.dec(leftWeight - weight));
        offer.put("qty", Call.dec(Math.max(0, leftQty - takeQty)));
        if (leftWeight - weight <= 1e-9) {
            offer.put("state", "closed");
        }
        JSONObject data = new JSONObject(true);
        data.put("transId", t.getInteger("transId"));
        data.put("deliveryId", d.getInteger("deliveryId"));
        return Call.reply(data, "抢单成功!");
    }

    private static Object quote(Call c, JSONObject offer, Double weight, Double qty) {
        if (!"1".equals(offer.getString("qbType"))) {
            throw new Call.Refusal(140, "该货源不接受报价，请直接抢单。");
        }
        if (quotedBy(offer, c.driverId())) {
            throw new Call.Refusal(140, "你现在要操作货源已报过价，不能再次报价！");
        }
        Double price = c.num("price");
        if (price == null || price <= 0) {
            throw new Call.Refusal(140, "上报单价必须大于0");
        }
        if (weight == null || weight <= 0 || weight > offer.getDoubleValue("weight") + 1e-9) {
            throw new Call.Refusal(140, "上报重量必须大于0且不能超过总重量");
        }
        JSONArray quotes = offer.getJSONArray("quotes");
        if (quotes == null) {
            quotes = new JSONArray();
            offer.put("quotes", quotes);
        }
        JSONObject q = new JSONObject(true);
        q.put("driverId", c.driverId());
        q.put("weight", Call.dec(weight));
        q.put("qty", Call.dec(qty == null ? 0 : qty));
        q.put("price", Call.money(price));
        q.put("amount", Call.money(price * weight));
        q.put("time", System.currentTimeMillis());
        quotes.add(q);
        return Call.reply(q, "您的报价已成功提交!");
    }

    static void copy(JSONObject from, JSONObject to, String... keys) {
        for (String k : keys) {
            if (from.get(k) != null) {
                to.put(k, from.get(k));
            }
        }
    }

    static Object companies(Call c) {
        String name = c.str("companyName");
        JSONArray out = new JSONArray();
        for (JSONObject o : c.store.list("companies")) {
            if (name == null || name.isEmpty() || o.getString("companyName").contains(name)) {
                JSONObject r = new JSONObject(true);
                r.put("companyName", o.getString("companyName"));
                r.put("companyId", o.getString("companyId"));
                out.add(r);
            }
        }
        return out;
    }

    // ---- deliveries ---------------------------------------------------------------------------

    static String statusDis(String status) {
        switch (status == null ? "" : status) {
            case "10":
                return "待取单";
            case "20":
                return "待装货";
            case "30":
                return "待收货";
            case "90":
                return "已完成";
            case "00":
                return "已取消";
            default:
                return "未知";
        }
    }

    /** A delivery as the app's Delivery reads it. */
    static JSONObject deliveryView(JSONObject d) {
        JSONObject r = new JSONObject(true);
        r.putAll(d);
        r.remove("bill");
        String status = d.getString("status");
        r.put("statusDis", statusDis(status));
        r.put("fromType", ProfileApi.text(d, "fromType").isEmpty() ? "APP" : d.getString("fromType"));
        r.put("ifCyJudge", "Y".equals(d.getString("ifCyJudge")) ? "Y" : "N");
        r.put("ifUploadReceiptFlag", "1".equals(d.getString("ifUploadReceiptFlag")) ? "1" : "0");
        r.put("settleStatus", d.getString("settleStatus") == null ? "10" : d.getString("settleStatus"));
        r.put("truckLoadingWeight", ProfileApi.text(d, "truckLoadingWeight"));
        r.put("comfirmPicRemote", ProfileApi.text(d, "comfirmPicRemote"));
        r.put("comfirmPicLocal", ProfileApi.text(d, "comfirmPicLocal"));
        r.put("docuSource", d.getString("docuSource") == null ? "0" : d.getString("docuSource"));
        if ("30".equals(status)) {
            r.put("ifTaxTransport", "Y");
        }
        for (String k : new String[]{"deptAddress", "destAddress", "getOrderAddress"}) {
            JSONObject a = d.getJSONObject(k);
            r.put(k, a);
            r.put(k + "JSON", a);
        }
        String[][] times = {{"billTime", "billTimes"}, {"finishTime", "finshTimes"}, {"deliveryTime", "deliverTimes"},
                {"pickupDate", "pickupTimes"}};
        for (String[] t : times) {
            Long ms = d.getLong(t[0]);
            r.put(t[1], ms == null ? "" : Store.format(ms, "yyyy-MM-dd HH:mm"));
        }
        return r;
    }

    static JSONObject myDelivery(Call c) {
        JSONObject d = c.store.find("deliveries", "deliveryId", c.integer("deliveryId"));
        if (d == null || d.getIntValue("driverId") != c.driverId()) {
            throw new Call.Refusal(1, "该调度单不存在");
        }
        return d;
    }

    /** One delivery by deliveryId, or a page of the driver's deliveries; a page without rows carries no data. */
    static Object deliveries(Call c) {
        if (c.has("deliveryId")) {
            JSONArray one = new JSONArray();
            one.add(deliveryView(myDelivery(c)));
            return Call.page(one, 1);
        }
        List<JSONObject> all = c.store.ofDriver("deliveries", c.driverId(), "deliveryId");
        JSONArray out = new JSONArray();
        for (JSONObject d : ProfileApi.slice(all, c.intOr(0, "fromRow"), c.intOr(20, "toRow"))) {
            out.add(deliveryView(d));
        }
        return Call.page(out.isEmpty() ? null : out, all.size());
    }

    static Object updateStatus(Call c) {
        JSONObject d = myDelivery(c);
        String to = c.need("status", "状态不能为空");
        String from = d.getString("status");
        long now = System.currentTimeMillis();
        if ("20".equals(to) && "10".equals(from)) {
            d.put("billTime", now);
        } else if ("30".equals(to) && "20".equals(from)) {
            Double loaded = c.num("confirmSdEdittext");
            if (loaded == null || loaded <= 0) {
                throw new Call.Refusal(1, "请输入确认装货重量");
            }
            d.put("truckLoadingWeight", Call.dec(loaded).toPlainString());
            d.put("deliveryTime", now);
        } else if ("90".equals(to) && "30".equals(from)) {
            if ("JK_U8".equals(d.getString("fromType"))) {
                throw new Call.Refusal(1, "采购单无法手工确认收货，请联系发货单位，谢谢！");
            }
            Double received = c.num("confirmReceiverEdittext");
            if (received == null || received <= 0) {
                throw new Call.Refusal(1, "请输入确认收货重量");
            }
            double loaded = Double.parseDouble(d.getString("truckLoadingWeight"));
            if (received > loaded + 1e-9) {
                throw new Call.Refusal(1, "收货重量不用大于装车重量!请重新输入");
            }
            if (!"1".equals(d.getString("ifUploadReceiptFlag"))) {
                throw new Call.Refusal(1, "请先上传回单");
            }
            d.put("takeDeliveryWeight", Call.dec(received).toPlainString());
            d.put("settleWeight", Call.dec(received));
            d.put("finishTime", now);
            d.put("bill", bill(d, loaded, received));
            JSONObject t = c.store.find("transports", "transId", d.getInteger("transId"));
            if (t != null) {
                t.put("status", "30");
                t.put("statusDis", "已完成");
                t.put("completeDate", now);
            }
        } else {
            throw new Call.Refusal(1, "调度单当前为" + statusDis(from) + "，不能改为" + statusDis(to));
        }
        d.put("status", to);
        return Call.reply(deliveryView(d), "调度单已更新为" + statusDis(to));
    }

    /** The freight bill of a finished delivery: loss beyond the allowed rate is charged at the goods price. */
    static JSONObject bill(JSONObject d, double loaded, double received) {
        double price = d.getDoubleValue("price");
        double goodPrice = d.getDoubleValue("goodPrice");
        double loss = Math.max(0, loaded - received);
        double allowed = loaded * 0.003;
        double deduct = Math.max(0, loss - allowed) * goodPrice;
        JSONObject b = new JSONObject(true);
        b.put("existRecord", "Y");
        b.put("truck_loading_weight", Call.dec(loaded).toPlainString());
        b.put("take_delivery_weight", Call.dec(received).toPlainString());
        b.put("loss_weight", Call.dec(loss).toPlainString());
        b.put("settle_weight", Call.dec(received).toPlainString());
        b.put("price", Call.money(price).toPlainString());
        b.put("good_price", Call.money(goodPrice).toPlainString());
        b.put("deduct_amount", Call.money(deduct).toPlainString());
        b.put("pay_amount", Call.money(received * price - deduct).toPlainString());
        return b;
    }

    static Object payBill(Call c) {
        JSONObject d = myDelivery(c);
        JSONObject b = d.getJSONObject("bill");
        if (b == null) {
            JSONObject none = new JSONObject(true);
            none.put("existRecord", "N");
            return Call.reply(none, "该调度单尚未结算");
        }
        return Call.reply(new JSONObject(b), "查询成功");
    }

    static Object uploadReceipt(Call c) {
        JSONObject d = myDelivery(c);
        String local = c.need("comfirmPicLocal", "回单图片不能为空");
        d.put("comfirmPicLocal", local);
        d.put("comfirmPicRemote", c.str("comfirmPicRemote") == null ? "" : c.str("comfirmPicRemote"));
        d.put("ifUploadReceiptFlag", "1");
        return Call.reply(null, "上传成功!");
    }

    static Object plate(Call c) {
        JSONObject d = myDelivery(c);
        JSONObject o = new JSONObject(true);
        o.put("startPlace", d.getString("startPlate"));
        o.put("endPlace", d.getString("endPlate"));
        return o;
    }

    // ---- evaluation ---------------------------------------------------------------------------

    static Object integralItems(Call c) {
        String type = c.str("type");
        JSONArray out = new JSONArray();
        for (JSONObject item : c.store.list("integralItems")) {
            if (type == null || type.equals(item.getString("type"))) {
                JSONObject r = new JSONObject(true);
                r.put("itemId", item.getInteger("itemId"));
                r.put("itemName", item.getString("itemName"));
                JSONArray choices = new JSONArray();
                for (Object o : item.getJSONArray("integrals")) {
                    JSONObject choice = new JSONObject(true);
                    choice.put("integral", o);
                    choices.add(choice);
                }
                r.put("integrals", choices);
                out.add(r);
            }
        }
        return out;
    }

    static Object saveIntegral(Call c) {
        JSONArray rows = c.array;
        if (rows == null || rows.isEmpty()) {
            throw new Call.Refusal(1, "评价内容不能为空");
        }
        List<JSONObject> items = new ArrayList<>();
        for (Object o : rows) {
            items.add((JSONObject) o);
        }
        Integer deliveryId = items.get(0).getInteger("deliveryId");
        JSONObject d = c.store.find("deliveries", "deliveryId", deliveryId);
        if (d == null || d.getIntValue("driverId") != c.driverId()) {
            throw new Call.Refusal(1, "该调度单不存在");
        }
        if ("Y".equals(d.getString("ifCyJudge"))) {
            throw new Call.Refusal(1, "该调度单已被评价过了!");
        }
        for (JSONObject item : items) {
            if (item.get("integral") == null && item.get("integralId") == null) {
                throw new Call.Refusal(1, "请对" + item.getString("itemName") + "做出评价!");
            }
        }
        for (JSONObject item : items) {
            JSONObject e = new JSONObject(true);
            e.put("evaluationId", c.store.nextId("evaluations", "evaluationId"));
            e.put("driverId", c.driverId());
            e.put("deliveryId", deliveryId);
            e.put("transId", item.getInteger("transId"));
            e.put("publishId", item.getInteger("publishId"));
            e.put("companyId", item.getInteger("companyId"));
            e.put("judgeFrom", item.getString("judgeFrom"));
            e.put("itemId", item.getInteger("itemId"));
            e.put("itemName", item.getString("itemName"));
            e.put("integral", item.get("integral") != null ? item.get("integral") : item.get("integralId"));
            e.put("time", System.currentTimeMillis());
            c.store.list("evaluations").add(e);
        }
        d.put("ifCyJudge", "Y");
        return Call.reply(null, "保存成功！");
    }

    // ---- transports ---------------------------------------------------------------------------

    /** One transport by transId, or a page of the driver's transports; a page without rows carries no data. */
    static Object transports(Call c) {
        if (c.has("transId")) {
            JSONObject t = c.store.find("transports", "transId", c.integer("transId"));
            if (t == null || t.getIntValue("driverId") != c.driverId()) {
                throw new Call.Refusal(1, "该运输单不存在");
            }
            JSONArray one = new JSONArray();
            one.add(new JSONObject(t));
            return Call.page(one, 1);
        }
        List<JSONObject> all = c.store.ofDriver("transports", c.driverId(), "transId");
        JSONArray out = new JSONArray();
        for (JSONObject t : ProfileApi.slice(all, c.intOr(0, "fromRow"), c.intOr(20, "toRow"))) {
            out.add(new JSONObject(t));
        }
        return Call.page(out.isEmpty() ? null : out, all.size());
    }
}
