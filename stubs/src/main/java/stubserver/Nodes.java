// Part of the replacement server standing in for the vendor's account-and-device cloud, which
// cannot be had here. The device-node tree of each account (230-238, 2301, 164; PROTOCOL.md §8.2, §10.4).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Call.fail;

/**
 * Node records hold the request keys of 232 ({@code dev_umid, dev_addr, dev_port, dev_passwd, ...})
 * plus {@code node_id, dev_id, node_order, owner, seq} and {@code channel_child} (created by the
 * server as a channel of a DVR parent). They are written out in the client's node shape (§10.4).
 */
final class Nodes {
    private static final int NODE_DVR = 1;
    private static final int NODE_CAMERA = 2;
    private static final int DEVICE_CAMERA = 0;

    private Nodes() {
    }

    static void dispatch(ServerState st, Call c) {
        switch (c.function) {
            case 230: shareInfo(st, c); break;
            case 231: list(st, c); break;
            case 232: add(st, c); break;
            case 233: delete(st, c); break;
            case 234: modify(st, c); break;
            case 235: case 237: state(st, c); break;
            case 238: channelCount(st, c); break;
            case 2301: order(st, c); break;
            case 164: clearByDevice(st, c); break;
            default: throw fail(501, "unknown function");
        }
    }

    // ------------------------------------------------------------------ tree helpers

    static String parentOf(JSONObject n) {
        String p = n.getString("parent_node_id");
        return p == null || p.isEmpty() ? "0" : p;
    }

    private static final Comparator<JSONObject> ORDER = Comparator
            .comparingInt((JSONObject n) -> n.getIntValue("node_order"))
            .thenComparingLong(n -> n.getLongValue("seq"));

