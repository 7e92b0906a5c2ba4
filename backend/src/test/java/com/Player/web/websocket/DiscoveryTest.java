/*
 * Tests how the client finds its server: discovery through the replacement server, the server
 * list, the per-user server cached with an hour, redirects through umh and gumh, and the
 * appointed-server mode that skips the lookup. Results are read from PostClient.bestServerUrl and
 * from core's current server. The After hook resets the static isAppointServer so that one test's
 * mode does not leak into the next.
 */
package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.Player.web.response.ResponseGetServerList;
import com.Player.web.response.ResponseLogin;
import com.Player.web.response.ResponseServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ReplacementServer;

/** Server discovery against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest extends ServerTest {

    @After
    public void noAppointedServer() {
        // isAppointServer is static on ClientCore, so leaving it true would carry over into later
        // tests in the same run.
        ClientCore.isAppointServer = false;
    }

    @Test
    public void discoveryFindsSavesAndListsTheServer() {
        Replies replies = new Replies();
        core.getCurrentBestServer(replies);
        Message found = replies.await();
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, found.what);
        assertEquals(HOST, ((ResponseServer) found.obj).b.auth_ip);
        // The best URL is built from the discovered host and http port 6201 with the /umeye_api
        // path, and both current-server entries point at that host.
        assertEquals("http://127.0.0.1:6201/umeye_api", PostClient.bestServerUrl);
        assertEquals(6201, core.getServer().b.http_port);
        assertEquals(HOST, core.getCurrentServer()[0]);
        assertEquals(HOST, core.getCurrentServer()[1]);

        core.getServerList(replies);
        Message list = replies.await();
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, list.what);
        assertEquals(HOST, ((ResponseGetServerList) list.obj).b.srvs[0].auth_ip);

        core.queryServerByUser("nobody-yet", replies);
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, replies.await().what);

        // Setting a best server changes only ust_ip; auth_ip keeps the discovered host.
        core.setCurrentBestServer("127.0.0.9", 9000);
        assertEquals("127.0.0.9", core.getServer().b.ust_ip);
        assertEquals(HOST, core.getServer().b.auth_ip);
    }

    @Test
    public void noHostIsRefusedBeforeAnyRequest() {
        // With an empty host, the next call answers SERVER_IS_NULL.
        core.setupHost("", ReplacementServer.DISCOVERY_PORT, CLIENT_ID, 1, CUSTOM_FLAG, "1.0", "2026", "");
        Replies replies = new Replies();
        core.authUstServerAtUserId("", "", replies);
        assertEquals(WebRequest.SERVER_IS_NULL, replies.await().what);
    }

    @Test
    public void aUsersServerCachedThisHourIsUsedAndAStaleOneDropped() throws Exception {
        // Signing in as dave stores his server under userInfo-dave; a second server is started on
        // a port chosen at start so the test can tell which server the client used.
        signIn("dave", "pw");
        ReplacementServer other = new ReplacementServer();
        int otherPort = other.start(0);
        try {
            ResponseServer cached = SharedPrefsUtil.getLoginInfo(core.getContext(), "userInfo-dave");
            // Pointing the cached entry at the other server, which answers 404 for dave, shows
            // that login used the cache rather than rediscovering.
            cached.b.http_port = otherPort;
            SharedPrefsUtil.setLoginInfo(core.getContext(), "userInfo-dave", cached);
            Replies replies = new Replies();
            core.loginServerAtUserId("", "dave", "pw", replies);
            assertEquals(404, ((ResponseLogin) replies.await().obj).h.e);
            assertEquals("http://127.0.0.1:" + otherPort + "/umeye_api", PostClient.bestServerUrl);

            // Moving the stored hour on by one, with 23 wrapping to 0, makes the entry stale.
            // Login then goes through discovery, gets 200 and rewrites the cache with port 6201.
            cached.hour = (cached.hour + 1) % 24;
            SharedPrefsUtil.setLoginInfo(core.getContext(), "userInfo-dave", cached);
            discover();
            core.loginServerAtUserId("", "dave", "pw", replies);
            assertEquals(200, ((ResponseLogin) replies.await().obj).h.e);
            assertEquals(6201, SharedPrefsUtil.getLoginInfo(core.getContext(), "userInfo-dave").b.http_port);
        } finally {
            other.stop();
        }
    }

    @Test
    public void gumhTakesPrecedenceOverUmhOverAuthIp() {
        Replies replies = new Replies();
        server.state().redirectDiscovery("umh", "127.0.0.2", 7002);
        core.authUstServerAtUserId("", "", replies);
        replies.await();
        assertEquals("http://127.0.0.2:7002/umeye_api", PostClient.bestServerUrl);

        // Adding a gumh redirect wins over the umh one still in place.
        server.state().redirectDiscovery("gumh", "127.0.0.3", 7003);
        core.authUstServerAtUserId("", "", replies);
        replies.await();
        assertEquals("http://127.0.0.3:7003/umeye_api", PostClient.bestServerUrl);
    }

    @Test
    public void appointedServerSkipsTheLookup() {
        // In appointed mode the reply succeeds with a null body and bestServerUrl stays empty,
        // while the current server is still HOST.
        ClientCore.isAppointServer = true;
        Replies replies = new Replies();
        core.getCurrentBestServer(replies);
        Message started = replies.await();
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, started.what);
        assertNull(((ResponseServer) started.obj).b);
        assertEquals(HOST, core.getCurrentServer()[0]);
        assertEquals("", PostClient.bestServerUrl);

        // Registration goes straight to the appointed host.
        core.registeredUser("carol", "pw", "c@mail.example", "Carol", "", "", replies);
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, replies.await().what);
        // The server holds carol, which shows the registration reached it without any lookup.
        assertEquals("carol", server.state().user("carol").getString("user_id"));
    }
}
