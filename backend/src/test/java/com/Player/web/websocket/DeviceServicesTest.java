/*
 * Exercises device services for alice's camera, whose records are held in the server's data file.
 * The services are firmware version lookup, the service list, cloud-storage records with paging
 * and filters, record deletion, the device HTML link, super-password mail and clearing a device's
 * user. aliceWithCamera is static so that CloudTest can reuse the same sign-in and camera.
 * Assertions read the typed replies and also the server's stored state, through snapshot and
 * outbox.
 */
package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.Player.web.request.RequestGetDeviceCloudStorageBody;
import com.Player.web.response.ResponseAddNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDeleteDeviceCloudStorageMsg;
import com.Player.web.response.ResponseDeviceHtmlMsg;
import com.Player.web.response.ResponseDeviceLastVersion;
import com.Player.web.response.ResponseDeviceSuperPasswordInfo;
import com.Player.web.response.ResponseGetDeviceCloudStorageMsg;
import com.Player.web.response.ResponseGetDevicePayMsg;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Device services, against the replacement server and its data file. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest extends ServerTest {
    /**
     * The camera umid that the data file's records are keyed to; CloudTest reads it as well.
     */
    static final String UMID = "ABCDEF0123456789";
    private final Replies replies = new Replies();

    private Object ok() {
        Message m = replies.await();
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, m.what);
        return m.obj;
    }

    /** Signs in as alice and adds the camera whose records the data file holds. */
    static void aliceWithCamera(ServerTest t, ClientCore core, Replies replies) {
        t.signIn("alice", "pw1");
        // Adds the camera as a root node with one channel; the 200 check makes sure every caller
        // starts with the node stored.
        core.addNodeInfo("Hall", "0", 2, 3, 0, UMID, "", 0, "admin", "", 1, 0, 0, 0, 0, replies);
        assertEquals(200, ((ResponseAddNode) replies.await().obj).h.e);
    }

    /**
     * Queries cloud storage for this camera only, with the given page number, page size, create
     * mode and optional time range, and returns the record ids in reply order.
     */
    private List<Integer> records(int pageIndex, int pageSize, int createMode, String start, String end) {
        RequestGetDeviceCloudStorageBody.camera cam = new RequestGetDeviceCloudStorageBody.camera();
        cam.umid = UMID;
        core.getDeviceCloudStorage(replies, Collections.singletonList(cam), pageIndex, pageSize, createMode, 0, start, end);
        List<Integer> ids = new ArrayList<>();
        for (ResponseGetDeviceCloudStorageMsg.CsFile f : ((ResponseGetDeviceCloudStorageMsg) ok()).b.cs_files) ids.add(f.cs_file_id);
        return ids;
    }

    /**
     * Reads a named store directly from the server's state rather than through the client.
     */
    private JSONArray stored(String store) {
        return server.state().snapshot().getJSONArray(store);
    }

    @Test
    public void deviceServicesAnswerForTheUsersCamera() {
        aliceWithCamera(this, core, replies);
        core.getDeviceLastVersion(replies, "1001", "IPC-A1");
        assertEquals("2.1.0", ((ResponseDeviceLastVersion) ok()).b.version);
        core.getDeviceServiceList(replies, Collections.singletonList(UMID));
        assertEquals("cs-7d", ((ResponseGetDevicePayMsg) ok()).b.devices.get(0).services.get(0).service_id);
        // Page 1 with size 10 returns both records, 502 before 501.
        assertEquals(Arrays.asList(502, 501), records(1, 10, 0, null, null));
        // Of the two ids asked for, only 501 is reported deleted, and two records remain stored.
        core.deleteDeviceCloudStorage(replies, Arrays.asList(501, 503));
        assertEquals(Collections.singletonList(501), ((ResponseDeleteDeviceCloudStorageMsg) ok()).b.deleted);
        assertEquals(2, stored("cloud_storage").size());
        core.getDeviceHtmlMsg(replies, "key", UMID, "admin", "", 0, 600, 1);
        ResponseDeviceHtmlMsg html = (ResponseDeviceHtmlMsg) ok();
        assertTrue(html.b.url.contains("umid=" + UMID));
        assertEquals(600, html.b.expire_time);
        // The reply names the address the password was sent to; the last notice in the server's
        // outbox records kind super_password and the mac.
        core.getDeviceSuperPasswordInfo(1, "00:11:22:33:44:55", "2024-06-01 08:00:00", "alice@mail.example", "", "", replies);
        assertEquals("alice@mail.example", ((ResponseDeviceSuperPasswordInfo) ok()).b.sent_to);
        JSONObject notice = server.state().outbox().get(server.state().outbox().size() - 1);
        assertEquals("super_password", notice.getString("kind"));
        assertEquals("00:11:22:33:44:55", notice.getString("mac"));

        // Clearing by user id removes alice's node. The camera is then added again so the overload
        // without a user id can be tried, which also removes the node and stores an empty
        // clear_user on the second cleared entry.
        core.clearUserByDeviceId("alice", "comp", UMID, "pk", "mac", "rsa", replies);
        assertEquals(200, ((ResponseCommon) ok()).h.e);
        assertEquals(0, stored("nodes").size());
        core.addNodeInfo("Hall", "0", 2, 3, 0, UMID, "", 0, "admin", "", 1, 0, 0, 0, 0, replies);
        ok();
        core.clearUserByDeviceId("comp", UMID, "pk", "mac", "rsa", replies);
        assertEquals(200, ((ResponseCommon) ok()).h.e);
        assertEquals(0, stored("nodes").size());
        assertEquals("", stored("cleared_devices").getJSONObject(1).getString("clear_user"));
    }

    @Test
    public void cloudStorageRecordsAreFilteredByModeAndTimeAndPaged() {
        aliceWithCamera(this, core, replies);
        // With page size 1, page 1 holds 502 and page 2 holds 501; create mode 1 keeps only 501;
        // the 10:00 to 23:59:59 window on 1 June keeps only 502.
        assertEquals(Collections.singletonList(502), records(1, 1, 0, null, null));
        assertEquals(Collections.singletonList(501), records(2, 1, 0, null, null));
        assertEquals(Collections.singletonList(501), records(1, 10, 1, null, null));
        assertEquals(Collections.singletonList(502), records(1, 10, 0, "2024-06-01 10:00:00", "2024-06-01 23:59:59"));
    }

    @Test
    public void mistakesAreRefusedByTheServer() {
        aliceWithCamera(this, core, replies);
        core.getDeviceLastVersion(replies, "1001", "NO-SUCH-MODEL");
        // Refusals arrive as successful transport with an error code in the header, here 404 for
        // an unknown model.
        assertEquals(404, ((ResponseDeviceLastVersion) ok()).h.e);
        core.getDeviceSuperPasswordInfo(2, "00:11:22:33:44:55", "2024-06-01 08:00:00", "", "86", "", replies);
        // Mode 2 with no email but a "86" argument is answered with 400.
        assertEquals(400, ((ResponseDeviceSuperPasswordInfo) ok()).h.e);
        core.clearUserByDeviceId("bob", "comp", UMID, "pk", "mac", "rsa", replies);
        // Asking to clear the device for bob gives 404, and alice's node stays stored.
        assertEquals(404, ((ResponseCommon) ok()).h.e);
        assertEquals(1, stored("nodes").size());
    }
}
