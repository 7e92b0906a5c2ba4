/*
 * Covers the device tree the server keeps for a signed-in alice: adding devices through each
 * addNodeInfo overload, listing roots and children, modifying, reordering, deleting, state and
 * share queries, and the cached list. All calls reply through one Replies queue. The helpers
 * added, ok and nodes each check success before unpacking the payload. A device added with a
 * channel count appears in the root list followed by one child per channel, named after the parent
 * plus a number, and most expected name lists depend on that.
 */
package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseAddNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevShareInfo;
import com.Player.web.response.ResponseDevState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The device list kept by the server, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends ServerTest {
    private final Replies replies = new Replies();

    /**
     * Returns the node id the server assigned, after checking both the transport result and the
     * 200 code in the reply header.
     */
    private String added(Message m) {
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, m.what);
        ResponseAddNode reply = (ResponseAddNode) m.obj;
        assertEquals(200, reply.h.e);
        return reply.b.node_id;
    }

    /**
     * For calls whose reply carries only a header; fails unless the header code is 200.
     */
    private void ok(Message m) {
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, m.what);
        assertEquals(200, ((ResponseCommon) m.obj).h.e);
    }

    private List<DevItemInfo> nodes(Message m) {
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, m.what);
        return ((ResponseDevList) m.obj).b.nodes;
    }

    private List<String> names(List<DevItemInfo> nodes) {
        List<String> out = new ArrayList<>();
        for (DevItemInfo n : nodes) out.add(n.node_name);
        return out;
    }

    /**
     * Adds a root-level device with the given channel count and returns its node id. With 3
     * channels, for example, the root list shows Hall, Hall 1, Hall 2, Hall 3.
     */
    private String dvr(String name, String umid, int channels) {
        core.addNodeInfo(name, "0", 1, 2, 1001, umid, "", 0, "admin", "pw", channels, 0, 0, 0, 0, replies);
        return added(replies.await());
    }

    @Test
    public void addedDevicesAreListedInEveryForm() {
        signIn("alice", "pw1");
        // The umid contains spaces and a tab, and it is stored as ABCD12, as asserted further
        // down.
        String hall = dvr("Hall", " AB CD\t12 ", 3);
        core.addNodeInfo("Door", "0", 2, 2, 1001, "CAM1", "", 0, "admin", "pw", 1, 0, 0, 0, 0, "cp", replies);
        added(replies.await());
        // The channel names give Gate for the first channel; the empty second name falls back to
        // the numbered default, Yard 2.
        core.addNodeInfoEx("Yard", "0", 1, 2, 1001, "NVR1", "", 0, "admin", "pw", 2, 0, 0, 1,
                Arrays.asList("Gate", ""), 0, 0, replies);
        added(replies.await());
        DevItemInfo item = new DevItemInfo();
        item.node_name = "Shed";
        item.parent_node_id = "0";
        item.node_type = 2;
        item.conn_mode = 2;
        item.umid = "CAM2";
        core.addNodeInfoEx(item, "cp2", replies);
        added(replies.await());
        // This overload takes the parent id as the int 0 instead of the string "0".
        core.addNodeInfo("Attic", 0, 2, 2, 1001, "CAM3", "", 0, "admin", "pw", 1, 0, 0, replies);
        added(replies.await());

        core.getNodeList("0", 0, 0, replies);
        Message all = replies.await();
        assertTrue(((ResponseDevList) all.obj).isRootDir);
        // Ten entries in the order added: Hall with three channels, Door, Yard with two channels
        // (one of them named Gate), Shed and Attic.
        assertEquals(Arrays.asList("Hall", "Hall 1", "Hall 2", "Hall 3", "Door", "Yard", "Gate", "Yard 2",
                "Shed", "Attic"), names(nodes(all)));
        DevItemInfo hallNode = nodes(all).get(0);
        assertEquals("ABCD12", hallNode.umid);
        assertEquals(3, hallNode.dev_ch_num);
        assertEquals("cp", nodes(all).get(4).custom_param);

        core.getNodeList(hall, 0, 0, replies);
        List<DevItemInfo> channels = nodes(replies.await());
        assertEquals(3, channels.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(hall, channels.get(i).parent_node_id);
            assertEquals(i, channels.get(i).dev_ch_no);
        }
        // With arguments 2 and 4 the reply holds the fifth to eighth root entries, Door through
        // Yard 2, which is the second page of four.
        core.getNodeList(0, 2, 4, replies);
        assertEquals(Arrays.asList("Door", "Yard", "Gate", "Yard 2"), names(nodes(replies.await())));

        // A 34-character umid comes back as UMID_INVALID, and the store still holds only the ten
        // earlier nodes.
        core.addNodeInfo("Long", "0", 2, 2, 1001, "0123456789012345678901234567890123", "", 0, "a", "p", 1, 0, 0, 0, 0,
                replies);
        assertEquals(WebRequest.UMID_INVALID, replies.await().what);
        assertEquals(10, server.state().snapshot().getJSONArray("nodes").size());
    }

    @Test
    public void modifyChannelCountAndOrderChangeTheTree() {
        signIn("alice", "pw1");
        String hall = dvr("Hall", "DVR1", 2);
        dvr("Yard", "DVR2", 1);

        // Renames Hall to Lobby and changes its umid and password; the assertions below show that
        // its channels also carry the new umid and password.
        core.modifyNodeInfo(hall, "Lobby", 1, 0, 1001, "DVR9", "", 0, "admin", "new", 0, 0, "cp", 1, replies);
        ok(replies.await());
        core.modifyDevNum(hall, "", 3, replies);
        ok(replies.await());
        // Order 5 puts Lobby after Yard, which keeps order 0.
        core.modifyDevNodeOrder(hall, 5, replies);
        ok(replies.await());
        core.getNodeList("0", 0, 0, replies);
        List<DevItemInfo> nodes = nodes(replies.await());
        assertEquals(Arrays.asList("Yard", "Yard 1", "Lobby", "Lobby 1", "Lobby 2", "Lobby 3"), names(nodes));
        assertEquals(5, nodes.get(2).node_order);
        assertEquals(0, nodes.get(0).node_order);
        assertEquals("DVR9", nodes.get(4).umid);
        assertEquals("new", nodes.get(4).dev_passaword);

        // Shrinking Hall to one channel leaves only Lobby 1 beneath it.
        core.modifyDevNum(hall, "", 1, replies);
        ok(replies.await());
        // Index 3 of the earlier listing is the child Lobby 1, which is still present; changing
        // the channel count of a child is refused with 400.
        core.modifyDevNum(nodes.get(3).node_id, "", 2, replies);
        assertEquals(400, ((ResponseCommon) replies.await().obj).h.e);
        core.getNodeList(hall, 0, 0, replies);
        assertEquals(Collections.singletonList("Lobby 1"), names(nodes(replies.await())));
    }

    @Test
    public void deletingAParentRemovesItsChannelsAndTheirAlarmSettings() {
        signIn("alice", "pw1");
        String hall = dvr("Hall", "DVR1", 2);
        String door = dvr("Door", "DVR2", 0);
        String shed = dvr("Shed", "DVR3", 0);
        String yard = dvr("Yard", "DVR4", 0);
        core.getNodeList(hall, 0, 0, replies);
        List<DevItemInfo> channels = nodes(replies.await());
        // Saves alarm settings for both channels of Hall, giving two stored entries that deleting
        // Hall must remove.
        core.alarmSettings(1, "token", new int[]{1}, replies, channels.get(0).dev_id, channels.get(1).dev_id);
        ok(replies.await());
        assertEquals(2, server.state().snapshot().getJSONArray("alarm_settings").size());

        core.deleteNodeInfo(hall, 1, 0, replies);
        ok(replies.await());
        assertTrue(server.state().snapshot().getJSONArray("alarm_settings").isEmpty());
        core.deleteNodeInfos(new String[]{door, shed}, 1, 0, replies);
        ok(replies.await());
        // Deleting an id the store does not hold answers 404 and leaves Yard in place.
        core.deleteNodeInfoEx("999", 1, 0, 1, "", "", replies);
        assertEquals(404, ((ResponseCommon) replies.await().obj).h.e);
        core.getNodeList("0", 0, 0, replies);
        assertEquals(Collections.singletonList("Yard"), names(nodes(replies.await())));
        core.deleteNodeInfoExs(new String[]{yard}, 1, 0, 1, "", "", replies);
        ok(replies.await());
        assertTrue(server.state().snapshot().getJSONArray("nodes").isEmpty());
    }

    @Test
    public void deviceStateAndShareInfo() {
        signIn("alice", "pw1");
        core.addNodeInfo("Cam", "0", 2, 2, 1001, "ABCDEF0123456789", "", 0, "admin", "pw", 1, 0, 0, 0, 0, replies);
        String cam = added(replies.await());
        core.getNodeList("0", 0, 0, replies);
        String devId = nodes(replies.await()).get(0).dev_id;

        // The known dev id reports state 1 and the unknown one state 0, listed in request order.
        core.getDevState(Arrays.asList(devId, "UNKNOWN1"), replies);
        List<ResponseDevState.DevState> states = ((ResponseDevState) replies.await().obj).b.devs;
        assertEquals(1, states.get(0).state);
        assertEquals(0, states.get(1).state);
        // This overload, with a leading 1, looks the camera up by umid and also returns arm_state.
        core.getDevState(1, Collections.singletonList("ABCDEF0123456789"), replies);
        ResponseDevState.DevState armed = ((ResponseDevState) replies.await().obj).b.devs.get(0);
        assertEquals(1, armed.state);
        assertEquals(1, armed.arm_state);

        // bob is registered so the device can be shared with him; both replies are taken from the
        // queue without being checked.
        core.registeredUser("bob", "pw2", "bob@mail.example", "bob", "", "", replies);
        replies.await();
        core.addShareDevice(replies, 1, 1, Collections.singletonList(cam), "bob", Arrays.asList(1, 2));
        replies.await();
        core.getDevShareInfo(devId, replies);
        ResponseDevShareInfo info = (ResponseDevShareInfo) replies.await().obj;
        assertEquals("alice", info.b.owner);
        assertEquals("bob", info.b.shares.get(0).user_id);
        assertEquals(Arrays.asList(1, 2), info.b.shares.get(0).dev_rights);
        // In this setup setPlayHistory returns false for the camera's node id.
        assertFalse(core.setPlayHistory(cam));
    }

    @Test
    public void cachedListComesFirstAndOnlyWholeListsAreCached() {
        signIn("alice", "pw1");
        // With isDevListCache on, a whole-list request yields two replies: the cached list first,
        // then the server's list.
        core.isDevListCache = true;
        dvr("Hall", "DVR1", 1);
        core.getNodeList("0", 0, 0, replies);
        // Nothing is cached yet, so the first reply is empty. The second is the live list, which
        // later shows up as the cache.
        assertTrue(nodes(replies.await()).isEmpty());
        assertFalse(((ResponseDevList) replies.await().obj).isDevListCache);
        dvr("Yard", "DVR2", 0);
        core.getNodeList("0", 1, 1, replies);
        // Waits until two more messages have arrived for the paged request; its partial list must
        // not replace the cache.
        replies.await(replies.messages.size() + 2);

        core.getNodeList("0", 0, 0, replies);
        Message cached = replies.await();
        assertTrue(((ResponseDevList) cached.obj).isDevListCache);
        assertTrue(((ResponseDevList) cached.obj).isRootDir);
        // The cache still holds the list from before Yard was added, which shows the paged request
        // did not overwrite it.
        assertEquals(Arrays.asList("Hall", "Hall 1"), names(nodes(cached)));
        Message fresh = replies.await();
        assertFalse(((ResponseDevList) fresh.obj).isDevListCache);
        assertEquals(Arrays.asList("Hall", "Hall 1", "Yard"), names(nodes(fresh)));
    }
}
