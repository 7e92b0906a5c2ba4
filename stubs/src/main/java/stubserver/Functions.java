// Part of the replacement server standing in for the vendor's account-and-device cloud, which
// cannot be had here. Dispatch on the function code, discovery (100, 101, 103, 41001) and accounts.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;

import static stubserver.Call.fail;

/** Function dispatch (PROTOCOL.md §3, §10.5); every method runs under the state lock. */
final class Functions {
    private Functions() {
    }

    static void dispatch(ReplacementServer server, ServerState st, Call c) {
        switch (c.function) {
            case 100: server(server, c); break;
            case 101: serverList(server, st, c); break;
            case 103: searchAddress(server, st, c); break;
            case 41001: server1(server, c); break;
            case 201: register(st, c); break;
            case 202: login(st, c); break;
            case 203: logout(st, c); break;
            case 204: loginThirdParty(st, c); break;
            case 208: queryUserInfo(st, c); break;
            case 209: editUserInfo(st, c); break;
            case 210: modifyPassword(st, c); break;
            case 211: case 212: resetPassword(st, c); break;
            case 213: sendCode(st, c, c.str("area_code") + c.str("user_id"), "sms_code"); break;
            case 215: refreshSession(st, c); break;
            case 216: deleteAccount(st, c); break;
            case 217: sendCode(st, c, c.str("user_id"), "email_code"); break;
            case 221: Services.publicAccount(st, c); break;
            case 230: case 231: case 232: case 233: case 234: case 235: case 237: case 238: case 2301: case 164:
                Nodes.dispatch(st, c);
                break;
            default:
                Services.dispatch(server, st, c);
        }
    }

    // ------------------------------------------------------------------ session helpers

    /** The user id of the request's session; 405 when it is missing, unknown or ended. */
    static String requireUser(ServerState st, Call c) {
        JSONObject s = st.session(c.session());
        if (s == null) throw fail(405, "no valid session");
        s.put("last_use", ServerState.now());
        return s.getString("user_id");
    }

    /** The session user, or null when the request has no valid session. */
    static String optionalUser(ServerState st, Call c) {
        JSONObject s = st.session(c.session());
        return s == null ? null : s.getString("user_id");
    }

    /**
     * Who the alarm and push functions work for: {@code u:<user>} for a session user, or
     * {@code c:<custom_flag>|<client_type>|<client_id>} for a client in local mode
     * ({@code no_login_mode = 1}, no session).
     */
    static String subscriber(ServerState st, Call c) {
        if (c.num("no_login_mode") == 1) {
            return "c:" + c.str("custom_flag") + "|" + c.num("client_type") + "|" + c.str("client_id");
        }
        return "u:" + requireUser(st, c);
    }

    static JSONObject requireUserRecord(ServerState st, String userId) {
        JSONObject u = userId == null ? null : st.users.get(userId);
        if (u == null) throw fail(404, "unknown user " + userId);
        return u;
    }

    // ------------------------------------------------------------------ discovery

    static JSONObject serverBody(ReplacementServer server, String clientIp) {
        JSONObject b = new JSONObject(true);
        b.put("auth_ip", server.host());
        b.put("http_port", server.advertisedPort());
        b.put("open_ip", server.host());
        b.put("open_port", server.advertisedPort());
        b.put("ust_ip", server.host());
        b.put("ust_port", server.ustPort());
        b.put("pay_ip", server.host());
        b.put("pay_port", server.advertisedPort());
        b.put("client_ip", clientIp);
        b.putAll(server.state().discoveryRedirects);
        return b;
    }

    /** 100: the same server body for any user id, known or not, and any no_login_mode (§2.8). */
    private static void server(ReplacementServer server, Call c) {
        c.reply = serverBody(server, c.clientIp);
    }

    /** 101: one entry describing this server. */
    private static void serverList(ReplacementServer server, ServerState st, Call c) {
        JSONObject cfg = st.catalogue.getJSONObject("server");
        JSONObject srv = new JSONObject(true);
        srv.put("srv_id", cfg == null ? "1" : cfg.getString("srv_id"));
        srv.put("srv_name", cfg == null ? "replacement server" : cfg.getString("srv_name"));
        srv.put("auth_ip", server.host());
        srv.put("http_port", server.advertisedPort());
        srv.put("ust_ip", server.host());
        srv.put("ust_port", server.ustPort());
        JSONArray srvs = new JSONArray();
        srvs.add(srv);
        c.put("srvs", srvs);
        c.count = 1;
    }

