// Backend replacement (stands in for the app's remote "tma/driver" server): waybill orders - the
// rob hall (published orders, rob), the driver's current order, the driver's order list and detail,
// and the shipping and receipt steps.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

final class OrderApi {

    // Order status values (the app's OrderStatus).
    static final int PUBLISHED = 1;
    static final int ROBBED = 2;
    static final int BILLED = 3;
    static final int DELIVERIED = 4;
    static final int FINISHED = 5;

    private OrderApi() {
    }

    static void register(BackendServer s) {
        s.on("new_rob_order.get", OrderApi::published);
        s.on("current_order.get", c -> {
            JSONObject o = current(c);
            return Call.reply(o == null ? null : detailView(c.store, o), o == null ? "没有进行中的运单" : "查询成功");
        });
        s.on("rob_order.do", OrderApi::rob);
        s.on("catalog_list.get", c -> AccountApi.catalogs(c));
        s.on("order_item.list", OrderApi::myOrders);
        s.on("order_detail.get", c -> detailView(c.store, visibleOrder(c)));
        s.on("delivery_goods.do", c -> step(c, BILLED, DELIVERIED, "deliverTime", "已确认发货!"));
        s.on("confirm_goods.do", c -> step(c, DELIVERIED, FINISHED, "finishTime", "已确认收货!"));
    }

    /** An order as OrderItem reads it; the addresses are objects {address, lng, lat}. */
    static JSONObject itemView(Store store, JSONObject o) {
        JSONObject r = new JSONObject(true);
        r.put("id", o.getInteger("id"));
        r.put("status", o.getInteger("status"));
        r.put("payStatus", o.getInteger("payStatus") == null ? 0 : o.getInteger("payStatus"));
        r.put("price", o.getBigDecimal("price"));
        r.put("priceAt", o.getBigDecimal("priceAt"));
        r.put("weight", o.getBigDecimal("weight"));
        r.put("duration", o.getInteger("duration"));
        r.put("createTime", o.getLong("createTime"));
        JSONObject publisher = o.getJSONObject("publisher");
        r.put("publisherName", publisher == null ? null : publisher.getString("name"));
        r.put("publisherPhone", publisher == null ? null : publisher.getString("phone"));
        r.put("remark", o.getString("remark"));
        JSONObject cat = store.find("catalogs", "id", o.getInteger("catalogId"));
        if (cat != null) {
            JSONObject catalog = new JSONObject(true);
            catalog.put("id", cat.getInteger("id"));
            catalog.put("name", cat.getString("name"));
            r.put("catalog", catalog);
        } else {
            r.put("catalog", null);
        }
        r.put("departure", o.getJSONObject("departure"));
        r.put("destination", o.getJSONObject("destination"));
        r.put("getOrderAddress", o.getJSONObject("getOrderAddress"));
        return r;
    }

    /** OrderDetail: the item plus qty, boxNum and the publisher, sender and receiver. */
    static JSONObject detailView(Store store, JSONObject o) {
        JSONObject r = itemView(store, o);
        r.put("qty", o.getBigDecimal("qty"));
        r.put("boxNum", o.getString("boxNum"));
        r.put("publisher", o.getJSONObject("publisher"));
        r.put("sender", o.getJSONObject("sender"));
        r.put("receiver", o.getJSONObject("receiver"));
        r.put("driverId", o.getInteger("driverId"));
        return r;
    }

    static Object published(Call c) {
        List<JSONObject> list = c.store.filter("orders", o -> o.getIntValue("status") == PUBLISHED);
        list.sort(Store.newestFirst("createTime").reversed()); // oldest first: the app puts each in front
        JSONArray out = new JSONArray();
        for (JSONObject o : list) {
            out.add(itemView(c.store, o));
        }
        return Call.page(out, out.size());
    }

    static JSONObject current(Call c) {
        List<JSONObject> mine = c.store.ofDriver("orders", c.driverId(), "createTime");
        for (JSONObject o : mine) {
            int s = o.getIntValue("status");
            if (s == ROBBED || s == BILLED || s == DELIVERIED) {
                return o;
            }
        }
        return null;
    }

    static JSONObject order(Call c) {
        Integer id = c.integer("orderId", "id");
        JSONObject o = c.store.find("orders", "id", id);
        if (o == null) {
            throw new Call.Refusal(1, "运单不存在");
        }
        return o;
    }

    /** The driver's own order, or a published one. */
    static JSONObject visibleOrder(Call c) {
        JSONObject o = order(c);
        if (o.getIntValue("status") != PUBLISHED && o.getIntValue("driverId") != c.driverId()) {
            throw new Call.Refusal(1, "运单不存在");
        }
        return o;
    }

    static Object rob(Call c) {
        JSONObject o = order(c);
        if (o.getIntValue("status") != PUBLISHED) {
            String msg = o.getIntValue("driverId") == c.driverId() ? "您已抢到该运单" : "该运单已被其他司机抢走";
            throw new Call.Refusal(15, msg, itemView(c.store, o));
        }
        JSONObject cur = current(c);
        if (cur != null) {
            throw new Call.Refusal(1, "您还有未完成的运单[" + cur.getInteger("id") + "]，不能再抢单");
        }
        o.put("status", ROBBED);
        o.put("driverId", c.driverId());
        o.put("robTime", System.currentTimeMillis());
        return Call.reply(detailView(c.store, o), "抢单成功！");
    }

    static Object myOrders(Call c) {
        Integer catalogId = c.integer("catalogId");
        List<JSONObject> mine = c.store.ofDriver("orders", c.driverId(), "createTime");
        if (catalogId != null && catalogId != 0) {
            mine.removeIf(o -> !catalogId.equals(o.getInteger("catalogId")));
        }
        JSONArray out = new JSONArray();
        int from = Math.max(0, Math.min(c.intOr(0, "offset", "fromRow"), mine.size()));
        for (JSONObject o : mine.subList(from, Math.min(mine.size(), from + Math.max(0, c.intOr(20, "size", "toRow"))))) {
            out.add(itemView(c.store, o));
        }
        return Call.page(out, mine.size());
    }

    static Object step(Call c, int from, int to, String timeKey, String message) {
        JSONObject o = order(c);
        if (o.getIntValue("driverId") != c.driverId()) {
            throw new Call.Refusal(1, "运单不存在");
        }
        if (o.getIntValue("status") != from) {
            throw new Call.Refusal(1, "运单当前状态不能进行此操作");
        }
        o.put("status", to);
        o.put(timeKey, System.currentTimeMillis());
        return Call.reply(detailView(c.store, o), message);
    }
}
