// Part of the replacement server standing in for the vendor's account-and-device cloud, which
// cannot be had here. In-memory state of that server, plus the test hooks of PROTOCOL.md §10.6.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Everything the replacement server knows. Records are fastjson {@link JSONObject}s keyed by
 * their id; maps keep insertion order, so "creation order" is iteration order. All public methods
 * lock this object, and the request dispatcher holds the same lock while it works, so tests may
 * call these hooks while the server runs.
 */
public class ServerState {
    /** Classpath resource holding the seeded catalogue (content lists, alarms, records). */
    public static final String DATA_FILE = "stubserver/data.json";
    static final long SESSION_LIFETIME_MS = 30L * 24 * 3600 * 1000;
    static final long CODE_LIFETIME_MS = 10L * 60 * 1000;
    static final int CODE_MAX_ATTEMPTS = 5;

    private final SecureRandom random = new SecureRandom();

    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, JSONObject> openBindings = new LinkedHashMap<>();
    final Map<String, JSONObject> sessions = new LinkedHashMap<>();
    final Map<String, JSONObject> codes = new LinkedHashMap<>();
    final List<JSONObject> outbox = new ArrayList<>();
    final Map<String, JSONObject> nodes = new LinkedHashMap<>();
    /** key: node_id + "\n" + to_user. */
    final Map<String, JSONObject> shares = new LinkedHashMap<>();
    final Map<String, JSONObject> rooms = new LinkedHashMap<>();
    final Map<String, JSONObject> scenes = new LinkedHashMap<>();
    final Map<String, JSONObject> alarms = new LinkedHashMap<>();
    /** key: subscriber + "\n" + dev_id. */
    final Map<String, JSONObject> alarmSettings = new LinkedHashMap<>();
    /** key: subscriber; value: the p2p_infos of its last 272, by umid. */
    final Map<String, Map<String, JSONObject>> p2pInfos = new LinkedHashMap<>();
    /** key: client_id. */
    final Map<String, JSONObject> pushSettings = new LinkedHashMap<>();
    /** key: dev_id or umid. */
    final Map<String, JSONObject> deviceStates = new LinkedHashMap<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final List<JSONObject> clearedDevices = new ArrayList<>();
    final Map<String, JSONObject> cloudStorage = new LinkedHashMap<>();
    final Map<String, JSONObject> cloudFiles = new LinkedHashMap<>();
    /** gumh_ip/gumh_port, umh_ip/umh_port added to discovery replies (server moved elsewhere). */
    final JSONObject discoveryRedirects = new JSONObject(true);
    /** The seeded catalogue as loaded (servers, public accounts, banners, feeds, firmware, services). */
    JSONObject catalogue = new JSONObject();

    private long nextId = 1000001;

    public ServerState() {
        reset();
    }

    // ------------------------------------------------------------------ test hooks (§10.6)

    /** Forgets everything and reloads the data file. */
    public synchronized void reset() {
        users.clear(); openBindings.clear(); sessions.clear(); codes.clear(); outbox.clear();
        nodes.clear(); shares.clear(); rooms.clear(); scenes.clear(); alarms.clear();
        alarmSettings.clear(); p2pInfos.clear(); pushSettings.clear(); deviceStates.clear();
        feedback.clear(); clearedDevices.clear(); cloudStorage.clear(); cloudFiles.clear();
        discoveryRedirects.clear();
        nextId = 1000001;
        catalogue = loadCatalogue();
        for (Object o : array(catalogue, "alarms")) {
            JSONObject a = (JSONObject) o;
            seedAlarm(a.getString("dev_id"), a.getIntValue("alarm_event"), a.getString("alarm_time"),
                    a.getString("alarm_info"), a.getString("image_url"));
        }
        for (Object o : array(catalogue, "device_states")) {
            JSONObject d = (JSONObject) o;
            setDeviceState(d.getString("dev_id"), d.getIntValue("state"), d.getIntValue("arm_state"));
        }
        for (Object o : array(catalogue, "cloud_storage")) seedCloudStorageRecord((JSONObject) o);
        for (Object o : array(catalogue, "cloud_files")) seedCloudFile((JSONObject) o);
    }

    /** Makes discovery replies name ip:port under prefix "gumh" or "umh" besides auth_ip, or set "ust" (the relay). */
    public synchronized void redirectDiscovery(String prefix, String ip, int port) {
        discoveryRedirects.put(prefix + "_ip", ip);
        discoveryRedirects.put(prefix + "_port", port);
    }

    /** Adds an alarm raised by a device (dev_id is the node's dev_id or the device umid); returns its id. */
    public synchronized String seedAlarm(String devId, int alarmEvent, String alarmTime, String alarmInfo,
                                         String imageUrl) {
        JSONObject a = new JSONObject(true);
        a.put("alarm_id", newId());
        a.put("dev_id", devId == null ? "" : devId);
        a.put("alarm_event", alarmEvent);
        a.put("alarm_time", alarmTime == null ? now() : alarmTime);
        a.put("alarm_info", alarmInfo == null ? "" : alarmInfo);
        a.put("image_url", imageUrl == null ? "" : imageUrl);
        alarms.put(a.getString("alarm_id"), a);
        return a.getString("alarm_id");
    }

    /** Sets the online state (0/1) and arming state of a device, by dev_id or umid. */
    public synchronized void setDeviceState(String devId, int state, int armState) {
        JSONObject d = new JSONObject(true);
        d.put("dev_id", devId);
        d.put("state", state);
        d.put("arm_state", armState);
        deviceStates.put(devId, d);
    }