    static List<JSONObject> children(ServerState st, String nodeId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : st.nodes.values()) if (parentOf(n).equals(nodeId)) out.add(n);
        out.sort(ORDER);
        return out;
    }

    /** The node and every node below it, parents before children. */
    static List<JSONObject> subtree(ServerState st, JSONObject root) {
        List<JSONObject> out = new ArrayList<>();
        out.add(root);
        for (JSONObject ch : children(st, root.getString("node_id"))) out.addAll(subtree(st, ch));
        return out;
    }

    /** Nodes the user sees, each mapped to the share that gives it (null for own nodes). */
    static Map<String, JSONObject> visible(ServerState st, String user) {
        Map<String, JSONObject> out = new LinkedHashMap<>();
        for (JSONObject n : st.nodes.values()) if (user.equals(n.getString("owner"))) out.put(n.getString("node_id"), null);
        for (JSONObject s : st.shares.values()) {
            JSONObject n = st.nodes.get(s.getString("node_id"));
            if (n == null || !user.equals(s.getString("to_user"))) continue;
            for (JSONObject d : subtree(st, n)) out.putIfAbsent(d.getString("node_id"), s);
        }
        return out;
    }

    /** Removes a node and its descendants with their shares, room references and alarm settings. */
    static void deleteTree(ServerState st, JSONObject root) {
        for (JSONObject n : subtree(st, root)) {
            String id = n.getString("node_id");
            st.nodes.remove(id);
            st.shares.values().removeIf(s -> id.equals(s.getString("node_id")));
            for (JSONObject r : st.rooms.values()) r.getJSONArray("devs").remove(id);
            String devId = n.getString("dev_id");
            st.alarmSettings.values().removeIf(a -> devId.equals(a.getString("dev_id")));
        }
    }

    /** The connection-parameter text the client builds for a node (DevItemInfo.toConnectParams). */
    static String connParams(int vendorId, String umid, String addr, int port, String user, String passwd,
                             int chNum, int chNo, int streamNo) {
        JSONObject p = new JSONObject(true);
        p.put("VendorId", vendorId);
        p.put("DevId", umid);
        p.put("DevIp", addr);
        p.put("DevPort", port);
        p.put("DevUserName", user);
        p.put("DevUserPwd", passwd);
        p.put("DevChNum", chNum);
        p.put("DevChNo", chNo);
        p.put("DevStreamNo", streamNo);
        return p.toJSONString();
    }

    /** A node record in the client's shape (§10.4). */
    static JSONObject toClient(JSONObject n, JSONObject share) {
        JSONObject o = new JSONObject(true);
        o.put("node_id", n.getString("node_id"));
        o.put("parent_node_id", parentOf(n));
        o.put("node_type", n.getIntValue("node_type"));
        o.put("node_name", n.getString("node_name"));
        o.put("conn_mode", n.getIntValue("conn_mode"));
        o.put("vendor_id", n.getIntValue("vendor_id"));
        o.put("dev_id", n.getString("dev_id"));
        o.put("umid", n.getString("dev_umid"));
        o.put("ip", n.getString("dev_addr"));
        o.put("port", n.getIntValue("dev_port"));
        o.put("dev_user", n.getString("dev_user"));
        o.put("dev_passaword", n.getString("dev_passwd"));
        o.put("dev_ch_num", n.getIntValue("dev_ch_num"));
        o.put("dev_ch_no", n.getIntValue("dev_ch_no"));
        o.put("dev_stream_no", n.getIntValue("dev_stream_no"));
        o.put("dev_type", n.getIntValue("dev_type"));
        o.put("sub_names", n.getJSONArray("sub_names"));
        o.put("only_umid", n.getIntValue("only_umid"));
        o.put("limit_appid", n.getIntValue("limit_appid"));
        o.put("custom_param", n.getString("custom_param"));
        o.put("node_order", n.getIntValue("node_order"));
        o.put("conn_params", connParams(n.getIntValue("vendor_id"), n.getString("dev_umid"), n.getString("dev_addr"),
                n.getIntValue("dev_port"), n.getString("dev_user"), n.getString("dev_passwd"),
                n.getIntValue("dev_ch_num"), n.getIntValue("dev_ch_no"), n.getIntValue("dev_stream_no")));
        o.put("owner", n.getString("owner"));
        o.put("share_type", share == null ? 0 : share.getIntValue("share_type"));
        o.put("dev_rights", share == null ? new JSONArray() : share.getJSONArray("dev_rights"));
        return o;
    }

    /** A node of the user by id, or by device address / umid when {@code byAddress}; 404 / 403. */
    private static JSONObject find(ServerState st, String user, String id, boolean byAddress, boolean mustOwn) {
        JSONObject n = null;
        if (byAddress) {
            for (JSONObject x : st.nodes.values()) {
                if ((id.equals(x.getString("dev_addr")) || id.equals(x.getString("dev_umid")))
                        && !x.getBooleanValue("channel_child") && visible(st, user).containsKey(x.getString("node_id"))) {
                    n = x;
                    break;
                }
            }
        } else {
            n = st.nodes.get(id);
        }
        if (n == null) throw fail(404, "unknown node " + id);
        if (mustOwn && !user.equals(n.getString("owner"))) throw fail(403, "not the owner of " + id);
        if (!mustOwn && !visible(st, user).containsKey(n.getString("node_id"))) throw fail(404, "unknown node " + id);
        return n;
    }

    /** page_size 0 = everything, else page page_index (1-based, 0 = 1); sets h.count to the total. */
    static <T> List<T> page(Call c, List<T> all) {
        c.count = all.size();
        int size = c.num("page_size");
        if (size <= 0) return all;
        int index = Math.max(1, c.num("page_index"));
        int from = Math.min(all.size(), (index - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    // ------------------------------------------------------------------ functions

    /** 231: the user's nodes (all of them flat for the root, else the children of one node). */
    private static void list(ServerState st, Call c) {
        String user = Functions.requireUser(st, c);
        String parent = c.str("parent_node_id");
        Map<String, JSONObject> visible = visible(st, user);
        List<JSONObject> out = new ArrayList<>();
        if (parent.isEmpty() || "0".equals(parent)) {
            List<JSONObject> roots = new ArrayList<>();
            for (String id : visible.keySet()) {
                JSONObject n = st.nodes.get(id);
                if (!visible.containsKey(parentOf(n))) roots.add(n);
            }
            roots.sort(ORDER);
            for (JSONObject r : roots) for (JSONObject n : subtree(st, r)) out.add(toClient(n, visible.get(n.getString("node_id"))));
        } else {
            if (!visible.containsKey(parent)) throw fail(404, "unknown node " + parent);
            for (JSONObject n : children(st, parent)) out.add(toClient(n, visible.get(n.getString("node_id"))));
        }
        c.put("nodes", new JSONArray(new ArrayList<>(page(c, out))));
    }

    private static JSONObject newNode(ServerState st, String owner, String parent, int nodeType, String name) {
        JSONObject n = new JSONObject(true);
        String id = st.newId();
        n.put("node_id", id);
        n.put("parent_node_id", parent);
        n.put("node_type", nodeType);
        n.put("node_name", name);
        n.put("dev_id", "d-" + id);
        n.put("node_order", 0);
        n.put("owner", owner);
        n.put("seq", Long.parseLong(id));
        n.put("created", ServerState.now());
        st.nodes.put(id, n);
        return n;
    }

    private static void copyConnection(JSONObject from, JSONObject to) {
        for (String k : new String[]{"conn_mode", "vendor_id", "dev_umid", "dev_addr", "dev_port", "dev_user",
                "dev_passwd", "dev_stream_no", "custom_param", "pk", "only_umid", "limit_appid"}) {
            to.put(k, from.get(k));
        }
    }

    private static void addChannel(ServerState st, JSONObject parent, int ch, String name, int devType) {
        JSONObject child = newNode(st, parent.getString("owner"), parent.getString("node_id"), NODE_CAMERA, name);
        copyConnection(parent, child);
        child.put("dev_ch_num", ch);
        child.put("dev_ch_no", ch);
        child.put("dev_type", devType);
        child.put("sub_names", new JSONArray());
        child.put("channel_child", true);
    }

    /** 232: add a node; a DVR parent (node_type 1) gets dev_ch_num channel children. */
    private static void add(ServerState st, Call c) {
        String user = Functions.requireUser(st, c);
        String name = c.str("node_name");
        if (name.isEmpty()) throw fail(400, "node_name missing");
        String parent = c.str("parent_node_id").isEmpty() ? "0" : c.str("parent_node_id");
        if (!"0".equals(parent)) find(st, user, parent, false, true);
        String umid = c.str("dev_umid");
        int nodeType = c.num("node_type");
        if (!umid.isEmpty()) {
            for (JSONObject x : st.nodes.values()) {
                if (user.equals(x.getString("owner")) && umid.equals(x.getString("dev_umid"))
                        && !x.getBooleanValue("channel_child") && x.getIntValue("node_type") == nodeType
                        && x.getIntValue("dev_ch_no") == c.num("dev_ch_no")) {
                    throw fail(409, "device already added");
                }
            }
        }
        JSONObject n = newNode(st, user, parent, nodeType, name);
        for (String k : new String[]{"conn_mode", "vendor_id", "dev_port", "dev_ch_num", "dev_ch_no", "dev_stream_no",
                "dev_type", "only_umid", "limit_appid"}) {
            n.put(k, c.num(k));
        }
        for (String k : new String[]{"dev_umid", "dev_addr", "dev_user", "dev_passwd", "custom_param", "pk"}) {
            n.put(k, c.str(k));
        }
        List<String> subNames = new ArrayList<>();
        for (Object o : c.array("sub_names")) subNames.add(o == null ? "" : o.toString());
        n.put("sub_names", new JSONArray(new ArrayList<>(subNames)));
        if (nodeType == NODE_DVR) {
            for (int i = 0; i < Math.max(0, n.getIntValue("dev_ch_num")); i++) {
                boolean named = i < subNames.size() && !subNames.get(i).isEmpty();
                addChannel(st, n, i, named ? subNames.get(i) : name + " " + (i + 1),
                        named ? DEVICE_CAMERA : n.getIntValue("dev_type"));
            }
        }
        c.put("user_id", user);
        c.put("node_id", n.getString("node_id"));
    }

    /** 233: delete own nodes (with everything below), or drop shares. */
    private static void delete(ServerState st, Call c) {
        String user = Functions.requireUser(st, c);
        List<String> ids = c.strs("node_ids");
        if (ids.isEmpty()) ids = c.strs("node_id");
        if (ids.isEmpty()) throw fail(400, "node_id missing");
        String fromUser = c.str("from_user");
        String toUser = c.str("to_user");
        boolean byAddress = c.num("id_type") == 1;
        List<JSONObject> targets = new ArrayList<>();
        for (String id : ids) targets.add(find(st, user, id, byAddress, false));
        for (JSONObject n : targets) {
            String id = n.getString("node_id");
            if (!st.nodes.containsKey(id)) continue;
            if (!toUser.isEmpty() || !fromUser.isEmpty()) {
                String from = fromUser.isEmpty() ? n.getString("owner") : fromUser;
                String to = toUser.isEmpty() ? user : toUser;
                if (!user.equals(from) && !user.equals(to)) throw fail(403, "not a party of that share");
                if (st.shares.remove(id + "\n" + to) == null) throw fail(404, "no such share");
            } else if (user.equals(n.getString("owner"))) {
                deleteTree(st, n);
            } else {
                JSONObject share = visible(st, user).get(id);
                if (share == null || !st.shares.containsValue(share)) throw fail(403, "not the owner");
                st.shares.remove(share.getString("node_id") + "\n" + user);
            }
        }
    }

    /** 234: new name and connection data; channel children follow (own channel, optional renaming). */
    private static void modify(ServerState st, Call c) {
        String user = Functions.requireUser(st, c);
        JSONObject n = find(st, user, c.str("node_id"), c.num("id_type") == 1, true);
        if (c.opt("node_name") != null) n.put("node_name", c.str("node_name"));
        for (String k : new String[]{"vendor_id", "dev_port", "dev_ch_no", "dev_stream_no"}) n.put(k, c.num(k));
        for (String k : new String[]{"dev_umid", "dev_addr", "dev_user", "dev_passwd", "custom_param", "pk"}) {
            if (c.opt(k) != null) n.put(k, c.str(k));
        }
        for (JSONObject ch : children(st, n.getString("node_id"))) {
            copyConnection(n, ch);
            if (c.num("update_channelname") == 1) {
                ch.put("node_name", n.getString("node_name") + " " + (ch.getIntValue("dev_ch_no") + 1));
            }
        }
    }

    /** 235/237: online state of each device id or umid; arm state from the caller's alarm settings. */
    private static void state(ServerState st, Call c) {
        String user = Functions.requireUser(st, c);
        boolean arm = c.num("need_arm_state") == 1;
        JSONArray devs = new JSONArray();
        for (String id : c.strs("devs")) {
            // A device's online state comes only from the states recorded in st.deviceStates and
            // is 0 when none is recorded, whereas the vendor's cloud reports whether the device is
            // actually connected.
            JSONObject seeded = st.deviceStates.get(id);
            for (JSONObject n : st.nodes.values()) {
                if (seeded == null && id.equals(n.getString("dev_id"))) seeded = st.deviceStates.get(n.getString("dev_umid"));
            }
            JSONObject d = new JSONObject(true);
            d.put("dev_id", id);
            d.put("state", seeded == null ? 0 : seeded.getIntValue("state"));
            if (arm) {
                JSONObject setting = st.alarmSettings.get("u:" + user + "\n" + id);
                d.put("arm_state", setting != null ? (setting.getIntValue("disable_notify") == 0 ? 1 : 0)
                        : seeded == null ? 0 : seeded.getIntValue("arm_state"));
            }
            devs.add(d);
        }
        c.put("devs", devs);
        c.count = devs.size();
    }

    /** 238: change the channel count of a DVR parent, adding or removing channel children. */
    private static void channelCount(ServerState st, Call c) {
        String user = Functions.requireUser(st, c);
        JSONObject n = null;
        if (!c.str("node_id").isEmpty()) {
            n = find(st, user, c.str("node_id"), false, true);
        } else {
            for (JSONObject x : st.nodes.values()) if (c.str("dev_id").equals(x.getString("dev_id"))) n = x;
            if (n == null) throw fail(404, "unknown device");
            if (!user.equals(n.getString("owner"))) throw fail(403, "not the owner");
        }
        if (n.getIntValue("node_type") != NODE_DVR) throw fail(400, "not a DVR node");
        int count = c.num("dev_ch_num");
        if (count < 0) throw fail(400, "dev_ch_num < 0");
        List<JSONObject> kids = children(st, n.getString("node_id"));
        boolean[] present = new boolean[count];
        for (JSONObject ch : kids) {
            int no = ch.getIntValue("dev_ch_no");
            if (no >= count) deleteTree(st, ch);
            else if (no >= 0) present[no] = true;
        }
        for (int i = 0; i < count; i++) {
            if (!present[i]) addChannel(st, n, i, n.getString("node_name") + " " + (i + 1), n.getIntValue("dev_type"));
        }
        n.put("dev_ch_num", count);
    }

    /** 2301: set node_order of that node only. */
    private static void order(ServerState st, Call c) {
        String user = Functions.requireUser(st, c);
        find(st, user, c.str("node_id"), false, true).put("node_order", c.num("node_order"));
    }

    /** 230: the shares of the caller's device with that dev_id. */
    private static void shareInfo(ServerState st, Call c) {
        String user = Functions.requireUser(st, c);
        JSONObject n = null;
        for (JSONObject x : st.nodes.values()) if (c.str("dev_id").equals(x.getString("dev_id"))) n = x;
        if (n == null) throw fail(404, "unknown device");
        if (!user.equals(n.getString("owner"))) throw fail(403, "not the owner");
        JSONArray shares = new JSONArray();
        for (JSONObject s : st.shares.values()) {
            if (!n.getString("node_id").equals(s.getString("node_id"))) continue;
            JSONObject o = new JSONObject(true);
            o.put("user_id", s.getString("to_user"));
            o.put("dev_rights", s.getJSONArray("dev_rights"));
            o.put("share_time", s.getString("created"));
            shares.add(o);
        }
        c.put("dev_id", n.getString("dev_id"));
        c.put("node_id", n.getString("node_id"));
        c.put("owner", n.getString("owner"));
        c.put("shares", shares);
        c.count = shares.size();
    }

    /** 164: unbind a device (by umid) from every account, or from clear_user only. */
    private static void clearByDevice(ServerState st, Call c) {
        String umid = c.str("dev_umid");
        if (umid.isEmpty()) throw fail(400, "dev_umid missing");
        String only = c.str("clear_user");
        int removed = 0;
        for (JSONObject n : new ArrayList<>(st.nodes.values())) {
            if (st.nodes.containsKey(n.getString("node_id")) && umid.equals(n.getString("dev_umid"))
                    && (only.isEmpty() || only.equals(n.getString("owner")))
                    && !umid.equals(parentUmid(st, n))) {
                deleteTree(st, n);
                removed++;
            }
        }
        if (removed == 0) throw fail(404, "device not bound");
        JSONObject record = new JSONObject(true);
        for (String k : new String[]{"clear_user", "comp_id", "dev_umid", "pkid", "mac", "rsa_pub_key"}) {
            record.put(k, c.str(k));
        }
        record.put("time", ServerState.now());
        st.clearedDevices.add(record);
    }

    private static String parentUmid(ServerState st, JSONObject n) {
        JSONObject p = st.nodes.get(parentOf(n));
        return p == null ? null : p.getString("dev_umid");
    }
}
