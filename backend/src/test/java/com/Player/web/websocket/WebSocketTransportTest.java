/*
 * Repeats ClientCore requests with the static ClientCore.isWebSocket switched on, and checks that
 * replies and failures reach the caller just as they do over HTTP. startPort8888 opens port 8888
 * once per JVM. The @Before/@After pair sets the switch and clears WebRequest.ipAddress; both are
 * static and would otherwise carry over into other ServerTest subclasses in the same run.
 */
package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseQueryAlarm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With ClientCore.isWebSocket the requests of excute go over ws://host:8888/umeye_ws_api. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketTransportTest extends ServerTest {
    /**
     * The address WebRequest.ipAddress holds after signIn over the websocket.
     */
    static final String WS = "ws://127.0.0.1:8888/umeye_ws_api";
    /**
     * Static, so the later tests in the run skip a second startWebSocket on 8888.
     */
    private static boolean port8888;

    /** The server's older-client port (HTTP and websocket), started once for the process. */
    static void startPort8888() throws Exception {
        if (!port8888) {
            // server is already set here, since JUnit runs the @Before of ServerTest before the
            // one of this subclass.
            server.startWebSocket(8888);
            port8888 = true;
        }
    }

    @Before
    public void webSocketOn() throws Exception {
        startPort8888();
        ClientCore.isWebSocket = true;
    }

    @After
    public void webSocketOff() {
        ClientCore.isWebSocket = false;
        // Cleared so that no later test starts from the websocket address.
        WebRequest.ipAddress = "";
    }

    @Test
    public void loginNodeListAndAlarmsComeBackOverTheWebsocket() {
        signIn("wsuser", "secret1");
        assertEquals(WS, WebRequest.ipAddress);
        Replies replies = new Replies();
        core.addNodeInfo("Hall", "0", 2, 2, 0, "UMIDWS01", "", 0, "admin", "pw", 1, 0, 0, 0, 0, replies);
        assertEquals(200, ((ResponseCommon) replies.await().obj).h.e);
        // Seeds one motion alarm for this camera's UMID, which the alarm list below reports under
        // the camera's name, Hall.
        server.state().seedAlarm("UMIDWS01", 3, null, "motion", null);

        // Nothing is left for the HTTP path: the address is found again over the websocket.
        PostClient.bestServerUrl = "";
        WebRequest.ipAddress = "";
        core.getNodeList(0, 0, 0, replies);
        Message list = replies.await();
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, list.what);
        DevItemInfo node = ((ResponseDevList) list.obj).b.nodes.get(0);
        assertEquals("Hall", node.node_name);
        assertEquals("UMIDWS01", node.umid);

        core.queryAlarmList(replies);
        ResponseQueryAlarm alarms = (ResponseQueryAlarm) replies.await().obj;
        assertEquals(1, alarms.b.total);
        assertEquals("Hall", alarms.b.alarms.get(0).dev_name);
        assertEquals("motion", alarms.b.alarms.get(0).alarm_info);
    }

    @Test
    public void failuresComeBackAsOverHttp() {
        signIn("wsuser2", "secret2");
        // signIn left a non-empty session id, so the empty value checked at the end shows that the
        // client dropped it.
        assertNotEquals("", ClientCore.SESSION_ID);
        Replies replies = new Replies();

        // An ended session: 405 reaches the caller, and the client drops its session (checked
        // below, once the clean-up posted after the reply has run).
        server.state().expireSession(ClientCore.SESSION_ID);
        core.queryAlarmList(replies);
        assertEquals(405, ((ResponseCommon) replies.await().obj).h.e);

        // No websocket where the address points: the connection fails.
        WebRequest.ipAddress = "ws://127.0.0.1:1/umeye_ws_api";
        core.getNodeList(0, 0, 0, replies);
        Message failed = replies.await();
        assertEquals(WebRequest.SERVER_CONNECT_FAILED, failed.what);
        // Unlike a refused request, this failure comes with no reply object.
        assertNull(failed.obj);
        assertEquals("", ClientCore.SESSION_ID);
    }
}