    /** 103: server body when the open id is bound to an account, 406 when not, 400 without one. */
    private static void searchAddress(ReplacementServer server, ServerState st, Call c) {
        if (c.str("open_id").isEmpty()) throw fail(400, "open_id missing");
        JSONObject binding = st.openBindings.get(c.str("open_id"));
        if (binding == null || !st.users.containsKey(binding.getString("user_id"))) throw fail(406, "not bound");
        c.reply = serverBody(server, c.clientIp);
    }

    /** 41001 (older client): auth and relay addresses. */
    private static void server1(ReplacementServer server, Call c) {
        c.put("ust_ip", server.host());
        c.put("ust_port", server.ustPort());
        c.put("auth_ip", server.host());
        c.put("auth_port", server.advertisedPort());
        c.put("ssl_domain", "");
        c.put("ssl_port", 0);
    }

    // ------------------------------------------------------------------ accounts

    /** 201: create a user; phone (3) and e-mail (4) registrations need the code sent to them. */
    private static void register(ServerState st, Call c) {
        String userId = c.str("user_id");
        if (userId.isEmpty() || c.str("user_passwd").isEmpty()) throw fail(400, "user_id and user_passwd required");
        if (st.users.containsKey(userId)) throw fail(409, "user exists");
        int active = c.num("email_active");
        if (active == 3 && !st.checkCode(c.str("area_code") + c.str("user_phone"), c.str("ver_code"))
                && !st.checkCode(userId, c.str("ver_code"))) {
            throw fail(401, "wrong verification code");
        }
        if (active == 4 && !st.checkCode(c.str("user_email").isEmpty() ? userId : c.str("user_email"),
                c.str("ver_code"))) {
            throw fail(401, "wrong verification code");
        }
        JSONObject u = new JSONObject(true);
        u.put("user_id", userId);
        u.put("user_passwd", c.str("user_passwd"));
        u.put("user_email", c.str("user_email"));
        u.put("user_phone", c.str("user_phone"));
        u.put("area_code", c.str("area_code"));
        u.put("user_name", c.str("user_name"));
        u.put("user_id_card", c.str("user_id_card"));
        u.put("client_lang", c.num("client_lang"));
        u.put("email_active", active);
        u.put("custom_flag", c.str("custom_flag"));
        for (String k : new String[]{"address", "telephone", "sex", "birth_time", "online_duration", "img"}) {
            u.put(k, "");
        }
        u.put("user_flag", 0);
        u.put("created", ServerState.now());
        st.users.put(userId, u);
    }

    /** 202: password (ver_type 0) or code (1 e-mail, 2 SMS) login; issues a session. */
    private static void login(ServerState st, Call c) {
        String userId = c.str("user_id");
        int verType = c.num("ver_type");
        JSONObject u = st.users.get(userId);
        if (u == null && verType != 0) u = findByContact(st, userId, c.str("area_code"));
        if (u == null) throw fail(404, "unknown user");
        if (verType == 0) {
            String passwd = u.getString("user_passwd");
            if (passwd.isEmpty() || !passwd.equals(c.str("user_passwd"))) throw fail(401, "wrong password");
        } else if (!checkUserCode(st, u, userId, c.str("ver_code"))) {
            throw fail(401, "wrong verification code");
        }
        c.replySession = st.newSession(u.getString("user_id"), c.str("custom_flag"), c.num("client_type"),
                c.str("client_id"));
        c.reply = profile(u, false);
    }

    /** A user whose e-mail, or area code + phone, is {@code contact}. */
    private static JSONObject findByContact(ServerState st, String contact, String areaCode) {
        for (JSONObject u : st.users.values()) {
            if (contact.equals(u.getString("user_email"))
                    || contact.equals(u.getString("area_code") + u.getString("user_phone"))
                    || (!areaCode.isEmpty() && contact.equals(areaCode + u.getString("user_phone")))) {
                return u;
            }
        }
        return null;
    }

