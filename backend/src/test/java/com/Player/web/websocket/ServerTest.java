package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;

import org.junit.Before;

import stubserver.ReplacementServer;

/**
 * Base of the tests that run a job against the replacement server: the server runs in-process on
 * 127.0.0.1 at the discovery port, its state is reset for every test, the network check of the
 * SDK is pointed at this machine and the SDK is set up on 127.0.0.1.
 */
public abstract class ServerTest extends SdkTest {
    public static final String HOST = "127.0.0.1";
    public static final String CLIENT_ID = "client-1";
    public static final String CUSTOM_FLAG = "flag";
    /**
     * Static, so it is kept across tests and test classes; the null check below starts it only
     * once, and between tests only its state is reset.
     */
    protected static ReplacementServer server;
    protected ClientCore core;

    @Before
    public void startServerAndSetUpSdk() throws Exception {
        if (server == null) {
            server = new ReplacementServer();
            server.start(ReplacementServer.DISCOVERY_PORT);
        }
        // Reset for every test, so nothing stored by an earlier test is seen by the next one.
        server.state().reset();
        // Overwritten before every test, so a test that changes these fields (UtilitiesTest sets
        // unusable values) does not affect the tests after it.
        NetTool.APPLE = "localhost";
        NetTool.GOOGLE_IP = HOST;
        NetTool.GOOGLE_PORT = ReplacementServer.DISCOVERY_PORT;
        core = ClientCore.getInstance();
        core.setupHost(HOST, ReplacementServer.DISCOVERY_PORT, CLIENT_ID, 1, CUSTOM_FLAG, "1.0", "2026", "");
    }

    /** Finds the server and starts the P2P client on the relay it names, as an app does first. */
    protected void discover() {
        Replies replies = new Replies();
        core.authUstServer("", replies);
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, replies.await().what);
    }

    /** Discovery, then registration and login of a new account. */
    protected void signIn(String user, String password) {
        discover();
        Replies replies = new Replies();
        core.registeredUser(user, password, user + "@mail.example", user, "", "", replies);
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, replies.await().what);
        core.loginServerAtUserId("", user, password, replies);
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, replies.await().what);
    }
}