    /** Adds a cloud-storage record (keys of §7.3 for 280); a missing cs_file_id is generated. */
    public synchronized int seedCloudStorageRecord(JSONObject record) {
        JSONObject r = (JSONObject) record.clone();
        if (!r.containsKey("cs_file_id")) r.put("cs_file_id", (int) (newNumber() % 1000000000));
        cloudStorage.put(r.getString("cs_file_id"), r);
        return r.getIntValue("cs_file_id");
    }

    /** Adds a cloud file (keys of §7.3 for 20001); a missing file_id is generated. */
    public synchronized String seedCloudFile(JSONObject file) {
        JSONObject f = (JSONObject) file.clone();
        if (!f.containsKey("file_id")) f.put("file_id", "f" + newId());
        cloudFiles.put(f.getString("file_id"), f);
        return f.getString("file_id");
    }

    /** Copy of everything "sent" (codes, reset notices, super-password notices), oldest first. */
    public synchronized List<JSONObject> outbox() {
        List<JSONObject> copy = new ArrayList<>();
        for (JSONObject o : outbox) copy.add((JSONObject) o.clone());
        return copy;
    }

    /** The code of the newest outbox message addressed to {@code target} (e-mail or area code + phone), or null. */
    public synchronized String lastCode(String target) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            JSONObject o = outbox.get(i);
            if (o.getString("to").equals(target) && o.containsKey("code")) return o.getString("code");
        }
        return null;
    }

    public synchronized void clearOutbox() {
        outbox.clear();
    }

    /** Ends a session as if it had expired; the next request with it gets 405. */
    public synchronized void expireSession(String sessionId) {
        sessions.remove(sessionId);
    }

    /** Copy of the user record, or null. */
    public synchronized JSONObject user(String userId) {
        JSONObject u = users.get(userId);
        return u == null ? null : (JSONObject) u.clone();
    }

    /** Copy of every store, for inspection. */
    public synchronized JSONObject snapshot() {
        JSONObject s = new JSONObject(true);
        s.put("users", new ArrayList<>(users.values()));
        s.put("open_bindings", new ArrayList<>(openBindings.values()));
        s.put("sessions", new ArrayList<>(sessions.values()));
        s.put("codes", new ArrayList<>(codes.values()));
        s.put("outbox", outbox);
        s.put("nodes", new ArrayList<>(nodes.values()));
        s.put("shares", new ArrayList<>(shares.values()));
        s.put("rooms", new ArrayList<>(rooms.values()));
        s.put("scenes", new ArrayList<>(scenes.values()));
        s.put("alarms", new ArrayList<>(alarms.values()));
        s.put("alarm_settings", new ArrayList<>(alarmSettings.values()));
        s.put("push_settings", new ArrayList<>(pushSettings.values()));
        s.put("device_states", new ArrayList<>(deviceStates.values()));
        s.put("feedback", feedback);
        s.put("cleared_devices", clearedDevices);
        s.put("cloud_storage", new ArrayList<>(cloudStorage.values()));
        s.put("cloud_files", new ArrayList<>(cloudFiles.values()));
        return (JSONObject) JSON.parse(JSON.toJSONString(s), Feature.OrderedField);
    }

    // ------------------------------------------------------------------ helpers for the functions

    String newId() {
        return String.valueOf(nextId++);
    }

    long newNumber() {
        return nextId++;
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    String newSession(String userId, String customFlag, int clientType, String clientId) {
        JSONObject s = new JSONObject(true);
        s.put("session", UUID.randomUUID().toString().replace("-", ""));
        s.put("user_id", userId);
        s.put("custom_flag", customFlag);
        s.put("client_type", clientType);
        s.put("client_id", clientId);
        s.put("created", now());
        s.put("expires", System.currentTimeMillis() + SESSION_LIFETIME_MS);
        sessions.put(s.getString("session"), s);
        return s.getString("session");
    }

    /** The live session record for {@code id}, or null (unknown, expired, or its user is gone). */
    JSONObject session(String id) {
        if (id == null || id.isEmpty()) return null;
        JSONObject s = sessions.get(id);
        if (s == null) return null;
        if (s.getLongValue("expires") < System.currentTimeMillis() || !users.containsKey(s.getString("user_id"))) {
            sessions.remove(id);
            return null;
        }
        return s;
    }

    /** Makes a fresh code for {@code target}, records it and puts it in the outbox. */
    String issueCode(String target, int type, String kind) {
        String code = String.format("%06d", random.nextInt(1000000));
        JSONObject c = new JSONObject(true);
        c.put("target", target);
        c.put("ver_code_type", type);
        c.put("code", code);
        c.put("expires", System.currentTimeMillis() + CODE_LIFETIME_MS);
        c.put("attempts", 0);
        codes.put(target, c);
        JSONObject mail = new JSONObject(true);
        mail.put("to", target);
        mail.put("kind", kind);
        mail.put("ver_code_type", type);
        mail.put("code", code);
        mail.put("time", now());
        outbox.add(mail);
        return code;
    }

    /** True and consumes the code when {@code code} is the live code of {@code target}. */
    boolean checkCode(String target, String code) {
        JSONObject c = target == null ? null : codes.get(target);
        if (c == null || code == null || code.isEmpty()) return false;
        if (c.getLongValue("expires") < System.currentTimeMillis()
                || c.getIntValue("attempts") >= CODE_MAX_ATTEMPTS) {
            codes.remove(target);
            return false;
        }
        if (!c.getString("code").equals(code)) {
            c.put("attempts", c.getIntValue("attempts") + 1);
            return false;
        }
        codes.remove(target);
        return true;
    }

    static JSONArray array(JSONObject o, String key) {
        JSONArray a = o == null ? null : o.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    private static JSONObject loadCatalogue() {
        try (InputStream in = ServerState.class.getClassLoader().getResourceAsStream(DATA_FILE)) {
            if (in == null) throw new IllegalStateException("missing resource " + DATA_FILE);
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
    }
}