    /** Checks a code sent to the address the request named, or to the user's id, e-mail or phone. */
    private static boolean checkUserCode(ServerState st, JSONObject u, String requested, String code) {
        for (String target : new String[]{requested, u.getString("user_id"), u.getString("user_email"),
                u.getString("area_code") + u.getString("user_phone")}) {
            if (target != null && !target.isEmpty() && st.checkCode(target, code)) return true;
        }
        return false;
    }

    /** 203: end the session (unknown is fine); disable_push 1 turns push off for this client. */
    private static void logout(ServerState st, Call c) {
        st.sessions.remove(c.session());
        if (c.num("disable_push") == 1) {
            for (JSONObject p : st.pushSettings.values()) {
                if (p.getString("client_id").equals(c.str("client_id"))
                        || (!c.str("client_token").isEmpty() && c.str("client_token").equals(p.getString("client_token")))) {
                    p.put("enable_push", 0);
                }
            }
        }
        c.replySession = "";
    }

    /** 204: log in by open id; an unknown open id gets a new account bound to it. */
    private static void loginThirdParty(ServerState st, Call c) {
        String openId = c.str("open_id");
        if (openId.isEmpty()) throw fail(400, "open_id missing");
        JSONObject binding = st.openBindings.get(openId);
        JSONObject u = binding == null ? null : st.users.get(binding.getString("user_id"));
        if (u == null) {
            String userId = "open" + c.num("open_type") + "_" + openId;
            u = st.users.get(userId);
            if (u == null) {
                u = new JSONObject(true);
                u.put("user_id", userId);
                u.put("user_passwd", "");
                u.put("user_email", "");
                u.put("user_phone", "");
                u.put("area_code", "");
                u.put("user_name", c.str("open_name"));
                u.put("user_id_card", "");
                for (String k : new String[]{"address", "telephone", "sex", "birth_time", "online_duration", "img"}) {
                    u.put(k, "");
                }
                u.put("user_flag", 0);
                u.put("custom_flag", c.str("custom_flag"));
                u.put("created", ServerState.now());
                st.users.put(userId, u);
            }
            binding = new JSONObject(true);
            binding.put("open_id", openId);
            binding.put("open_type", c.num("open_type"));
            binding.put("user_id", userId);
            binding.put("open_name", c.str("open_name"));
            binding.put("open_user", c.str("open_user"));
            st.openBindings.put(openId, binding);
        }
        c.replySession = st.newSession(u.getString("user_id"), c.str("custom_flag"), c.num("client_type"),
                c.str("client_id"));
        c.reply = profile(u, true);
    }

    /** The profile members of a user record (ResponseLoginThirdPartyBody keys, and more for 208). */
    static JSONObject profile(JSONObject u, boolean full) {
        JSONObject p = new JSONObject(true);
        String[] keys = full
                ? new String[]{"user_id", "user_name", "user_email", "user_phone", "address", "telephone", "sex",
                "birth_time", "online_duration"}
                : new String[]{"user_id", "user_name", "user_email", "user_phone"};
        for (String k : keys) p.put(k, u.getString(k) == null ? "" : u.getString(k));
        if (full && isBase64(u.getString("img"))) p.put("img", u.getString("img"));
        return p;
    }

