// Backend replacement (stands in for the app's remote "tma/driver" server): the in-memory record
// store. It is seeded from a JSON data file (system property backend.seed, default
// stubs/server/seed.json) and holds every record the endpoints read and change: drivers, catalogs,
// goods offers, deliveries, transports, orders, messages, oil cards, wallet records, uploaded
// files and the SMS codes that were issued.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class Store {

    /** Fields holding a point in time: seeded as "yyyy-MM-dd HH:mm:ss" or relative ("-2d 08:30", "-3h"), kept as ms. */
    private static final Set<String> TIME_KEYS = new HashSet<>(Arrays.asList(
            "createTime", "pickupDate", "billTime", "deliveryTime", "finishTime", "completeDate",
            "createDate", "time", "requestTime", "responseTime"));
    /** Time fields that the app reads as text. */
    private static final Set<String> TIME_TEXT_KEYS = new HashSet<>(Collections.singletonList("credateDate"));
    /** How long an SMS code stays valid. */
    static final long CODE_TTL_MILLIS = 10 * 60 * 1000L;

    private final JSONObject root;
    private final Path seedFile;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** When set, each issued SMS is printed to stdout (the standalone server does this). */
    volatile boolean smsLog;

    private Store(Path seedFile) throws IOException {
        this.seedFile = seedFile;
        this.root = read(seedFile);
    }

    /** Reads the seed file; its records live in memory from then on. */
    public static Store load(Path seedFile) throws IOException {
        return new Store(seedFile);
    }

    private static JSONObject read(Path seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        JSONObject root = JSON.parseObject(text, Feature.OrderedField);
        normalize(root);
        return root;
    }

    /** Back to the seed: records read anew (relative times from now), uploaded files and SMS codes dropped. */
    public synchronized void reload() throws IOException {
        JSONObject fresh = read(seedFile);
        root.clear();
        root.putAll(fresh);
        files.clear();
        codes.clear();
    }

    /** The seed file named by system property backend.seed, default stubs/server/seed.json. */
    public static Path seedPath() {
        return Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json"));
    }

    // ---- records ------------------------------------------------------------------------------

    /** A record list of the seed ("drivers", "offers", "deliveries", ...); created empty when absent. */
    public synchronized List<JSONObject> list(String name) {
        JSONArray a = root.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            root.put(name, a);
        }
        // JSONArray keeps whatever was put in; make each element a JSONObject view.
        for (int i = 0; i < a.size(); i++) {
            if (!(a.get(i) instanceof JSONObject)) {
                a.set(i, JSON.toJSON(a.get(i)));
            }
        }
        @SuppressWarnings({"unchecked", "rawtypes"})
        List<JSONObject> l = (List) a;
        return l;
    }

    /** A settings object of the seed ("version", "service"). */
    public synchronized JSONObject settings(String name) {
        JSONObject o = root.getJSONObject(name);
        if (o == null) {
            o = new JSONObject(true);
            root.put(name, o);
        }
        return o;
    }

    public JSONObject find(String listName, String key, Object value) {
        if (value == null) {
            return null;
        }
        for (JSONObject o : list(listName)) {
            Object v = o.get(key);
            if (v != null && v.toString().equals(value.toString())) {
                return o;
            }
        }
        return null;
    }

    public List<JSONObject> filter(String listName, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list(listName)) {
            if (p.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    /** Records of a driver (key driverId), newest first by the given id key. */
    public List<JSONObject> ofDriver(String listName, int driverId, String idKey) {
        List<JSONObject> out = filter(listName, o -> o.getIntValue("driverId") == driverId);
        out.sort(newestFirst(idKey));
        return out;
    }

    static Comparator<JSONObject> newestFirst(String key) {
        return (a, b) -> Long.compare(b.getLongValue(key), a.getLongValue(key));
    }

    /** The next free integer id of a list. */
    public int nextId(String listName, String key) {
        int max = 0;
        for (JSONObject o : list(listName)) {
            max = Math.max(max, o.getIntValue(key));
        }
        return max + 1;
    }

    public JSONObject driverByPhone(String phone) {
        return find("drivers", "phone", phone);
    }

    public JSONObject driverById(int id) {
        return find("drivers", "driverId", id);
    }

    // ---- files --------------------------------------------------------------------------------

    public synchronized void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    // ---- SMS codes ----------------------------------------------------------------------------

    /** Issues a new 6-digit code for the phone, as the SMS would bring it. */
    public synchronized String issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        if (smsLog) {
            System.out.println("[sms] to " + phone + ": " + AccountApi.smsText(code));
            System.out.flush();
        }
        return code;
    }

    /** The last code issued for the phone, or null. */
    public synchronized String lastCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    /** True when the code is the last one issued for the phone and has not run out. */
    public synchronized boolean codeMatches(String phone, String code) {
        String[] c = codes.get(phone);
        return c != null && code != null && c[0].equals(code.trim())
                && System.currentTimeMillis() - Long.parseLong(c[1]) <= CODE_TTL_MILLIS;
    }

    // ---- times --------------------------------------------------------------------------------

    static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** A seeded time: a number (ms), "yyyy-MM-dd HH:mm[:ss]", or relative "-Nd HH:mm" / "-Nh" / "-Nm". */
    static long parseTime(String s) {
        s = s.trim();
        Calendar c = Calendar.getInstance();
        if (s.startsWith("-") || s.startsWith("+")) {
            int sign = s.startsWith("-") ? -1 : 1;
            String[] parts = s.substring(1).split(" ");
            String amount = parts[0];
            int n = Integer.parseInt(amount.substring(0, amount.length() - 1));
            char unit = amount.charAt(amount.length() - 1);
            if (unit == 'd') {
                c.add(Calendar.DAY_OF_MONTH, sign * n);
            } else if (unit == 'h') {
                c.add(Calendar.HOUR_OF_DAY, sign * n);
            } else {
                c.add(Calendar.MINUTE, sign * n);
            }
            if (parts.length > 1) {
                String[] hm = parts[1].split(":");
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
                c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
                c.set(Calendar.SECOND, 0);
            }
            c.set(Calendar.MILLISECOND, 0);
            return c.getTimeInMillis();
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(s).getTime();
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return Long.parseLong(s);
    }

    private static void normalize(Object node) {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (Map.Entry<String, Object> e : o.entrySet()) {
                Object v = e.getValue();
                if (v instanceof String && TIME_KEYS.contains(e.getKey())) {
                    e.setValue(parseTime((String) v));
                } else if (v instanceof String && TIME_TEXT_KEYS.contains(e.getKey())) {
                    e.setValue(format(parseTime((String) v), "yyyy-MM-dd HH:mm"));
                } else {
                    normalize(v);
                }
            }
        } else if (node instanceof JSONArray) {
            for (Object v : (JSONArray) node) {
                normalize(v);
            }
        }
    }
}
