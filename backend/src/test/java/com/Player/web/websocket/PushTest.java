/*
 * Tests the push settings of ClientCore against the server. Each setUserPush overload is sent,
 * queryUserPush reads the values back, and the server snapshot's single push_settings entry shows
 * what was stored. call runs one request on a fresh Replies and waits for its reply. Further cases
 * cover push without login and the local-mode login, where push depends on isSuportLocalAlarmPush.
 */
package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Message;

import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseGetServerList;
import com.Player.web.response.ResponseQueryUserPush;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

/** Push settings of this client, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {

    @After
    public void dropPushStatics() {
        ClientCore.isSuportLocalAlarmPush = false;
        // Both are statics changed by these tests. Resetting them starts the next test with local
        // push off and no token.
        WebRequest.client_token = "";
    }

    /**
     * A fresh handler per call means await always returns this call's own reply, whatever came
     * before.
     */
    private static Message call(Consumer<Replies> job) {
        Replies replies = new Replies();
        job.accept(replies);
        return replies.await();
    }

    /**
     * Fails unless the query's header code is 200, then returns just the body.
     */
    private ResponseQueryUserPush.Body query() {
        ResponseQueryUserPush reply = (ResponseQueryUserPush) call(r -> core.queryUserPush(r)).obj;
        assertEquals(200, reply.h.e);
        return reply.b;
    }

    /**
     * Requires exactly one stored entry, so repeated sets from one client must update that entry,
     * not add new ones.
     */
    private JSONObject stored() {
        JSONArray all = server.state().snapshot().getJSONArray("push_settings");
        assertEquals(1, all.size());
        return all.getJSONObject(0);
    }

    @Test
    public void userSetsPushAndReadsItBack() {
        signIn("bob", "pw1");
        core.setPushToken("token-0");
        // Before any set, the query reports the token given to setPushToken, with push off.
        ResponseQueryUserPush.Body none = query();
        assertEquals("token-0", none.client_token);
        assertEquals(0, none.enable_push);

        // The arguments are enable, language, token, disable-others flag, unread count, param
        // type, param content, platform and wechat flag. Each one reads back.
        Message set = call(r -> core.setUserPush(1, 2, "token-1", 0, 5, "type", "content", "fcm", 1, r));
        assertEquals(200, ((ResponseCommon) set.obj).h.e);
        ResponseQueryUserPush.Body back = query();
        assertEquals(1, back.enable_push);
        assertEquals(2, back.client_lang);
        assertEquals("token-1", back.client_token);
        assertEquals(5, back.unread_count);
        assertEquals("content", back.param_content);
        assertEquals("fcm", back.platform_flag);
        assertEquals(1, back.enable_wechat_push);
        // The stored entry is tied to the signed-in user.
        assertEquals("bob", stored().getString("user_id"));
    }

    @Test
    public void eachShorterFormSendsWhatItIsGiven() {
        signIn("bob", "pw1");
        // In the shorter forms, a trailing int is the wechat flag and a string before it is the
        // platform. Two strings are the param type and content.
        call(r -> core.setUserPush(1, 1, "t-a", 0, 0, 1, r));
        assertEquals(1, query().enable_wechat_push);
        call(r -> core.setUserPush(1, 1, "t-b", 0, 0, "apns", 0, r));
        assertEquals("apns", query().platform_flag);
        call(r -> core.setUserPush(1, 1, "t-c", 0, 0, "pt", "pc", 1, r));
        ResponseQueryUserPush.Body params = query();
        assertEquals("pc", params.param_content);
        assertEquals(1, params.enable_wechat_push);
        // This form has no wechat flag. Its fourth argument, 1, comes back as
        // disable_push_other_users.
        call(r -> core.setUserPush(0, 3, "t-d", 1, 0, "pt2", "pc2", r));
        ResponseQueryUserPush.Body older = query();
        assertEquals("pc2", older.param_content);
        assertEquals(1, older.disable_push_other_users);
        // The shortest form ends with the unread count, here 7.
        call(r -> core.setUserPush(1, 4, "t-e", 0, 7, r));
        ResponseQueryUserPush.Body shortest = query();
        assertEquals("t-e", shortest.client_token);
        assertEquals(7, shortest.unread_count);
    }

    @Test
    public void pushWithoutLoginReachesTheServerAndKeepsItForLaterRequests() {
        discover();
        // Without login, the stored entry holds the token but no user_id.
        Message set = call(r -> core.setUserPushWithNoLogin(1, "carol", "token-n", "fcm", 1, r));
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, set.what);
        assertEquals(200, ((ResponseCommon) set.obj).h.e);
        assertEquals("token-n", stored().getString("client_token"));
        assertFalse(stored().containsKey("user_id"));

        // The shorter form turns push off and replaces the token in the same single entry.
        Message off = call(r -> core.setUserPushWithNoLogin(0, "carol", "token-m", r));
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, off.what);
        assertEquals(0, stored().getIntValue("enable_push"));
        assertEquals("token-m", stored().getString("client_token"));
        // A request made after the no-login push still succeeds.
        Message later = call(r -> core.getServerList(r));
        assertEquals(200, ((ResponseGetServerList) later.obj).h.e);
    }

    @Test
    public void localLoginSetsPushForTheClientOrAnswers4() {
        ClientCore.isSuportLocalAlarmPush = true;
        core.setLocalList(true);
        discover();
        // Empty credentials with the local list give a local login. The push entry is then stored
        // under the custom flag "flag" rather than a user.
        call(r -> core.loginServerAtUserId("", "", "", r));
        call(r -> core.setUserPush(1, 1, "token-l", 0, 0, 0, r));
        assertEquals("token-l", query().client_token);
        assertEquals("flag", stored().getString("custom_flag"));
        assertFalse(stored().containsKey("user_id"));

        ClientCore.isSuportLocalAlarmPush = false;
        // With local push off, the call is refused with CLIENT_UNSUPPORT_LOCAL_PUSH and code 4,
        // and the stored entry keeps enable_push 1.
        Message refused = call(r -> core.setUserPush(0, 1, "token-x", 0, 0, 0, r));
        assertEquals(ClientCore.CLIENT_UNSUPPORT_LOCAL_PUSH, refused.what);
        assertEquals(4, ((ResponseCommon) refused.obj).h.e);
        assertEquals(1, stored().getIntValue("enable_push"));
    }
}
