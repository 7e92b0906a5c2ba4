/*
 * Robolectric tests that drive ClientCore through account flows and check both the reply messages
 * and the server's stored state. Each call hands core a Replies handler, and await blocks until
 * the reply Message arrives. The reply's what tells success from a local failure, and obj carries
 * the parsed response whose h.e is the server's status code. Session clean-up after logout or a
 * refused session is posted to the main looper. Robolectric does not run it by itself, so tests
 * idle that looper through until before checking ClientCore.SESSION_ID or the saved UserInfo.
 * ClientCore.SESSION_ID is static, so each assertion on it reads process-wide state.
 */
package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseGetPublicAccountInfo;
import com.Player.web.response.ResponseLogin;
import com.Player.web.response.ResponseLoginThirdParty;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseRefreshSession;
import com.Player.web.response.ResponseResetPwd;
import com.Player.web.response.ResponseServer;
import com.Player.web.response.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Registration, login and session, passwords and user info against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {
    /**
     * One handler serves every call of a test, so each await must be matched to exactly one
     * earlier request, or a later await could take a stale reply.
     */
    private final Replies replies = new Replies();

    /**
     * Checking what before the cast turns a local failure into an assertion message instead of a
     * ClassCastException. The return value is the server's status, for example 200, 401 or 409.
     */
    private static int status(Message reply) {
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, reply.what);
        return ((ResponseCommon) reply.obj).h.e;
    }

    /** Runs what the SDK posts to the main looper after a reply (the session clean-up) until done holds. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // The loop is bounded at 100 rounds of 20 ms, about two seconds. A condition that never
        // becomes true fails the test at the final assert instead of hanging.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void registrationWithCodesFromTheOutbox() {
        // Tests that do not sign in run discovery first; only the local-login test skips it.
        discover();
        core.sendSMS(1, "13800000000", "86", replies);
        assertEquals(200, status(replies.await()));
        // A wrong verification code must be refused with 401 before the right one is tried.
        core.registeredPhone("86", "13800000000", "pw1", "", "Ann", "", "wrong", replies);
        assertEquals(401, status(replies.await()));
        // lastCode reads the code the server sent, keyed by the country code joined to the phone
        // number. This is the same key under which the user is stored.
        core.registeredPhone("86", "13800000000", "pw1", "", "Ann", "", server.state().lastCode("8613800000000"), replies);
        assertEquals(200, status(replies.await()));
        assertEquals("13800000000", server.state().user("8613800000000").getString("user_phone"));

        core.sendEmailCode("ann@mail.example", 1, 1, replies);
        assertEquals(200, status(replies.await()));
        core.registeredEmail("ann@mail.example", "pw2", "Ann", "", "", server.state().lastCode("ann@mail.example"), replies);
        assertEquals(200, status(replies.await()));
        assertEquals("pw2", server.state().user("ann@mail.example").getString("user_passwd"));

        // The returned auth_ip must equal HOST, so the server names itself as the address of the
        // account just registered.
        core.verifyRegist("ann@mail.example", replies);
        assertEquals(HOST, ((ResponseServer) replies.await().obj).b.auth_ip);
    }

    @Test
    public void secondRegistrationOfOneNameIsRefused() {
        discover();
        // The longer form carries extra values; the last one is stored as client_lang, which the
        // check below reads back as 2.
        core.registeredUser("bob", "pw", "bob@mail.example", "Bob", "", "", 0, 2, replies);
        assertEquals(200, status(replies.await()));
        // The duplicate gets 409, and the checks below show the first record's password and
        // language were left unchanged.
        core.registeredUser("bob", "other", "", "Bobby", "", "", replies);
        assertEquals(409, status(replies.await()));
        assertEquals("pw", server.state().user("bob").getString("user_passwd"));
        assertEquals(2, server.state().user("bob").getIntValue("client_lang"));

        // An empty user name gives a reply whose what is 0, not a server status. The store still
        // holds only the first user, so nothing was registered.
        core.registeredUser("", "pw", "", "", "", "", replies);
        assertEquals(0, replies.await().what);
        assertEquals(1, server.state().snapshot().getJSONArray("users").size());
    }

    @Test
    public void accountLoginSavesTheSessionAndLogoutEndsIt() throws Exception {
        discover();
        core.registeredUser("carol", "pw", "", "Carol", "", "", replies);
        assertEquals(200, status(replies.await()));
        core.loginServerAtUserId("", "carol", "pw", replies);
        ResponseLogin login = (ResponseLogin) replies.await().obj;
        assertEquals(200, login.h.e);
        // The session id from the reply header becomes the static ClientCore.SESSION_ID shared by
        // later requests.
        assertEquals(login.h.s, ClientCore.SESSION_ID);
        assertTrue(core.IsLogin());
        assertTrue(core.IsLoginEx());
        UserInfo saved = core.getUserInfo();
        assertEquals("carol", saved.getFullName());
        assertEquals(login.h.s, saved.getSessionId());
        assertTrue(saved.isAuto());
        assertFalse(saved.isLocalMode());

        // A live session can be refreshed, and the reply carries an expiry time.
        core.refreshSession(replies);
        assertNotNull(((ResponseRefreshSession) replies.await().obj).b.expire_time);

        core.logoutServer(1, replies);
        assertEquals(200, status(replies.await()));
        // The session is cleared on the main looper after the logout reply, so the checks below
        // are only valid once until has seen it empty.
        until(() -> ClientCore.SESSION_ID.isEmpty());
        assertFalse(core.IsLogin());
        assertFalse(core.IsLoginEx());
        assertEquals("", core.getUserInfo().getSessionId());
        // The server's session list must be empty too, so logout ends the session on both sides.
        assertTrue(server.state().snapshot().getJSONArray("sessions").isEmpty());
    }

    @Test
    public void wrongPasswordIsRefusedAndEndsTheClientSession() {
        signIn("dave", "pw");
        assertFalse(ClientCore.SESSION_ID.isEmpty());
        // A failed login clears a session that was valid before it, so the client is left signed
        // out even though the server kept the old session.
        core.loginServerAtUserId("", "dave", "wrong", replies);
        assertEquals(401, status(replies.await()));
        assertEquals("", ClientCore.SESSION_ID);
        assertFalse(core.IsLoginEx());
    }

    @Test
    public void deletedAccountGets405AndTheListenerIsCalled() throws Exception {
        signIn("erin", "pw");
        int[] heard = {0};
        // The listener receives the status code that ended the session; the array lets the lambda
        // write it.
        core.setIotTokenInvalidListener(code -> heard[0] = code);
        core.logoutUserAccount(replies);
        assertEquals(200, status(replies.await()));
        assertNull(server.state().user("erin"));

        // The refresh reuses the session of the deleted account and gets 405. The listener call
        // and the clean-up happen later on the main looper, hence until.
        core.refreshSession(replies);
        assertEquals(405, status(replies.await()));
        until(() -> heard[0] == 405);
        assertEquals("", ClientCore.SESSION_ID);
        assertFalse(core.IsLogin());
        assertEquals("", core.getUserInfo().getSessionId());
        // After a 405 the saved user is no longer marked for automatic login.
        assertFalse(core.getUserInfo().isAuto());
    }

    @Test
    public void thirdPartyLoginRepliesOnceAndTheOlderFormLogsIn() {
        discover();
        core.loginServerAtUserIdByThirdParty("open-1", "Gus", 2, "gus", replies);
        // The numbered awaits rise by one per request in this test, tying each reply to one call.
        ResponseLoginThirdParty login = (ResponseLoginThirdParty) replies.await(1).obj;
        assertEquals(200, login.h.e);
        core.refreshSession(replies);
        // A refresh right after the third-party login must succeed, so the session from it is
        // live.
        assertTrue(replies.await(2).obj instanceof ResponseRefreshSession);
        UserInfo saved = core.getUserInfo();
        // The saved user name is the user_id the server assigned, not the name passed in, and the
        // open id is kept for later logins.
        assertEquals(login.b.user_id, saved.getUserName());
        assertEquals("open-1", saved.getOpen_id());
        assertEquals(login.h.s, saved.getSessionId());

        core.registeredUser("gus", "pw", "", "Gus", "", "", replies);
        assertEquals(200, status(replies.await(3)));
        // Passing an application context picks the older login form, whose reply is a plain
        // ResponseCommon; its header session id still becomes ClientCore.SESSION_ID.
        core.loginServerAtUserId(RuntimeEnvironment.getApplication(), "gus", "pw", replies);
        ResponseCommon older = (ResponseCommon) replies.await(4).obj;
        assertEquals(200, older.h.e);
        assertEquals(older.h.s, ClientCore.SESSION_ID);
    }

    @Test
    public void thirdPartyLoginWhenTheServerNamesNoRelay() {
        discover();
        // Discovery now answers with an empty host and port 0 for the "ust" entry. Third-party
        // login must still succeed and save its session.
        server.state().redirectDiscovery("ust", "", 0);
        core.loginServerAtUserIdByThirdParty("open-2", "Ivy", 2, "ivy", replies);
        ResponseLoginThirdParty login = (ResponseLoginThirdParty) replies.await().obj;
        assertEquals(200, login.h.e);
        assertEquals(login.h.s, core.getUserInfo().getSessionId());
    }

    @Test
    public void aSessionEndingWhileAnotherRequestRunsLeavesThatRequestAClient() throws Exception {
        // The session is ended on the server only, so the client still holds it when the refresh
        // below is sent.
        signIn("jay", "pw");
        server.state().expireSession(ClientCore.SESSION_ID);
        AtomicInteger queued = new AtomicInteger();
        // Counting in sendMessageAtTime catches both the reply and any posted Runnable, since
        // Handler routes both through this method.
        Replies ended = new Replies() {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                queued.incrementAndGet();
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        };
        core.refreshSession(ended);
        for (int i = 0; i < 200 && queued.get() < 2; i++) Thread.sleep(20);
        assertEquals(2, queued.get()); // the 405 and its clean-up wait on the main looper
        synchronized (server.state()) { // the server waits, so the next request is still running
            // Idling here runs the queued clean-up while this request is blocked inside the
            // server. The clean-up and the request's client lookup then overlap in the way the
            // test means to cover.
            core.sendSMS(1, "13800000001", "86", replies);
            shadowOf(Looper.getMainLooper()).idle();
        }
        replies.await(1); // it answers, whether the clean-up came before or after its lookup
        // Once the overlap is over, a fresh request gets a 200, so the clean-up left a working
        // client behind.
        core.sendSMS(1, "13800000001", "86", replies);
        assertEquals(200, status(replies.await()));

        synchronized (server.state()) {
            // RelaseClient runs while this request is still held by the server. The await below
            // only requires that some reply still arrives.
            core.sendSMS(1, "13800000001", "86", replies);
            core.RelaseClient();
        }
        replies.await();
    }

    @Test
    public void localLoginSavesALocalUserWithoutTheServer() throws Exception {
        // Local mode lets the login below succeed with empty credentials and without discovery, so
        // no request reaches the server.
        core.setLocalList(true);
        core.loginServerAtUserId("", "", "", replies);
        ResponseCommon login = (ResponseCommon) replies.await().obj;
        assertEquals(200, login.h.e);
        // isLocalLogin marks the reply as made on the client, and the saved user has local mode
        // set but no session id.
        assertTrue(login.isLocalLogin);
        UserInfo saved = core.getUserInfo();
        assertTrue(saved.isLocalMode());
        assertTrue(saved.isAuto());
        assertEquals("", saved.getSessionId());
        assertTrue(core.IsLogin());
        assertTrue(core.IsLoginEx());
        assertTrue(server.state().snapshot().getJSONArray("sessions").isEmpty());

        core.logoutServer(0, replies);
        assertEquals(200, status(replies.await()));
        // The local logout is also finished on the main looper. Afterwards the local-list flag is
        // off again, so the next test starts in server mode.
        until(() -> !core.IsLoginEx());
        assertFalse(core.isLocalList());
    }

    @Test
    public void passwordChangeAfterCodeLoginAndResetByCode() {
        discover();
        core.registeredUser("hal", "pw1", "hal@mail.example", "Hal", "", "", replies);
        assertEquals(200, status(replies.await()));
        core.sendEmailCode("hal@mail.example", 1, 2, replies);
        assertEquals(200, status(replies.await()));
        // The emailed code works as a login credential, so the password changes below run with
        // that session.
        core.loginServerAtCode("", "hal@mail.example", server.state().lastCode("hal@mail.example"), 1, replies);
        assertEquals(200, status(replies.await()));

        // The two-argument form changes the password of the signed-in user using the current one.
        core.modifyUserPassword("pw1", "pw2", replies);
        assertEquals(200, status(replies.await()));
        // The form naming the user refuses a wrong old password with 401 and leaves the password
        // unchanged.
        core.modifyUserPassword("hal", "wrong", "pw3", replies);
        assertEquals(401, status(replies.await()));

        // The reset reply names the email the code was sent to, which is the one given at
        // registration.
        core.resetUserPassword("hal", 1, replies);
        assertEquals("hal@mail.example", ((ResponseResetPwd) replies.await().obj).b.user_email);
        // With an empty old password the emailed code authorises the change, and the stored
        // password becomes the new one.
        core.modifyUserPassword("hal", "", server.state().lastCode("hal@mail.example"), "pw4", 1, replies);
        assertEquals(200, status(replies.await()));
        assertEquals("pw4", server.state().user("hal").getString("user_passwd"));
    }

    @Test
    public void editedUserInfoIsQueriedBack() {
        signIn("ivy", "pw");
        // Values are positional. The query below checks the email, sex and address, which are the
        // first, sixth and seventh of them.
        core.editUserInfo(replies, "ivy@new.example", "Ivy", "555", "", "0123", "2", "Main St", "2000-01-01", "10");
        assertEquals(200, status(replies.await()));
        core.queryUserInfo("ivy", replies);
        ResponseQueryUserInfo info = (ResponseQueryUserInfo) replies.await().obj;
        assertEquals(200, info.h.e);
        assertEquals("ivy@new.example", info.b.user_email);
        assertEquals("Main St", info.b.address);
        assertEquals("2", info.b.sex);

        // The short form updates the name alone; the server record shows the change.
        core.editUserInfo(replies, "ivy@new.example", "Ivy B", "555", "");
        assertEquals(200, status(replies.await()));
        assertEquals("Ivy B", server.state().user("ivy").getString("user_name"));

        // The older form looks up another user, who has no cached server, on the server in use.
        core.registeredUser("jack", "pw", "jack@mail.example", "Jack", "", "", replies);
        replies.await();
        core.queryUserInfo(core.getContext(), "jack", replies);
        assertEquals("jack@mail.example", ((ResponseQueryUserInfo) replies.await().obj).b.user_email);

        // Public account info needs only the session, and its reply must carry a name.
        core.getPublicAccountInfo(replies);
        assertNotNull(((ResponseGetPublicAccountInfo) replies.await().obj).b.name);
    }
}
