/*
 * Exercises the device list that ClientCore keeps on the phone in local mode, where nodes are
 * added, renamed, resized, reordered, deleted and listed. Each call answers through one shared
 * Replies handler, which the test awaits before making the next call. Listing the root "0" returns
 * a flat list in which each parent is followed by its channel children. Other tests check three
 * things: deleting a parent with local alarm push on clears the server's alarm settings, the
 * stored list hides names and UMIDs and survives a dropped process, and GetDevList walks the
 * engine's older node tree.
 */
package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseAddNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The device list kept on the phone (local mode), and the engine's older list. */
@RunWith(RobolectricTestRunner.class)
public class LocalDeviceListTest extends ServerTest {
    /**
     * One handler serves every call here. Each await waits for one message beyond those already
     * received, so calls must be awaited in the order they were made.
     */
    private final Replies replies = new Replies();

    @After
    public void dropLocalPush() {
        // The flag is static on ClientCore, so it is switched off after every test to keep it out
        // of the next one.
        ClientCore.isSuportLocalAlarmPush = false;
    }

    /**
     * Asserts that the add succeeded and returns the new node id from the reply body, which later
     * calls use as a parent or as a target.
     */
    private String added(Message m) {
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, m.what);
        return ((ResponseAddNode) m.obj).b.node_id;
    }

    private void ok(Message m) {
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, m.what);
        assertEquals(200, ((ResponseCommon) m.obj).h.e);
    }

    /**
     * Lists the root "0". The assert checks that the reply marks itself as the root listing.
     */
    private List<DevItemInfo> list() {
        core.getNodeList("0", 0, 0, replies);
        Message m = replies.await();
        assertTrue(((ResponseDevList) m.obj).isRootDir);
        return ((ResponseDevList) m.obj).b.nodes;
    }

    private List<String> names(List<DevItemInfo> nodes) {
        List<String> out = new ArrayList<>();
        for (DevItemInfo n : nodes) out.add(n.node_name);
        return out;
    }

    @Test
    public void localListWorksWithoutTheServer() {
        core.setLocalList(true);
        // The UMID with spaces and a tab is stored as "ABCD12", so whitespace is removed. A
        // channel count of 2 yields the children "Hall 1" and "Hall 2" right after the parent.
        core.addNodeInfo("Hall", "0", 1, 2, 1001, " AB CD\t12 ", "", 0, "admin", "pw", 2, 0, 0, 0, 0, replies);
        String hall = added(replies.await());
        // This form takes channel names. "Gate" keeps its name, while the empty entry falls back
        // to the numbered name "Yard 2". The trailing "cp" lands in custom_param of the named
        // channel.
        core.addNodeInfoEx("Yard", "0", 1, 2, 1001, "NVR1", "", 0, "admin", "pw", 2, 0, 0, 1,
                Arrays.asList("Gate", ""), 0, 0, "cp", replies);
        String yard = added(replies.await());
        // This overload takes an int parent and answers with a plain common reply, not a node id.
        core.addNodeInfo("Attic", 0, 2, 2, 1001, "CAM3", "", 0, "admin", "pw", 1, 0, 0, replies);
        ok(replies.await());
        // A 34-character UMID is refused with UMID_INVALID, and the later listing shows that
        // nothing was added.
        core.addNodeInfo("Long", "0", 2, 2, 1001, "0123456789012345678901234567890123", "", 0, "a", "p", 1, 0, 0, 0, 0,
                replies);
        assertEquals(WebRequest.UMID_INVALID, replies.await().what);

        List<DevItemInfo> nodes = list();
        // Parents appear in insertion order, each followed by its children. Index 2 is "Hall 2",
        // whose parent is hall and whose channel number is 1, so channels count from 0.
        assertEquals(Arrays.asList("Hall", "Hall 1", "Hall 2", "Yard", "Gate", "Yard 2", "Attic"), names(nodes));
        assertEquals("ABCD12", nodes.get(0).umid);
        assertEquals(hall, nodes.get(2).parent_node_id);
        assertEquals(1, nodes.get(2).dev_ch_no);
        assertEquals("cp", nodes.get(4).custom_param);

        // Renaming the parent also renames its channels, giving "Lobby 1" and so on in the next
        // listing.
        core.modifyNodeInfo(hall, "Lobby", 1, 0, 1001, "DVR9", "", 0, "admin", "new", 0, 0, null, 1, replies);
        ok(replies.await());
        // Raising hall's count to 3 adds "Lobby 3". Lowering yard's count to 1 drops "Yard 2" and
        // keeps "Gate".
        core.modifyDevNum(hall, "", 3, replies);
        ok(replies.await());
        core.modifyDevNum(yard, "", 1, replies);
        ok(replies.await());
        // Index 1 is a channel, not a parent, so changing its count fails with PARSE_DATA_FAILED.
        core.modifyDevNum(nodes.get(1).node_id, "", 4, replies);
        assertEquals(WebRequest.PARSE_DATA_FAILED, replies.await().what);
        core.modifyDevNodeOrder(yard, 5, replies);
        ok(replies.await());
        // After this call, only the hall node reports isSelectToPlay.
        assertTrue(core.setPlayHistory(hall));

        nodes = list();
        assertEquals(Arrays.asList("Lobby", "Lobby 1", "Lobby 2", "Lobby 3", "Yard", "Gate", "Attic"), names(nodes));
        // The newly added "Lobby 3" gets a dev_id derived from its node id and UMID by
        // encryptDevId with mode 2.
        assertEquals(core.encryptDevId(nodes.get(3).node_id, nodes.get(3).umid, 2), nodes.get(3).dev_id);
        assertEquals("DVR9", nodes.get(0).umid);
        // "Yard" now has order 5, the others keep 0, and the list positions are unchanged.
        assertEquals(5, nodes.get(4).node_order);
        assertEquals(0, nodes.get(0).node_order);
        assertTrue(nodes.get(0).isSelectToPlay);
        assertFalse(nodes.get(4).isSelectToPlay);

        // Deleting yard removes its channels too. The server holds no nodes at all, so the whole
        // flow ran without it.
        core.deleteNodeInfos(new String[]{yard}, 1, 0, replies);
        ok(replies.await());
        assertEquals(Arrays.asList("Lobby", "Lobby 1", "Lobby 2", "Lobby 3", "Attic"), names(list()));
        assertTrue(server.state().snapshot().getJSONArray("nodes").isEmpty());
    }

    @Test
    public void deletingAParentSendsTheAlarmUpdateForItsCameras() {
        ClientCore.isSuportLocalAlarmPush = true;
        // Discovery gives the alarm-settings requests a server to reach.
        discover();
        core.setLocalList(true);
        core.addNodeInfo("Hall", "0", 1, 2, 1001, "DVR1", "", 0, "admin", "pw", 2, 0, 0, 0, 0, replies);
        String hall = added(replies.await());
        List<DevItemInfo> nodes = list();
        // Builds one connect info per channel of hall. The index i + 1 skips the parent, which
        // sits at index 0.
        P2pConnectInfo[] cameras = new P2pConnectInfo[2];
        for (int i = 0; i < 2; i++) {
            cameras[i] = new P2pConnectInfo();
            cameras[i].umid = "DVR1";
            cameras[i].dev_id = nodes.get(i + 1).dev_id;
            cameras[i].channel = i;
        }
        core.alarmSettings(cameras);
        // Registers both channels for alarms, leaving two alarm settings on the server.
        core.alarmSettings(1, "token", new int[]{1}, replies, cameras[0].dev_id, cameras[1].dev_id);
        ok(replies.await());
        assertEquals(2, server.state().snapshot().getJSONArray("alarm_settings").size());

        core.deleteNodeInfoEx(hall, 1, 0, 1, "", "", replies);
        ok(replies.await());
        // The alarm update after the delete arrives asynchronously. The loop therefore pumps the
        // main looper up to 200 times until the server's list is empty.
        for (int i = 0; i < 200 && !server.state().snapshot().getJSONArray("alarm_settings").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(server.state().snapshot().getJSONArray("alarm_settings").isEmpty());
        assertTrue(list().isEmpty());
    }

    @Test
    public void theLocalListIsStoredEncryptedAndSurvivesARestart() throws Exception {
        core.setLocalList(true);
        core.addNodeInfo("Hall", "0", 2, 2, 1001, "CAM1", "", 0, "admin", "pw", 1, 0, 0, 0, 0, replies);
        added(replies.await());
        Application app = RuntimeEnvironment.getApplication();
        // The list is stored under the key localFilePath in the "LocalDeviceList" preferences. The
        // value is neither a JSON array nor holds the name or UMID in plain text.
        String stored = app.getSharedPreferences("LocalDeviceList", 0).getString(core.localFilePath, "");
        assertFalse(stored.isEmpty() || stored.startsWith("[") || stored.contains("Hall") || stored.contains("CAM1"));

        // Clearing the statics and rerunning onCreate makes getInstance behave as in a new
        // process. setupHost must then run again before anything is listed.
        dropProcessState();
        app.onCreate();
        core = ClientCore.getInstance();
        core.setupHost(HOST, 6201, CLIENT_ID, 1, CUSTOM_FLAG, "1.0", "2026", "");
        // The form with a leading true reads the list back from storage.
        core.getNodeList(true, "0", 0, 0, replies);
        List<DevItemInfo> nodes = ((ResponseDevList) replies.await().obj).b.nodes;
        assertEquals(Collections.singletonList("Hall"), names(nodes));
        assertEquals("CAM1", nodes.get(0).umid);

        nodes.get(0).node_name = "Porch";
        assertTrue(core.writeLocalNodeList(core.localFilePath, nodes));
        assertEquals("Porch", core.readLocalNodeList(core.localFilePath).b.nodes.get(0).node_name);
        // Writing a null list is refused with false.
        assertFalse(core.writeLocalNodeList(core.localFilePath, null));
    }

    @Test
    public void theEnginesOlderListIsWalkedParentsBeforeChildren() {
        PlayerClient engine = new PlayerClient();
        engine.addNode(node(1, 0, 1, "DVR"), null);
        engine.addNode(node(2, 0, 2, "Cam"), null);
        engine.addNode(node(3, 1, 2, "DVR 1"), null);
        engine.addNode(node(4, 1, 2, "DVR 2"), null);
        engine.addNode(node(5, 0, 7, "Other"), null);

        // The walk starts at parent 0 and goes depth first, so "DVR" is followed by its children
        // before "Cam". Node 5, of type 7, is left out. Starting at 2 yields nothing, because no
        // node has 2 as its parent.
        List<TFileListNode> walked = core.GetDevList(engine, 0, new ArrayList<TFileListNode>());
        List<String> order = new ArrayList<>();
        for (TFileListNode n : walked) order.add(n.sNodeName + "<" + n.dwParentNodeId);
        assertEquals(Arrays.asList("DVR<0", "DVR 1<1", "DVR 2<1", "Cam<0"), order);
        assertTrue(core.GetDevList(engine, 2, new ArrayList<TFileListNode>()).isEmpty());
    }

    /**
     * Sets only the id, parent, type and name, which are all that GetDevList reads in this test.
     */
    private static TFileListNode node(int id, int parent, int type, String name) {
        TFileListNode n = new TFileListNode();
        n.dwNodeId = id;
        n.dwParentNodeId = parent;
        n.iNodeType = type;
        n.sNodeName = name;
        return n;
    }
}
