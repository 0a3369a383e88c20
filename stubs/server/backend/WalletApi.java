// Backend replacement (stands in for the app's remote "tma/driver" server): the driver's money -
// balance, trading records, top-up orders (never paid here), bank card, pay password, withdrawals -
// and the oil cards: cards, stations, card records, paying at a station.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

final class WalletApi {

    private WalletApi() {
    }

    static void register(BackendServer s) {
        s.on("selectBalance.list", c -> {
            JSONObject o = new JSONObject(true);
            o.put("balance", balance(c.driver).doubleValue()); // a plain number: 100.0, 1280.5
            return o;
        });
        s.on("trading.record", WalletApi::trades);
        s.on("pay.way", WalletApi::payWay);
        s.on("company.querybankInfo", WalletApi::bankInfo);
        s.on("queryBankInfo.list", WalletApi::banks);
        s.on("bankVerifyCode.update", WalletApi::bankVerifyCode);
        s.on("company.bankInfo", WalletApi::saveBankInfo);
        s.on("query.pyaPassword", WalletApi::queryPayPassword);
        s.on("set.pay", WalletApi::setPayPassword);
        s.on("reset.pay", WalletApi::resetPayPassword);
        s.on("verify.code", WalletApi::verifyCode);
        s.on("withdrawal.get", WalletApi::latestWithdrawal);
        s.on("withdrawal_amount.do", WalletApi::withdraw);
        s.on("income_with_withdrawal_detail", c -> moneyDetail(c, true, true));
        s.on("income_detail", c -> moneyDetail(c, true, false));
        s.on("withdrawal_detail", c -> moneyDetail(c, false, true));
        s.on("oiz.data", WalletApi::oilCards);
        s.on("Oizstation.list", WalletApi::stations);
        s.on("oiztitle.value", WalletApi::cardRecords);
        s.on("service.query", WalletApi::serviceQuery);
        s.on("driver.payByOilCard", WalletApi::payByOilCard);
    }

    static BigDecimal balance(JSONObject driver) {
        BigDecimal b = driver.getBigDecimal("balance");
        return b == null ? Call.money(0) : b.setScale(2, RoundingMode.HALF_UP);
    }

    static String amountText(Object v) {
        return v == null ? "0.00" : Call.money(new BigDecimal(v.toString()).doubleValue()).toPlainString();
    }

    static JSONObject addTrade(Call c, String method, BigDecimal amount, String type, String name) {
        JSONObject t = new JSONObject(true);
        t.put("tradeId", c.store.nextId("trades", "tradeId"));
        t.put("driverId", c.driverId());
        t.put("createDate", System.currentTimeMillis());
        t.put("method", method);
        t.put("amount", amount);
        t.put("operationType", type);
        t.put("operationName", name);
        c.store.list("trades").add(t);
        return t;
    }

    // ---- balance, records, top-up -------------------------------------------------------------

    static Object trades(Call c) {
        List<JSONObject> all = c.store.ofDriver("trades", c.driverId(), "createDate");
        JSONArray out = new JSONArray();
        for (JSONObject t : ProfileApi.slice(all, c.intOr(0, "fromRow"), c.intOr(10, "toRow"))) {
            JSONObject r = new JSONObject(true);
            r.put("createDate", t.getLong("createDate"));
            r.put("method", t.getString("method"));
            r.put("amount", amountText(t.get("amount")));
            r.put("operationType", t.getString("operationType"));
            r.put("operationName", t.getString("operationName"));
            out.add(r);
        }
        return Call.page(out, all.size());
    }

