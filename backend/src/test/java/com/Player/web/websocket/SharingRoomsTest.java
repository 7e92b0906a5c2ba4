/*
 * Drives the sharing, room, scene and feedback requests of ClientCore through the replacement
 * server and checks both the replies and what the server stored. Every request reuses one Replies
 * field and is awaited once, through status() when only the h.e value is compared, or through
 * reply() when the body is read; addCamera and login build on reply(). Tests switch users with
 * signIn or login, so the requests after each one are made as that user. stored() reads the server
 * snapshot to prove that refused requests left nothing behind.
 */
package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.Player.web.request.SenceRoom;
import com.Player.web.response.ResponseAddNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseGetRooms;
import com.Player.web.response.ResponseGetSences;
import com.Player.web.response.ResponseGetShareDeviceList;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Sharing between two users, rooms and scenes, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SharingRoomsTest extends ServerTest {
    /**
     * JUnit makes a new test object for every test method, so each test starts with its own
     * instance.
     */
    private final Replies replies = new Replies();

    /** The status the server put in the reply handed to the caller. */
    private int status() {
        Message m = replies.await();
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, m.what);
        // The outer what only says the request was answered: refusals such as 404 still pass the
        // assertion above, and the code the tests compare is read from h.e.
        return ((ResponseCommon) m.obj).h.e;
    }

    /**
     * Like status(), but also requires h.e to be 200 and returns the whole reply, which the caller
     * casts to the response type it expects; use it only where success is expected.
     */
    private Object reply() {
        Message m = replies.await();
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, m.what);
        assertEquals(200, ((ResponseCommon) m.obj).h.e);
        return m.obj;
    }

    private String addCamera(String name) {
        // The UMID is "UMID" plus the name, so "Hall" gives UMIDHall; the node_id the server
        // assigned is returned for later share and room requests.
        core.addNodeInfo(name, "0", 2, 3, 1001, "UMID" + name, "", 0, "admin", "pw", 1, 0, 0, 0, 0, replies);
        return ((ResponseAddNode) reply()).b.node_id;
    }

    private void login(String user, String password) {
        // Unlike signIn, this does no discovery and no registration; it switches to an account
        // created earlier in the same test.
        core.loginServerAtUserId("", user, password, replies);
        reply();
    }

    private JSONArray stored(String store) {
        // Reads the server's storage directly, bypassing ClientCore, so a test can see what was
        // kept even when the client only got a refusal.
        return server.state().snapshot().getJSONArray(store);
    }

    @Test
    public void aSharedDeviceIsListedForBothUsers() {
        // bob is registered first so that the share target exists; alice's signIn comes last,
        // leaving her logged in as the owner of the camera added next.
        signIn("bob", "pw-b");
        signIn("alice", "pw-a");
        String node = addCamera("Hall");
        // Mode 1 adds the share (the withdrawal test uses 2); the rights List.of(1, 2) come back
        // unchanged as dev_rights on bob's side.
        core.addShareDevice(replies, 1, 1, List.of(node), "bob", List.of(1, 2));
        assertEquals(200, status());
        core.getShareDeviceList(replies, 1);
        assertEquals("bob", ((ResponseGetShareDeviceList) reply()).b.shares.get(0).to_user);

        login("bob", "pw-b");
        // With 2 the list holds shares received by the current user (from_user alice), while 1, as
        // used for alice above, lists shares given; bob gave none, so his list for 1 is empty.
        core.getShareDeviceList(replies, 2);
        ResponseGetShareDeviceList.Share got = ((ResponseGetShareDeviceList) reply()).b.shares.get(0);
        assertEquals(node, got.node_id);
        assertEquals("Hall", got.node_name);
        assertEquals("alice", got.from_user);
        assertEquals(List.of(1, 2), got.dev_rights);
        core.getShareDeviceList(replies, 1);
        assertTrue(((ResponseGetShareDeviceList) reply()).b.shares.isEmpty());
    }

    @Test
    public void sharingIsRefusedToStrangersOneselfAndNonOwnersAndCanBeWithdrawn() {
        signIn("bob", "pw-b");
        String bobs = addCamera("Porch");
        signIn("alice", "pw-a");
        String node = addCamera("Hall");
        // Three refusals, each leaving the store empty: an unknown recipient gives 404, sharing
        // with oneself gives 400, and sharing bob's camera while logged in as alice gives 403.
        core.addShareDevice(replies, 1, 1, List.of(node), "nobody", List.of(1));
        assertEquals(404, status());
        core.addShareDevice(replies, 1, 1, List.of(node), "alice", List.of(1));
        assertEquals(400, status());
        core.addShareDevice(replies, 1, 1, List.of(bobs), "bob", List.of(1));
        assertEquals(403, status());
        assertTrue(stored("shares").isEmpty());

        core.addShareDevice(replies, 1, 1, List.of(node), "bob", List.of(1));
        assertEquals(200, status());
        assertEquals(1, stored("shares").size());
        // Mode 2 with null rights withdraws the share made above, so the store is empty again.
        core.addShareDevice(replies, 2, 1, List.of(node), "bob", null);
        assertEquals(200, status());
        assertTrue(stored("shares").isEmpty());
    }

    @Test
    public void roomsAreAddedListedEditedAndDeleted() {
        signIn("alice", "pw-a");
        String hall = addCamera("Hall");
        String yard = addCamera("Yard");
        core.addRoom(replies, "Living", "sofa", List.of(hall));
        assertEquals(200, status());
        core.getRooms(replies);
        ResponseGetRooms.Room room = ((ResponseGetRooms) reply()).b.rooms.get(0);
        assertEquals("Living", room.room_name);
        assertEquals(List.of(hall), room.devs);

        // The null icon leaves "sofa" in place, as checked below, while the name and device list
        // take the new values.
        core.editRoom(replies, room.room_id, "Lounge", null, List.of(hall, yard));
        assertEquals(200, status());
        core.getRooms(replies);
        room = ((ResponseGetRooms) reply()).b.rooms.get(0);
        assertEquals("Lounge", room.room_name);
        assertEquals("sofa", room.room_icon);
        assertEquals(List.of(hall, yard), room.devs);

        core.deleteRooms(replies, List.of(room.room_id));
        assertEquals(200, status());
        core.getRooms(replies);
        assertTrue(((ResponseGetRooms) reply()).b.rooms.isEmpty());
    }

    @Test
    public void roomsBelongToTheirUserAndHoldOnlyItsDevices() {
        signIn("bob", "pw-b");
        String bobs = addCamera("Porch");
        signIn("alice", "pw-a");
        // bob's camera is not alice's, so this gives 404 and stores no room; the only room stored,
        // read below, is therefore the one made with her own camera.
        core.addRoom(replies, "Living", "sofa", List.of(bobs));
        assertEquals(404, status());
        core.addRoom(replies, "Living", "sofa", List.of(addCamera("Hall")));
        assertEquals(200, status());
        // Read from the server's store because bob, who logs in next, cannot list alice's rooms.
        String room = stored("rooms").getJSONObject(0).getString("room_id");

        login("bob", "pw-b");
        core.getRooms(replies);
        assertTrue(((ResponseGetRooms) reply()).b.rooms.isEmpty());
        // Editing or deleting another user's room gives 404, not 403, and the stored name stays
        // "Living".
        core.editRoom(replies, room, "Mine", null, null);
        assertEquals(404, status());
        core.deleteRooms(replies, List.of(room));
        assertEquals(404, status());
        assertEquals("Living", stored("rooms").getJSONObject(0).getString("room_name"));
    }

    @Test
    public void scenesAreAddedListedEditedAndDeleted() {
        signIn("alice", "pw-a");
        // Two empty SenceRoom objects are enough, since only their count is checked.
        core.addSence(replies, "Night", "moon", List.of(new SenceRoom(), new SenceRoom()));
        assertEquals(200, status());
        core.getSences(replies);
        ResponseGetSences.Sence sence = ((ResponseGetSences) reply()).b.sences.get(0);
        assertEquals("Night", sence.sence_name);
        assertEquals(2, sence.rooms.size());

        core.editSences(replies, sence.sence_id, "Away", "door", List.of(new SenceRoom()));
        assertEquals(200, status());
        core.getSences(replies);
        sence = ((ResponseGetSences) reply()).b.sences.get(0);
        assertEquals("Away", sence.sence_name);
        assertEquals("door", sence.sence_icon);
        assertEquals(1, sence.rooms.size());

        // An unknown scene id gives 404 and leaves the scene unchanged for the delete below.
        core.editSences(replies, "999", "Away", "door", null);
        assertEquals(404, status());
        core.deleteSences(replies, List.of(sence.sence_id));
        assertEquals(200, status());
        core.getSences(replies);
        assertTrue(((ResponseGetSences) reply()).b.sences.isEmpty());
    }

    @Test
    public void feedbackIsStoredForTheUser() {
        signIn("alice", "pw-a");
        core.addReport("The night view is dark", "alice@mail.example", replies);
        assertEquals(200, status());
        // Empty advice is refused with 400, which is why only one feedback entry is stored.
        core.addReport("", "alice@mail.example", replies);
        assertEquals(400, status());
        JSONArray feedback = stored("feedback");
        assertEquals(1, feedback.size());
        JSONObject f = feedback.getJSONObject(0);
        assertEquals("alice", f.getString("user_id"));
        assertEquals("The night view is dark", f.getString("advice"));
        assertEquals("alice@mail.example", f.getString("contact"));
    }

    @Test
    public void withoutServerOrSessionNothingIsKept() {
        // No discover or signIn has run yet in this test. The request ends with
        // SERVER_CONNECT_FAILED, yet a reply object still comes with it, holding h.e 0.
        core.addReport("hello", "", replies);
        Message m = replies.await();
        assertEquals(WebRequest.SERVER_CONNECT_FAILED, m.what);
        assertEquals(0, ((ResponseCommon) m.obj).h.e);

        signIn("alice", "pw-a");
        // The session is ended on the server while the client still holds SESSION_ID, so the next
        // request comes back as 405 and the room is not stored.
        server.state().expireSession(ClientCore.SESSION_ID);
        core.addRoom(replies, "Living", "sofa", null);
        assertEquals(405, status());
        // The empty feedback store also shows that the addReport that failed to connect at the
        // start kept nothing.
        assertTrue(stored("rooms").isEmpty() && stored("feedback").isEmpty());
    }
}
