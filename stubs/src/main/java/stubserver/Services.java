// Part of the replacement server standing in for the vendor's account-and-device cloud, which
// cannot be had here. Alarms, push, content, sharing, rooms, scenes, feedback, device services and
// cloud files (PROTOCOL.md §10.5).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubserver.Call.fail;

final class Services {
    private Services() {
    }

    static void dispatch(ReplacementServer server, ServerState st, Call c) {
        switch (c.function) {
            case 239: shareList(st, c); break;
            case 240: share(st, c); break;
            case 241: scenes(st, c); break;
            case 242: case 244: saveScene(st, c); break;
            case 243: deleteOwned(st, c, st.scenes); break;
            case 245: rooms(st, c); break;
            case 246: case 248: saveRoom(st, c); break;
            case 247: deleteOwned(st, c, st.rooms); break;
            case 261: queryAlarms(st, c); break;
            case 262: deleteAlarms(st, c); break;
            case 271: querySettings(st, c); break;
            case 272: saveSettings(st, c); break;
            case 278: queryPush(st, c); break;
            case 279: savePush(st, c); break;
            case 280: cloudStorage(st, c, Functions.requireUser(st, c)); break;
            case 281: deleteCloudStorage(st, c, Functions.requireUser(st, c)); break;
            case 302: report(st, c); break;
            case 304: lastVersion(st, c); break;
            case 312: banners(st, c); break;
            case 401: case 402: case 403: case 404: feed(st, c); break;
            case 2302: superPassword(st, c); break;
            case 3008: htmlMessage(server, st, c); break;
            case 3014: deviceServices(st, c); break;
            case 20001: case 20002: case 20003: cloudFiles(st, c, CloudToken.rsaUser(st, c.str("s"))); break;
            default: throw fail(501, "unknown function " + c.function);
        }
    }

    // ------------------------------------------------------------------ devices of a subscriber

    /**
     * Device ids (node dev_id and umid) a subscriber sees, each with a display name: a user sees the
     * devices of its own and shared nodes, a client in local mode those it armed (272).
     */
    private static Map<String, String> devicesOf(ServerState st, String subscriber) {
        Map<String, String> out = new LinkedHashMap<>();
        if (subscriber.startsWith("u:")) {
            for (String id : Nodes.visible(st, subscriber.substring(2)).keySet()) {
                JSONObject n = st.nodes.get(id);
                out.putIfAbsent(n.getString("dev_id"), n.getString("node_name"));
                if (!n.getString("dev_umid").isEmpty()) out.putIfAbsent(n.getString("dev_umid"), n.getString("node_name"));
            }
            return out;
        }
        for (JSONObject p : st.p2pInfos.getOrDefault(subscriber, new LinkedHashMap<>()).values()) {
            String name = p.getString("dev_name") == null ? "" : p.getString("dev_name");
            if (p.getString("umid") != null && !p.getString("umid").isEmpty()) out.putIfAbsent(p.getString("umid"), name);
            if (p.getString("dev_id") != null && !p.getString("dev_id").isEmpty()) out.putIfAbsent(p.getString("dev_id"), name);
        }
        for (JSONObject s : st.alarmSettings.values()) {
            if (subscriber.equals(s.getString("subscriber"))) out.putIfAbsent(s.getString("dev_id"), s.getString("dev_id"));
        }
        out.remove("");
        out.remove(null);
        return out;
    }

    /** The ids that stand for the same device as {@code id}: itself and the umid of a node with that dev_id. */
    private static Set<String> sameDevice(ServerState st, List<String> ids) {
        Set<String> out = new HashSet<>(ids);
        for (JSONObject n : st.nodes.values()) if (ids.contains(n.getString("dev_id"))) out.add(n.getString("dev_umid"));
        out.remove("");
        return out;
    }

    private static boolean inWindow(String time, String start, String end) {
        return (start == null || start.isEmpty() || time.compareTo(start) >= 0)
                && (end == null || end.isEmpty() || time.compareTo(end) <= 0);
    }

    // ------------------------------------------------------------------ alarms (261, 262, 271, 272)

