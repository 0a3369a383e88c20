// Backend replacement (stands in for the app's remote "tma/driver" server): one request as the
// endpoint handlers see it - the merged form fields and postdata, the session's driver - plus the
// answer types (Reply, Refusal) that BackendServer turns into the JSON envelope.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

final class Call {

    final String endpoint;
    /** Flat form fields and query fields, overlaid by the fields of a postdata object. */
    final JSONObject p = new JSONObject(true);
    /** The postdata when it is a JSON array (integral.save), else null. */
    JSONArray array;
    /** Multipart file parts: field name -> file name and bytes. */
    final Map<String, BackendServer.Part> files;
    final Store store;
    final BackendServer server;
    BackendServer.Session session;
    /** The logged-in driver, or null. */
    JSONObject driver;

    Call(String endpoint, Map<String, BackendServer.Part> files, Store store, BackendServer server) {
        this.endpoint = endpoint;
        this.files = files;
        this.store = store;
        this.server = server;
    }

    // ---- parameter access -------------------------------------------------------------------

    /** Text of a field, trimmed; null when absent. */
    String str(String... keys) {
        for (String k : keys) {
            Object v = p.get(k);
            if (v != null) {
                return v.toString().trim();
            }
        }
        return null;
    }

    /** Text of a field that must be present and not blank, else a refusal with the message. */
    String need(String key, String message) {
        String v = str(key);
        if (v == null || v.isEmpty()) {
            throw new Refusal(1, message);
        }
        return v;
    }

    Double num(String... keys) {
        String v = str(keys);
        if (v == null || v.isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Integer integer(String... keys) {
        Double d = num(keys);
        return d == null ? null : (int) Math.round(d);
    }

    int intOr(int def, String... keys) {
        Integer i = integer(keys);
        return i == null ? def : i;
    }

    boolean has(String key) {
        String v = str(key);
        return v != null && !v.isEmpty();
    }

    int driverId() {
        return driver.getIntValue("driverId");
    }

    // ---- answers ------------------------------------------------------------------------------

    /** A success answer with data, message and itemCount. */
    static final class Reply {
        final Object data;
        final String message;
        final int itemCount;

        Reply(Object data, String message, int itemCount) {
            this.data = data;
            this.message = message;
            this.itemCount = itemCount;
        }
    }

    static Reply reply(Object data, String message) {
        return new Reply(data, message, 0);
    }

    static Reply page(Object data, int itemCount) {
        return new Reply(data, "查询成功", itemCount);
    }

    /** A failure answer: success=false with this code, message and data. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final Object data;

        Refusal(int code, String message) {
            this(code, message, null);
        }

        Refusal(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    // ---- small helpers ------------------------------------------------------------------------

    static BigDecimal money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
    }

    /** A quantity (weight, qty) rounded to 4 places, without trailing zeros ("30", "12.5"). */
    static BigDecimal dec(double v) {
        BigDecimal b = BigDecimal.valueOf(v).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros();
        return new BigDecimal(b.toPlainString());
    }
}
