package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Message;

import com.Player.web.response.ResponseGetServerList;
import com.Player.web.response.ResponseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: server discovery against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest extends ServerTest {

    @Test
    public void discoveryFindsTheServerAndListsIt() {
        Replies replies = new Replies();
        core.authUstServerAtUserId("", "", replies);
        Message found = replies.await();
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, found.what);
        assertEquals(HOST, ((ResponseServer) found.obj).b.auth_ip);
        assertEquals("http://127.0.0.1:6201/umeye_api", PostClient.bestServerUrl);

        core.getServerList(replies);
        Message list = replies.await();
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, list.what);
        assertNotNull(((ResponseGetServerList) list.obj).b.srvs[0].auth_ip);
    }
}
