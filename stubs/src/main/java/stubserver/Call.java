// Part of the replacement server standing in for the vendor's account-and-device cloud, which
// cannot be had here. One request being answered: its header and body, and the reply being built.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A request {@code {"h":Header,"b":body}} and the reply under construction. */
final class Call {
    /** Thrown by a function to answer with a status other than 200 (PROTOCOL.md §10.2). */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String why) {
            super(why, null, false, false);
            this.status = status;
        }
    }

    final JSONObject h;
    final JSONObject b;
    final int function;
    /** The caller's address, as seen by the server. */
    final String clientIp;

    int status = 200;
    /** Reply body; null or empty means "no b". */
    JSONObject reply;
    /** Total number of records of a list reply (h.count). */
    int count;
    /** h.s of the reply; defaults to the request's session. */
    String replySession;

    Call(JSONObject h, JSONObject b, String clientIp) {
        this.h = h == null ? new JSONObject() : h;
        this.b = b == null ? new JSONObject() : b;
        this.function = this.h.getIntValue("i");
        this.clientIp = clientIp;
        this.replySession = session();
    }

    String session() {
        String s = h.getString("s");
        return s == null ? "" : s;
    }

    static Fail fail(int status, String why) {
        return new Fail(status, why);
    }

    boolean has(String key) {
        return b.get(key) != null;
    }

    /** The string value of {@code key}, "" when absent. */
    String str(String key) {
        Object v = b.get(key);
        return v == null ? "" : v.toString();
    }

    /** The string value or null when absent (to tell "not sent" from "sent empty"). */
    String opt(String key) {
        Object v = b.get(key);
        return v == null ? null : v.toString();
    }

    int num(String key) {
        Object v = b.get(key);
        if (v == null) return 0;
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        try {
            return Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException e) {
            throw fail(400, key + " is not a number");
        }
    }

    /** The list at {@code key} as strings; a single string counts as a one-element list; empty entries dropped. */
    List<String> strs(String key) {
        List<String> out = new ArrayList<>();
        Object v = b.get(key);
        if (v instanceof JSONArray) {
            for (Object o : (JSONArray) v) if (o != null && !o.toString().isEmpty()) out.add(o.toString());
        } else if (v != null && !v.toString().isEmpty()) {
            out.add(v.toString());
        }
        return out;
    }

    List<Integer> ints(String key) {
        List<Integer> out = new ArrayList<>();
        Object v = b.get(key);
        if (v instanceof JSONArray) {
            for (Object o : (JSONArray) v) if (o != null) out.add(Integer.parseInt(o.toString().trim()));
        } else if (v != null && !v.toString().isEmpty()) {
            out.add(Integer.parseInt(v.toString().trim()));
        }
        return out;
    }

    JSONArray array(String key) {
        Object v = b.get(key);
        return v instanceof JSONArray ? (JSONArray) v : new JSONArray();
    }

    /** Sets a member of the reply body. */
    Call put(String key, Object value) {
        if (reply == null) reply = new JSONObject(true);
        reply.put(key, value);
        return this;
    }

    /** Reply envelope, header keys in fastjson's alphabetical order (c, count, e, i, m, s, v). */
    JSONObject envelope() {
        JSONObject rh = new JSONObject(true);
        rh.put("c", h.containsKey("c") ? h.getIntValue("c") : 1);
        rh.put("count", count);
        rh.put("e", status);
        rh.put("i", function);
        rh.put("m", 1);
        rh.put("s", replySession == null ? "" : replySession);
        rh.put("v", h.containsKey("v") ? h.getIntValue("v") : 4);
        JSONObject env = new JSONObject(true);
        env.put("h", rh);
        if (status == 200 && reply != null && !reply.isEmpty()) env.put("b", reply);
        return env;
    }
}