    static Object payWay(Call c) {
        Double money = c.num("money");
        if (money == null || money <= 0) {
            throw new Call.Refusal(1, "请输入有效金额!");
        }
        String way = c.str("way");
        if (!"1".equals(way) && !"2".equals(way)) {
            throw new Call.Refusal(1, "请选择支付方式");
        }
        JSONObject service = c.store.settings("service");
        JSONObject topUp = new JSONObject(true);
        topUp.put("topUpId", c.store.nextId("topUps", "topUpId"));
        topUp.put("driverId", c.driverId());
        topUp.put("money", Call.money(money));
        topUp.put("way", way);
        topUp.put("userIp", c.str("userIp"));
        topUp.put("state", "PENDING");
        topUp.put("createDate", System.currentTimeMillis());
        String tradeNo = Store.format(System.currentTimeMillis(), "yyyyMMddHHmmss") + String.format("%06d", topUp.getIntValue("topUpId"));
        topUp.put("outTradeNo", tradeNo);
        c.store.list("topUps").add(topUp);
        if ("2".equals(way)) {
            JSONObject pay = new JSONObject(true);
            pay.put("appid", service.getString("wxAppId"));
            pay.put("partnerid", service.getString("wxMchId"));
            // The prepay id is made here from the trade number, whereas WeChat Pay issues real
            // prepay ids from its unified-order call, so the WeChat SDK cannot complete a payment
            // with this one. The fields and their MD5 signing (keys in alphabetical order, then
            // "&key=", uppercased) follow WeChat Pay's app-payment format.
            pay.put("prepayid", "wx" + tradeNo);
            pay.put("package", "Sign=WXPay");
            pay.put("noncestr", md5(tradeNo + c.driverId()).substring(0, 32));
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            String signText = "appid=" + pay.getString("appid") + "&noncestr=" + pay.getString("noncestr")
                    + "&package=" + pay.getString("package") + "&partnerid=" + pay.getString("partnerid")
                    + "&prepayid=" + pay.getString("prepayid") + "&timestamp=" + pay.getString("timestamp")
                    + "&key=" + service.getString("wxKey");
            pay.put("sign", md5(signText).toUpperCase());
            pay.put("secretKey", service.getString("wxAppId"));
            return Call.reply(pay, "微信支付订单已生成");
        }
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", tradeNo);
        biz.put("total_amount", Call.money(money).toPlainString());
        biz.put("subject", "账户充值");
        String order = "app_id=" + service.getString("alipayAppId") + "&biz_content=" + biz.toJSONString()
                + "&charset=utf-8&method=alipay.trade.app.pay&out_trade_no=" + tradeNo
                + "&total_amount=" + Call.money(money).toPlainString();
        // Alipay's app payment expects an order string signed with the merchant's RSA or RSA2
        // private key and carrying sign_type, timestamp and version. This string carries only an
        // MD5 hash of its own text, unlike what Alipay's SDK takes.
        order = order + "&sign=" + md5(order);
        return Call.reply(JSON.toJSONString(order), "支付宝订单已生成");
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- bank card ----------------------------------------------------------------------------

    static Object bankInfo(Call c) {
        JSONObject bank = c.driver.getJSONObject("bank");
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"bank_num", "bank_name", "bank_province_city", "bank_owner"}) {
            o.put(k, bank == null ? "" : ProfileApi.text(bank, k));
        }
        String mobile = bank == null ? null : bank.getString("contact_mobile");
        o.put("contact_mobile", mobile == null || mobile.isEmpty() ? c.driver.getString("phone") : mobile);
        return o;
    }

    static Object banks(Call c) {
        JSONArray out = new JSONArray();
        for (JSONObject b : c.store.list("banks")) {
            JSONObject r = new JSONObject(true);
            r.put("bankId", b.getInteger("bankId"));
            r.put("bankName", b.getString("bankName"));
            out.add(r);
        }
        return out;
    }

    static String contactMobile(Call c) {
        String m = c.str("contactMobile", "contact_mobile", "loginName", "phone", "mobile");
        return m == null || m.isEmpty() ? c.driver.getString("phone") : m;
    }

    static Object bankVerifyCode(Call c) {
        String phone = contactMobile(c);
        if (!AccountApi.validPhone(phone)) {
            throw new Call.Refusal(1, "请输入正确的手机号码。");
        }
        c.store.issueCode(phone);
        return Call.reply(null, "验证码已发送,请注意查收.");
    }

    static Object saveBankInfo(Call c) {
        String num = c.str("bank_num", "bankNum");
        String name = c.str("bank_name", "bankName");
        String proCity = c.str("bank_province_city", "bankProvinceCity");
        String owner = c.str("bank_owner", "bankOwner");
        String code = c.str("verifyCode", "code");
        String phone = contactMobile(c);
        if (proCity == null || proCity.isEmpty()) {
            throw new Call.Refusal(1, "开户省市不能为空");
        }
        if (owner == null || owner.isEmpty()) {
            throw new Call.Refusal(1, "开户人姓名不能为空");
        }
        if (name == null || name.isEmpty()) {
            throw new Call.Refusal(1, "开户银行不能为空");
        }
        if (num == null || !num.replace(" ", "").matches("\\d{12,19}")) {
            throw new Call.Refusal(1, "银行卡号不正确");
        }
        if (code == null || code.isEmpty()) {
            throw new Call.Refusal(1, "请输入验证码!");
        }
        if (!c.store.codeMatches(phone, code)) {
            throw new Call.Refusal(1, "验证码错误或已失效，请重新获取");
        }
        JSONObject bank = new JSONObject(true);
        bank.put("bank_num", num.replace(" ", ""));
        bank.put("bank_name", name);
        bank.put("bank_province_city", proCity);
        bank.put("bank_owner", owner);
        bank.put("contact_mobile", phone);
        c.driver.put("bank", bank);
        return Call.reply(bankInfo(c), "银行卡信息保存成功");
    }

    // ---- pay password -------------------------------------------------------------------------

    static boolean hasPayPassword(JSONObject d) {
        String p = d.getString("payPassword");
        return p != null && !p.isEmpty();
    }

    static Object queryPayPassword(Call c) {
        if (hasPayPassword(c.driver)) {
            throw new Call.Refusal(1, "您已设置过支付密码，如需修改请重置支付密码");
        }
        return Call.reply(null, "尚未设置支付密码");
    }

    static String checkedPassword(Call c) {
        String p = c.str("password");
        if (p == null || !p.matches("\\d{6}")) {
            throw new Call.Refusal(1, "支付密码必须是6位数字");
        }
        return p;
    }

    static Object setPayPassword(Call c) {
        String p = checkedPassword(c);
        if (hasPayPassword(c.driver)) {
            throw new Call.Refusal(1, "您已设置过支付密码，如需修改请重置支付密码");
        }
        c.driver.put("payPassword", p);
        return Call.reply(null, "设置成功!");
    }

    static Object resetPayPassword(Call c) {
        String code = c.str("verifyCode", "code");
        if (code == null || code.isEmpty()) {
            throw new Call.Refusal(1, "请输入验证码!");
        }
        String p = checkedPassword(c);
        if (!c.store.codeMatches(c.driver.getString("phone"), code)) {
            throw new Call.Refusal(1, "验证码错误或已失效，请重新获取");
        }
        c.driver.put("payPassword", p);
        return Call.reply(null, "设置成功!");
    }

    static Object verifyCode(Call c) {
        String code = c.str("code", "verifyCode");
        if (code == null || code.isEmpty()) {
            throw new Call.Refusal(1, "请输入动态验证码!");
        }
        if (!c.store.codeMatches(c.driver.getString("phone"), code)) {
            throw new Call.Refusal(1, "验证码错误或已失效，请重新获取");
        }
        return Call.reply(null, "验证成功");
    }

    // ---- withdrawals --------------------------------------------------------------------------

    static Object latestWithdrawal(Call c) {
        List<JSONObject> mine = c.store.ofDriver("withdrawals", c.driverId(), "requestTime");
        if (mine.isEmpty()) {
            return Call.reply(null, "没有提现记录");
        }
        JSONObject w = mine.get(0);
        JSONObject r = new JSONObject(true);
        r.putAll(w);
        Object payInfo = w.get("payInfo");
        r.put("payInfo", payInfo == null || payInfo instanceof String ? payInfo : JSON.toJSONString(payInfo));
        return r;
    }

    static Object withdraw(Call c) {
        Double amount = c.num("takeAmount");
        if (amount == null || amount <= 0) {
            throw new Call.Refusal(1, "请输入有效的金额");
        }
        BigDecimal balance = balance(c.driver);
        if (Call.money(amount).compareTo(balance) > 0) {
            throw new Call.Refusal(1, "余额不足");
        }
        JSONObject payInfo;
        try {
            payInfo = JSON.parseObject(c.str("payInfo"));
        } catch (Exception e) {
            payInfo = null;
        }
        if (payInfo == null || payInfo.getString("accountNum") == null || payInfo.getString("accountNum").isEmpty()) {
            throw new Call.Refusal(1, "请填写收款账号");
        }
        JSONObject w = new JSONObject(true);
        w.put("id", c.store.nextId("withdrawals", "id"));
        w.put("driverId", c.driverId());
        w.put("moneyAmount", Call.money(amount));
        w.put("payInfo", payInfo.toJSONString());
        w.put("serviceFee", Call.money(0));
        w.put("status", 0);
        w.put("requestTime", System.currentTimeMillis());
        c.store.list("withdrawals").add(w);
        c.driver.put("balance", balance.subtract(Call.money(amount)));
        addTrade(c, "OUT", Call.money(amount), "11", "提现申请");
        return Call.reply(w.getInteger("id"), "提现申请已提交，金额" + Call.money(amount) + "元，请等待审核");
    }

    static Object moneyDetail(Call c, boolean incomes, boolean withdrawals) {
        List<JSONObject> rows = new ArrayList<>();
        if (incomes) {
            for (JSONObject t : c.store.ofDriver("trades", c.driverId(), "createDate")) {
                if ("IN".equals(t.getString("method"))) {
                    JSONObject r = new JSONObject(true);
                    r.put("type", "income");
                    r.put("typeName", "收入");
                    r.put("operationName", t.getString("operationName"));
                    r.put("amount", amountText(t.get("amount")));
                    r.put("time", t.getLong("createDate"));
                    rows.add(r);
                }
            }
        }
        if (withdrawals) {
            for (JSONObject w : c.store.ofDriver("withdrawals", c.driverId(), "requestTime")) {
                JSONObject r = new JSONObject(true);
                r.put("type", "withdrawal");
                r.put("typeName", "提现");
                r.put("operationName", w.getIntValue("status") == 0 ? "提现申请(待审核)" : w.getIntValue("status") == 1 ? "提现成功" : "提现被拒绝");
                r.put("amount", amountText(w.get("moneyAmount")));
                r.put("time", w.getLong("requestTime"));
                r.put("status", w.getInteger("status"));
                rows.add(r);
            }
        }
        rows.sort(Store.newestFirst("time"));
        JSONArray out = new JSONArray();
        out.addAll(rows);
        return Call.page(out, out.size());
    }

    // ---- oil cards ----------------------------------------------------------------------------

    static JSONObject cardView(JSONObject card) {
        JSONObject r = new JSONObject(true);
        r.put("companyId", card.getString("companyId"));
        r.put("cardId", card.getString("cardId"));
        r.put("oilTitleId", card.getString("oilTitleId"));
        r.put("totalUseAmount", Call.money(card.getDoubleValue("totalUseAmount")));
        r.put("userName", card.getString("userName"));
        r.put("mobile", card.getString("mobile"));
        return r;
    }

    static Object oilCards(Call c) {
        List<JSONObject> mine = c.store.ofDriver("oilCards", c.driverId(), "cardId");
        java.util.Collections.reverse(mine);
        JSONArray out = new JSONArray();
        for (JSONObject card : ProfileApi.slice(mine, c.intOr(0, "fromRow"), c.intOr(0, "toRow"))) {
            out.add(cardView(card));
        }
        return Call.page(out, mine.size());
    }

    static Object stations(Call c) {
        List<JSONObject> all = c.store.list("stations");
        JSONArray out = new JSONArray();
        for (JSONObject s : ProfileApi.slice(new ArrayList<>(all), c.intOr(0, "fromRow"), c.intOr(20, "toRow"))) {
            JSONObject r = new JSONObject(true);
            r.put("oilCityName", s.getString("oilCityName"));
            r.put("oilAddress", s.getString("oilAddress"));
            r.put("oilLat", s.getString("oilLat"));
            r.put("oilLng", s.getString("oilLng"));
            r.put("status", s.getString("status"));
            out.add(r);
        }
        return Call.page(out, all.size());
    }

    static JSONObject myCard(Call c, String cardId) {
        for (JSONObject card : c.store.ofDriver("oilCards", c.driverId(), "cardId")) {
            if (card.getString("cardId").equals(cardId)) {
                return card;
            }
        }
        throw new Call.Refusal(1, "油卡不存在");
    }

    static Object cardRecords(Call c) {
        JSONObject card = myCard(c, c.need("card_id", "油卡编号不能为空"));
        String company = c.str("company_id");
        if (company != null && !company.isEmpty() && !company.equals(card.getString("companyId"))) {
            throw new Call.Refusal(1, "油卡不存在");
        }
        List<JSONObject> rows = c.store.filter("oilRecords", r -> card.getString("cardId").equals(r.getString("cardId"))
                && r.getIntValue("driverId") == c.driverId());
        rows.sort(Store.newestFirst("createDate"));
        JSONArray out = new JSONArray();
        for (JSONObject r : ProfileApi.slice(rows, c.intOr(0, "fromRow"), c.intOr(20, "toRow"))) {
            JSONObject o = new JSONObject(true);
            o.put("oilTitleName", r.getString("oilTitleName"));
            o.put("docuType", r.getString("docuType"));
            o.put("inAmount", amountText(r.get("inAmount")));
            o.put("outAmount", amountText(r.get("outAmount")));
            o.put("createDate", r.getLong("createDate"));
            out.add(o);
        }
        return Call.page(out, rows.size());
    }

    /** The station's scan: card, business type, operator and amount, all checked. */
    static JSONObject service(Call c) {
        JSONObject type = c.store.find("businessTypes", "businesstypeId", c.integer("businesstypeId"));
        if (type == null) {
            throw new Call.Refusal(1, "未知的消费类型");
        }
        JSONObject operator = c.store.find("operators", "zzUserId", c.integer("zzUserId"));
        if (operator == null) {
            throw new Call.Refusal(1, "未知的加油站操作员");
        }
        Double amount = c.num("amount");
        if (amount == null || amount <= 0) {
            throw new Call.Refusal(1, "消费金额无效");
        }
        JSONObject card = myCard(c, String.valueOf(c.integer("cardId")));
        JSONObject o = new JSONObject(true);
        o.put("businesstypeName", type.getString("businesstypeName"));
        o.put("companyName", operator.getString("companyName"));
        o.put("amount", Call.money(amount));
        o.put("IfPayFlag", "1".equals(c.driver.getString("ifPassword")) ? "1" : "0");
        o.put("cardId", card.getString("cardId"));
        o.put("settleType", c.str("settleType"));
        return o;
    }

    static Object serviceQuery(Call c) {
        return service(c);
    }

    static Object payByOilCard(Call c) {
        JSONObject s = service(c);
        if ("1".equals(s.getString("IfPayFlag"))) {
            String p = c.str("payPassword");
            if (p == null || p.isEmpty()) {
                throw new Call.Refusal(1, "请输入支付密码");
            }
            if (!p.equals(c.driver.getString("payPassword"))) {
                throw new Call.Refusal(1, "支付密码错误");
            }
        }
        JSONObject card = myCard(c, s.getString("cardId"));
        BigDecimal amount = s.getBigDecimal("amount");
        BigDecimal left = Call.money(card.getDoubleValue("totalUseAmount"));
        JSONObject answer = new JSONObject(true);
        if (left.compareTo(amount) < 0) {
            answer.put("status", "00");
            answer.put("totalUseAmount", left);
            return Call.reply(answer, "油卡余额不足");
        }
        card.put("totalUseAmount", left.subtract(amount));
        JSONObject r = new JSONObject(true);
        r.put("recordId", c.store.nextId("oilRecords", "recordId"));
        r.put("cardId", card.getString("cardId"));
        r.put("driverId", c.driverId());
        r.put("oilTitleName", s.getString("companyName") + " " + s.getString("businesstypeName"));
        r.put("docuType", "30");
        r.put("inAmount", Call.money(0));
        r.put("outAmount", amount);
        r.put("createDate", System.currentTimeMillis());
        r.put("zzName", c.str("zzName"));
        c.store.list("oilRecords").add(r);
        answer.put("status", "10");
        answer.put("totalUseAmount", card.getBigDecimal("totalUseAmount"));
        return Call.reply(answer, "支付成功");
    }
}