    /** Alarms the subscriber sees that pass the request's filters (dev_ids / dev_id, events, time). */
    private static List<JSONObject> matchingAlarms(ServerState st, Call c, String subscriber) {
        Map<String, String> devices = devicesOf(st, subscriber);
        List<String> devFilter = c.strs("dev_ids");
        if (devFilter.isEmpty()) devFilter = c.strs("dev_id");
        Set<String> wanted = devFilter.isEmpty() ? null : sameDevice(st, devFilter);
        List<Integer> events = c.ints("alarm_events");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : st.alarms.values()) {
            String dev = a.getString("dev_id");
            if (!devices.containsKey(dev) || (wanted != null && !wanted.contains(dev))) continue;
            if (!events.isEmpty() && !events.contains(a.getIntValue("alarm_event"))) continue;
            if (!inWindow(a.getString("alarm_time"), c.opt("start_time"), c.opt("end_time"))) continue;
            out.add(a);
        }
        out.sort(Comparator.comparing((JSONObject a) -> a.getString("alarm_time"))
                .thenComparingLong(a -> a.getLongValue("alarm_id")).reversed());
        return out;
    }

    private static void queryAlarms(ServerState st, Call c) {
        String subscriber = Functions.subscriber(st, c);
        Map<String, String> devices = devicesOf(st, subscriber);
        List<JSONObject> all = matchingAlarms(st, c, subscriber);
        JSONArray alarms = new JSONArray();
        for (JSONObject a : Nodes.page(c, all)) {
            JSONObject o = (JSONObject) a.clone();
            o.put("dev_name", devices.get(a.getString("dev_id")));
            alarms.add(o);
        }
        c.put("total", all.size());
        c.put("alarms", alarms);
    }

    private static void deleteAlarms(ServerState st, Call c) {
        String subscriber = Functions.subscriber(st, c);
        List<String> ids = c.strs("alarm_ids");
        ids.addAll(c.strs("alarm_id"));
        if (!ids.isEmpty()) {
            Map<String, String> devices = devicesOf(st, subscriber);
            for (String id : ids) {
                JSONObject a = st.alarms.get(id);
                if (a == null || !devices.containsKey(a.getString("dev_id"))) throw fail(404, "unknown alarm " + id);
            }
            for (String id : ids) st.alarms.remove(id);
        } else {
            for (JSONObject a : matchingAlarms(st, c, subscriber)) st.alarms.remove(a.getString("alarm_id"));
        }
    }

    private static void querySettings(ServerState st, Call c) {
        String subscriber = Functions.subscriber(st, c);
        List<String> devs = c.strs("dev_ids");
        devs.addAll(c.strs("dev_id"));
        JSONArray settings = new JSONArray();
        for (JSONObject s : st.alarmSettings.values()) {
            if (!subscriber.equals(s.getString("subscriber")) || (!devs.isEmpty() && !devs.contains(s.getString("dev_id")))) {
                continue;
            }
            JSONObject o = new JSONObject(true);
            for (String k : new String[]{"dev_id", "alarm_events", "notify_param", "notify_type", "disable_notify"}) {
                o.put(k, s.get(k));
            }
            settings.add(o);
        }
        c.put("settings", settings);
        c.count = settings.size();
    }

    private static void saveSettings(ServerState st, Call c) {
        String subscriber = Functions.subscriber(st, c);
        int opcode = c.num("opcode");
        if (opcode != 1 && opcode != 2) throw fail(400, "opcode must be 1 or 2");
        Map<String, JSONObject> infos = st.p2pInfos.computeIfAbsent(subscriber, k -> new LinkedHashMap<>());
        List<String> devs = c.strs("devs");
        for (Object o : c.array("p2p_infos")) {
            if (!(o instanceof JSONObject)) continue;
            JSONObject p = (JSONObject) o;
            String key = p.getString("umid") + "/" + p.getIntValue("channel");
            if (opcode == 1) {
                infos.put(key, p);
            } else {
                infos.remove(key);
                if (p.getString("dev_id") != null) devs.add(p.getString("dev_id"));
                String umid = p.getString("umid") == null ? "" : p.getString("umid");
                boolean umidStillKnown = false;
                for (JSONObject left : infos.values()) umidStillKnown |= umid.equals(left.getString("umid"));
                if (!umidStillKnown && !umid.isEmpty()) devs.add(umid);
            }
        }
        for (String dev : devs) {
            String key = subscriber + "\n" + dev;
            if (opcode == 2) {
                st.alarmSettings.remove(key);
                continue;
            }
            JSONObject s = new JSONObject(true);
            s.put("subscriber", subscriber);
            s.put("dev_id", dev);
            s.put("alarm_events", new JSONArray(new ArrayList<>(c.ints("alarm_events"))));
            s.put("notify_param", c.str("notify_param"));
            s.put("notify_type", c.num("notify_type"));
            s.put("disable_notify", c.num("disable_notify"));
            s.put("client_id", c.str("client_id"));
            s.put("updated", ServerState.now());
            st.alarmSettings.put(key, s);
        }
    }

    // ------------------------------------------------------------------ push (278, 279)

    private static final String[] PUSH_STRINGS = {"client_token", "platform_flag", "param_type", "param_content"};
    private static final String[] PUSH_INTS = {"enable_push", "client_lang", "enable_wechat_push",
            "disable_push_other_users", "unread_count"};

    private static void queryPush(ServerState st, Call c) {
        String subscriber = Functions.subscriber(st, c);
        JSONObject p = st.pushSettings.get(c.str("client_id"));
        if (p != null && p.getString("user_id") != null && subscriber.startsWith("u:")
                && !subscriber.equals("u:" + p.getString("user_id"))) {
            p = null;
        }
        for (String k : PUSH_INTS) c.put(k, p == null ? 0 : p.getIntValue(k));
        for (String k : PUSH_STRINGS) c.put(k, p == null ? (k.equals("client_token") ? c.str(k) : "") : p.getString(k));
    }

    /** 279: with a session the setting belongs to the user; the no-login form keys it by client alone. */
    private static void savePush(ServerState st, Call c) {
        String user = null;
        if (c.num("no_login_mode") != 1 && !c.session().isEmpty()) user = Functions.requireUser(st, c);
        String clientId = c.str("client_id");
        if (clientId.isEmpty()) throw fail(400, "client_id missing");
        JSONObject p = st.pushSettings.computeIfAbsent(clientId, k -> new JSONObject(true));
        p.put("client_id", clientId);
        p.put("client_type", c.num("client_type"));
        p.put("custom_flag", c.str("custom_flag"));
        if (user != null) p.put("user_id", user);
        for (String k : PUSH_INTS) p.put(k, c.num(k));
        for (String k : PUSH_STRINGS) p.put(k, c.str(k));
        if (user != null && c.num("disable_push_other_users") == 1) {
            for (JSONObject other : st.pushSettings.values()) {
                if (other != p && user.equals(other.getString("user_id"))) other.put("enable_push", 0);
            }
        }
    }

    // ------------------------------------------------------------------ sharing (239, 240)

    private static void share(ServerState st, Call c) {
        String user = Functions.requireUser(st, c);
        String to = c.str("to_user");
        if (!st.users.containsKey(to)) throw fail(404, "unknown user " + to);
        if (to.equals(user)) throw fail(400, "cannot share with oneself");
        int opcode = c.num("opcode");
        if (opcode != 1 && opcode != 2) throw fail(400, "opcode must be 1 or 2");
        List<String> ids = c.strs("node_ids");
        if (ids.isEmpty()) throw fail(400, "node_ids missing");
        for (String id : ids) {
            JSONObject n = st.nodes.get(id);
            if (n == null) throw fail(404, "unknown node " + id);
            if (!user.equals(n.getString("owner"))) throw fail(403, "not the owner of " + id);
        }
        for (String id : ids) {
            if (opcode == 2) {
                st.shares.remove(id + "\n" + to);
                continue;
            }
            JSONObject s = new JSONObject(true);
            s.put("node_id", id);
            s.put("from_user", user);
            s.put("to_user", to);
            s.put("share_type", c.num("share_type"));
            s.put("dev_rights", new JSONArray(new ArrayList<>(c.ints("dev_rights"))));
            s.put("created", ServerState.now());
            st.shares.put(id + "\n" + to, s);
        }
    }

    /** 239: share_type 1 = shares the user made, 2 = shares the user received, other = both. */
    private static void shareList(ServerState st, Call c) {
        String user = Functions.requireUser(st, c);
        int type = c.num("share_type");
        JSONArray out = new JSONArray();
        for (JSONObject s : st.shares.values()) {
            boolean made = user.equals(s.getString("from_user"));
            boolean got = user.equals(s.getString("to_user"));
            if (!(type == 1 ? made : type == 2 ? got : made || got)) continue;
            JSONObject n = st.nodes.get(s.getString("node_id"));
            JSONObject o = new JSONObject(true);
            o.put("node_id", s.getString("node_id"));
            o.put("dev_id", n.getString("dev_id"));
            o.put("node_name", n.getString("node_name"));
            o.put("from_user", s.getString("from_user"));
            o.put("to_user", s.getString("to_user"));
            o.put("share_type", s.getIntValue("share_type"));
            o.put("dev_rights", s.getJSONArray("dev_rights"));
            out.add(o);
        }
        c.put("shares", out);
        c.count = out.size();
    }

    // ------------------------------------------------------------------ rooms and scenes (241-248)

    private static void rooms(ServerState st, Call c) {
        listOwned(st, c, st.rooms, "rooms", "room_id", "room_name", "room_icon", "devs");
    }

    private static void scenes(ServerState st, Call c) {
        listOwned(st, c, st.scenes, "sences", "sence_id", "sence_name", "sence_icon", "rooms");
    }

    private static void listOwned(ServerState st, Call c, Map<String, JSONObject> store, String listKey,
                                  String... keys) {
        String user = Functions.requireUser(st, c);
        JSONArray out = new JSONArray();
        for (JSONObject r : store.values()) {
            if (!user.equals(r.getString("owner"))) continue;
            JSONObject o = new JSONObject(true);
            for (String k : keys) o.put(k, r.get(k));
            out.add(o);
        }
        c.put(listKey, out);
        c.count = out.size();
    }

    /** 246 (new) / 248 (edit): devs are node ids the user sees. */
    private static void saveRoom(ServerState st, Call c) {
        String user = Functions.requireUser(st, c);
        Map<String, JSONObject> visible = Nodes.visible(st, user);
        for (String id : c.strs("devs")) if (!visible.containsKey(id)) throw fail(404, "unknown node " + id);
        JSONObject r = saveOwned(st, c, st.rooms, user, "room_id", "room_name", "room_icon");
        if (c.has("devs") || c.function == 246) r.put("devs", new JSONArray(new ArrayList<>(c.strs("devs"))));
    }

    /** 242 (new) / 244 (edit): the rooms are kept as the client sent them. */
    private static void saveScene(ServerState st, Call c) {
        String user = Functions.requireUser(st, c);
        JSONObject s = saveOwned(st, c, st.scenes, user, "sence_id", "sence_name", "sence_icon");
        if (c.has("rooms") || c.function == 242) s.put("rooms", c.array("rooms"));
    }

    private static JSONObject saveOwned(ServerState st, Call c, Map<String, JSONObject> store, String user,
                                        String idKey, String nameKey, String iconKey) {
        JSONObject r;
        if (c.function == 246 || c.function == 242) {
            if (c.str(nameKey).isEmpty()) throw fail(400, nameKey + " missing");
            r = new JSONObject(true);
            r.put(idKey, st.newId());
            r.put("owner", user);
            r.put(nameKey, c.str(nameKey));
            r.put(iconKey, c.str(iconKey));
            store.put(r.getString(idKey), r);
            c.put(idKey, r.getString(idKey));
        } else {
            r = store.get(c.str(idKey));
            if (r == null || !user.equals(r.getString("owner"))) throw fail(404, "unknown " + idKey);
            if (c.opt(nameKey) != null) r.put(nameKey, c.str(nameKey));
            if (c.opt(iconKey) != null) r.put(iconKey, c.str(iconKey));
        }
        return r;
    }

    /** 243 / 247: delete the user's scenes / rooms by ids; 404 (and nothing deleted) if one is unknown. */
    private static void deleteOwned(ServerState st, Call c, Map<String, JSONObject> store) {
        String user = Functions.requireUser(st, c);
        List<String> ids = c.strs("ids");
        if (ids.isEmpty()) throw fail(400, "ids missing");
        for (String id : ids) {
            JSONObject r = store.get(id);
            if (r == null || !user.equals(r.getString("owner"))) throw fail(404, "unknown id " + id);
        }
        for (String id : ids) store.remove(id);
    }

    // ------------------------------------------------------------------ feedback, content

    private static void report(ServerState st, Call c) {
        String user = Functions.requireUser(st, c);
        if (c.str("advice").isEmpty()) throw fail(400, "advice missing");
        JSONObject f = new JSONObject(true);
        f.put("user_id", user);
        f.put("advice", c.str("advice"));
        f.put("contact", c.str("contact"));
        f.put("time", ServerState.now());
        st.feedback.add(f);
    }

    /** 221: the public account configured for the custom flag (else the default entry). */
    static void publicAccount(ServerState st, Call c) {
        JSONObject found = null;
        for (Object o : ServerState.array(st.catalogue, "public_accounts")) {
            JSONObject a = (JSONObject) o;
            String flag = a.getString("custom_flag") == null ? "" : a.getString("custom_flag");
            if (flag.equals(c.str("custom_flag"))) found = a;
            else if (flag.isEmpty() && found == null) found = a;
        }
        if (found == null) throw fail(404, "no public account");
        for (String k : new String[]{"name", "app_id", "qrcode_url"}) c.put(k, found.getString(k));
    }

    /** Catalogue entries whose custom_flag is empty or the request's. */
    private static boolean forFlag(JSONObject entry, Call c) {
        String flag = entry.getString("custom_flag");
        return flag == null || flag.isEmpty() || flag.equals(c.str("custom_flag"));
    }

    private static void banners(ServerState st, Call c) {
        JSONArray out = new JSONArray();
        for (Object o : ServerState.array(st.catalogue, "banners")) {
            JSONObject b = (JSONObject) o;
            if (!forFlag(b, c)) continue;
            JSONObject x = new JSONObject(true);
            for (String k : new String[]{"id", "title", "img_url", "link_url"}) x.put(k, b.getString(k));
            out.add(x);
        }
        c.put("banners", new JSONArray(new ArrayList<>(Nodes.page(c, out))));
    }

    /** 401-404: the configured list of that feed, paged when the body asks for it. */
    private static void feed(ServerState st, Call c) {
        JSONObject feeds = st.catalogue.getJSONObject("feeds");
        JSONArray items = ServerState.array(feeds, String.valueOf(c.function));
        c.put("items", new JSONArray(new ArrayList<>(Nodes.page(c, items))));
    }

    /** 304: firmware entry for (enter_id, mode). */
    private static void lastVersion(ServerState st, Call c) {
        for (Object o : ServerState.array(st.catalogue, "firmware")) {
            JSONObject f = (JSONObject) o;
            if (c.str("enter_id").equals(f.getString("enter_id")) && c.str("mode").equals(f.getString("mode"))) {
                for (String k : new String[]{"enter_id", "mode", "version", "url", "desc", "release_time"}) {
                    c.put(k, f.getString(k));
                }
                return;
            }
        }
        throw fail(404, "no firmware for that device");
    }

    /** 3014: the configured services of each umid. */
    private static void deviceServices(ServerState st, Call c) {
        Functions.requireUser(st, c);
        JSONArray devices = new JSONArray();
        for (String umid : c.strs("umids")) {
            JSONArray services = new JSONArray();
            for (Object o : ServerState.array(st.catalogue, "services")) {
                JSONObject s = (JSONObject) o;
                if (umid.equals(s.getString("umid"))) services.addAll(ServerState.array(s, "services"));
            }
            JSONObject d = new JSONObject(true);
            d.put("umid", umid);
            d.put("services", services);
            devices.add(d);
        }
        c.put("devices", devices);
        c.count = devices.size();
    }

    // ------------------------------------------------------------------ device services

    /** Umids of the devices the session user sees. */
    private static Set<String> umidsOf(ServerState st, String user) {
        Set<String> out = new HashSet<>();
        for (String id : Nodes.visible(st, user).keySet()) out.add(st.nodes.get(id).getString("dev_umid"));
        out.remove("");
        return out;
    }

    /** 280: cloud-storage records of the user's devices, filtered and paged. */
    private static void cloudStorage(ServerState st, Call c, String user) {
        Set<String> umids = umidsOf(st, user);
        JSONArray cameras = c.array("cameras");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject r : st.cloudStorage.values()) {
            if (!umids.contains(r.getString("umid"))) continue;
            if (!cameras.isEmpty()) {
                boolean hit = false;
                for (Object o : cameras) {
                    JSONObject cam = (JSONObject) o;
                    hit |= r.getString("umid").equals(cam.getString("umid"))
                            && r.getIntValue("channel") == cam.getIntValue("channel");
                }
                if (!hit) continue;
            }
            if (c.num("create_mode") > 0 && r.getIntValue("create_mode") != c.num("create_mode")) continue;
            if (c.num("alarm_event") > 0 && r.getIntValue("alarm_event") != c.num("alarm_event")) continue;
            if (!inWindow(r.getString("start_time"), c.opt("start_time"), c.opt("end_time"))) continue;
            all.add(r);
        }
        all.sort(Comparator.comparing((JSONObject r) -> r.getString("start_time")).reversed());
        c.put("total", all.size());
        c.put("cs_files", new JSONArray(new ArrayList<>(Nodes.page(c, all))));
    }

    /** 281: delete those records that belong to the user's devices. */
    private static void deleteCloudStorage(ServerState st, Call c, String user) {
        Set<String> umids = umidsOf(st, user);
        JSONArray deleted = new JSONArray();
        for (Integer id : c.ints("cs_files")) {
            JSONObject r = st.cloudStorage.get(String.valueOf(id));
            if (r != null && umids.contains(r.getString("umid"))) {
                st.cloudStorage.remove(String.valueOf(id));
                deleted.add(id);
            }
        }
        c.put("deleted", deleted);
        c.count = deleted.size();
    }

    /** 2302: a super-password notice for the device goes to the e-mail (1) or phone (2). */
    private static void superPassword(ServerState st, Call c) {
        int type = c.num("notice_type");
        String to = type == 1 ? c.str("email") : type == 2 ? c.str("phone_area") + c.str("phone") : "";
        if (to.isEmpty() || (type == 2 && c.str("phone").isEmpty())) throw fail(400, "no address for notice_type " + type);
        JSONObject mail = new JSONObject(true);
        mail.put("to", to);
        mail.put("kind", "super_password");
        mail.put("mac", c.str("mac"));
        mail.put("device_time", c.str("time"));
        mail.put("send_lang", c.num("send_lang"));
        mail.put("code", String.format("%08d", Math.floorMod(UUID.randomUUID().getLeastSignificantBits(), 100000000L)));
        mail.put("time", ServerState.now());
        st.outbox.add(mail);
        c.put("notice_type", type);
        c.put("sent_to", to);
    }

    /** 3008: a web-view address for a device channel. */
    private static void htmlMessage(ReplacementServer server, ServerState st, Call c) {
        Functions.requireUser(st, c);
        if (c.str("umid").isEmpty()) throw fail(400, "umid missing");
        int expire = c.num("expire_time") > 0 ? c.num("expire_time") : 3600;
        c.put("url", "http://" + server.host() + ":" + server.advertisedPort() + "/h5?token="
                + UUID.randomUUID().toString().replace("-", "") + "&umid=" + c.str("umid") + "&channel="
                + c.num("channel") + "&stream=" + c.num("stream"));
        c.put("expire_time", expire);
    }

    // ------------------------------------------------------------------ cloud files (20001-20003)

    private static JSONObject fileOut(JSONObject f, boolean url, boolean sub) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"file_id", "file_type", "umid", "channel", "start_time", "end_time"}) o.put(k, f.get(k));
        if (url) o.put("url", f.getString("url"));
        if (sub) o.put("sub_files", ServerState.array(f, "sub_files"));
        return o;
    }

    /** The user is the one the cloud token names (20001-20003: b.s; cloud v2: h.acc_token). */
    private static void cloudFiles(ServerState st, Call c, String user) {
        Set<String> umids = umidsOf(st, user);
        boolean sub = c.num("check_sub_file") == 1;
        if (c.function == 20001) {
            JSONObject f = st.cloudFiles.get(c.str("file_id"));
            if (f == null || !umids.contains(f.getString("umid"))) throw fail(404, "unknown file");
            c.put("file", fileOut(f, true, sub));
            return;
        }
        JSONArray files = new JSONArray();
        if (c.function == 20002) {
            for (String id : c.strs("file_ids")) {
                JSONObject f = st.cloudFiles.get(id);
                if (f == null || !umids.contains(f.getString("umid"))) continue;
                JSONObject o = new JSONObject(true);
                o.put("file_id", id);
                o.put("url", f.getString("url"));
                if (sub) o.put("sub_files", ServerState.array(f, "sub_files"));
                files.add(o);
            }
        } else {
            String umid = c.str("umid_id");
            for (JSONObject f : st.cloudFiles.values()) {
                if (!umids.contains(f.getString("umid"))) continue;
                if (c.num("file_type") > 0 && f.getIntValue("file_type") != c.num("file_type")) continue;
                if (!umid.isEmpty() && (!umid.equals(f.getString("umid"))
                        || (c.num("channel") >= 0 && f.getIntValue("channel") != c.num("channel")))) {
                    continue;
                }
                if (!inWindow(f.getString("start_time"), c.opt("start_time"), c.opt("end_time"))) continue;
                files.add(fileOut(f, false, sub));
            }
        }
        c.put("files", files);
        c.count = files.size();
    }

    // ------------------------------------------------------------------ cloud v2 (/api<path>)

    /** The cloud-v2 paths (after /api) and the function whose work each does. */
    private static final Map<String, Integer> CLOUD_PATHS = new LinkedHashMap<>();

    static {
        CLOUD_PATHS.put("/file/detail", 20001);
        CLOUD_PATHS.put("/file/urls", 20002);
        CLOUD_PATHS.put("/file/list", 20003);
        CLOUD_PATHS.put("/storage/list", 280);
        CLOUD_PATHS.put("/storage/delete", 281);
    }

    /**
     * Cloud-v2 request {"h":HeaderNew,"b":...} to /api + path: the user is the one h.acc_token names
     * (405 otherwise), an unknown path is 404; the reply is {"code":..., "msg":..., "data":...}
     * with the body the same function gives.
     */
    static JSONObject cloudV2(ServerState st, String path, String requestText, String clientIp) {
        JSONObject out = new JSONObject(true);
        JSONObject request = null;
        try {
            request = JSONObject.parseObject(requestText);
        } catch (RuntimeException ignored) {
            // not JSON: 400 below
        }
        if (request == null || !(request.get("h") instanceof JSONObject)) {
            out.put("code", 400);
            out.put("msg", "malformed request");
            return out;
        }
        JSONObject h = (JSONObject) request.getJSONObject("h").clone();
        Object b = request.get("b");
        synchronized (st) {
            try {
                String user = CloudToken.aesUser(st, h.getString("acc_token") == null ? "" : h.getString("acc_token"));
                Integer function = CLOUD_PATHS.get(path);
                if (function == null) throw fail(404, "unknown path " + path);
                h.put("i", function);
                Call c = new Call(h, b instanceof JSONObject ? (JSONObject) b : null, clientIp);
                if (function == 280) cloudStorage(st, c, user);
                else if (function == 281) deleteCloudStorage(st, c, user);
                else cloudFiles(st, c, user);
                out.put("code", 200);
                out.put("msg", "");
                out.put("data", c.reply);
            } catch (Call.Fail f) {
                out.put("code", f.status);
                out.put("msg", f.getMessage());
            } catch (NumberFormatException | ClassCastException e) {
                out.put("code", 400);
                out.put("msg", "malformed request");
            }
        }
        return out;
    }
}
