/*
 * Tests the self-check. Each pass registers a user, logs in and lists nodes, reporting progress as
 * message codes. registAll runs one pass and returns its CheckInfo. registAlls repeats failed
 * passes, returns only the failed ones, and ends with code 9, which carries that list.
 */
package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The server self-check (register, log in and list nodes on every address of the host). */
@RunWith(RobolectricTestRunner.class)
public class SelfCheckTest extends ServerTest {

    /**
     * Waits for count messages, then returns every code received, in arrival order.
     */
    private static List<Integer> whats(Replies replies, int count) {
        replies.await(count);
        List<Integer> out = new ArrayList<>();
        for (Message m : replies.messages) out.add(m.what);
        return out;
    }

    @Test
    public void selfCheckRegistersLogsInAndListsNodes() {
        Replies replies = new Replies();
        CheckInfo info = core.registAll(replies);
        // One clean pass sends codes 1, 2, 4, 5 and 6, then 3 last.
        assertEquals(List.of(1, 2, 4, 5, 6, 3), whats(replies, 6));
        assertEquals(1, info.checkNum);
        assertEquals(0, info.registError + info.loginError + info.getNodeListError);
        HashMap<String, Object> pass = info.returnObj.get(0);
        assertEquals(HOST, pass.get("server"));
        String user = (String) pass.get("userName");
        assertNotNull(server.state().user(user));
        // The session from this pass's login reply has become the global SESSION_ID.
        assertEquals(ClientCore.SESSION_ID, ((ResponseCommon) pass.get("loginObj")).h.s);
        assertEquals(200, ((ResponseDevList) pass.get("getNodeListObj")).h.e);
        assertTrue(((ResponseDevList) pass.get("getNodeListObj")).b.nodes.isEmpty());

        // One clean pass is enough: no failed pass to report.
        Replies all = new Replies();
        // With no failures, both the returned list and the list carried by the final code 9 are
        // empty.
        assertTrue(core.registAlls(all).isEmpty());
        assertEquals(List.of(1, 2, 4, 5, 6, 3, 9), whats(all, 7));
        assertTrue(((List<?>) all.messages.get(6).obj).isEmpty());
    }

    @Test
    public void failedPassesAreRepeatedAndReported() {
        // Nothing listens on port 1: every registration gets no reply.
        core.setupHost(HOST, 1, CLIENT_ID, 1, CUSTOM_FLAG, "1.0", "2026", "");
        Replies replies = new Replies();
        List<CheckInfo> failed = core.registAlls(replies);
        // All three passes fail at registration: codes 1, 2 and 3 each time, registError 1, and no
        // login codes, so loginError stays 0.
        assertEquals(3, failed.size());
        for (CheckInfo pass : failed) {
            assertEquals(1, pass.registError);
            assertEquals(0, pass.loginError);
        }
        assertEquals(List.of(1, 2, 3, 1, 2, 3, 1, 2, 3, 9), whats(replies, 10));
        // The final message carries the same list that was returned.
        assertEquals(failed, replies.messages.get(9).obj);
    }
}