    /** The client reads img into a byte[], which fastjson takes from Base64 text only. */
    private static boolean isBase64(String text) {
        if (text == null || text.isEmpty()) return false;
        try {
            Base64.getDecoder().decode(text);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** 208: profile of user_id, or of the session user when user_id is empty. */
    private static void queryUserInfo(ServerState st, Call c) {
        String userId = c.str("user_id").isEmpty() ? requireUser(st, c) : c.str("user_id");
        if (!st.users.containsKey(userId) && findByContact(st, userId, "") != null) {
            userId = findByContact(st, userId, "").getString("user_id");
        }
        JSONObject u = requireUserRecord(st, userId);
        c.reply = profile(u, true);
        c.put("area_code", u.getString("area_code"));
        c.put("user_flag", u.getIntValue("user_flag"));
        int enable = 0;
        for (JSONObject p : st.pushSettings.values()) {
            if (userId.equals(p.getString("user_id")) && p.getIntValue("enable_push") == 1) enable = 1;
        }
        c.put("enable_push", enable);
        c.put("autocall", 0);
    }

    /** 209: overwrite the profile fields the request carries. */
    private static void editUserInfo(ServerState st, Call c) {
        JSONObject u = requireUserRecord(st, requireUser(st, c));
        for (String k : new String[]{"user_email", "user_name", "user_phone", "img", "telephone", "sex", "address",
                "birth_time", "online_duration"}) {
            if (c.opt(k) != null) u.put(k, c.str(k));
        }
    }

    /** 210: change a password, with the old one (session required) or with a code (ver_type 1/2). */
    private static void modifyPassword(ServerState st, Call c) {
        int verType = c.num("ver_type");
        String newPasswd = c.str("new_passwd");
        if (newPasswd.isEmpty()) throw fail(400, "new_passwd missing");
        JSONObject u;
        if (verType == 0) {
            String sessionUser = requireUser(st, c);
            String userId = c.str("user_id").isEmpty() ? sessionUser : c.str("user_id");
            u = requireUserRecord(st, sessionUser);
            // after a code login the client names the user by the e-mail or phone it logged in with
            if (!userId.equals(sessionUser) && findByContact(st, userId, "") != u) throw fail(403, "not the session user");
            if (!u.getString("user_passwd").equals(c.str("old_passwd"))) throw fail(401, "wrong old password");
        } else {
            String userId = c.str("user_id").isEmpty() ? optionalUser(st, c) : c.str("user_id");
            u = userId == null ? null : st.users.get(userId);
            if (u == null && userId != null) u = findByContact(st, userId, "");
            if (u == null) throw fail(404, "unknown user");
            if (!checkUserCode(st, u, userId, c.str("ver_code"))) throw fail(401, "wrong verification code");
        }
        u.put("user_passwd", newPasswd);
    }

    /** 211/212: a reset code goes to the user's e-mail (or id) through the outbox. */
    private static void resetPassword(ServerState st, Call c) {
        JSONObject u = st.users.get(c.str("user_id"));
        if (u == null) u = findByContact(st, c.str("user_id"), "");
        if (u == null) throw fail(404, "unknown user");
        String to = u.getString("user_email").isEmpty() ? u.getString("user_id") : u.getString("user_email");
        st.issueCode(to, 0, "password_reset");
        if (c.function == 211) c.put("user_email", to);
    }

    /** 213 / 217: a verification code for the phone (area code + number) or e-mail. */
    private static void sendCode(ServerState st, Call c, String target, String kind) {
        if (c.str("user_id").isEmpty()) throw fail(400, "user_id missing");
        st.issueCode(target, c.num("ver_code_type"), kind);
    }

    /** 215: extend a live session. */
    private static void refreshSession(ServerState st, Call c) {
        requireUser(st, c);
        JSONObject s = st.sessions.get(c.session());
        long expires = System.currentTimeMillis() + ServerState.SESSION_LIFETIME_MS;
        s.put("expires", expires);
        c.put("expire_time", ServerState.time(expires));
    }

    /** 216: delete the session user and everything they own or were given. */
    private static void deleteAccount(ServerState st, Call c) {
        String userId = requireUser(st, c);
        for (JSONObject n : new ArrayList<>(st.nodes.values())) {
            if (userId.equals(n.getString("owner")) && st.nodes.containsKey(n.getString("node_id"))) {
                Nodes.deleteTree(st, n);
            }
        }
        st.shares.values().removeIf(s -> userId.equals(s.getString("to_user")) || userId.equals(s.getString("from_user")));
        st.rooms.values().removeIf(r -> userId.equals(r.getString("owner")));
        st.scenes.values().removeIf(r -> userId.equals(r.getString("owner")));
        st.alarmSettings.values().removeIf(a -> ("u:" + userId).equals(a.getString("subscriber")));
        st.p2pInfos.remove("u:" + userId);
        for (JSONObject p : st.pushSettings.values()) {
            if (userId.equals(p.getString("user_id"))) p.remove("user_id");
        }
        st.openBindings.values().removeIf(b -> userId.equals(b.getString("user_id")));
        Iterator<JSONObject> it = st.sessions.values().iterator();
        while (it.hasNext()) if (userId.equals(it.next().getString("user_id"))) it.remove();
        st.users.remove(userId);
    }
}
