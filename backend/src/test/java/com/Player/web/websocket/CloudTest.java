/*
 * Sends cloud and generic-JSON requests through core and reads each reply from one shared Replies
 * queue. ok() waits for the next message, checks that it succeeded and returns its payload. Every
 * test first signs in as alice and adds the camera through DeviceServicesTest.aliceWithCamera, so
 * the cloud records keyed to UMID can be reached. Tests that expect the server to refuse a token
 * register invalidCodes as the IoT-token-invalid listener. They then call awaitSessionEnd, which
 * lets the main looper run the listener before checking the recorded code and the cleared session.
 */
package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.Message;

import com.Player.web.response.CloudFileInfo;
import com.Player.web.response.ResponseBaseDictionary;
import com.Player.web.response.ResponseBatchQueryFileUrl;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseFileDetail;
import com.Player.web.response.ResponseFileList;
import com.Player.web.response.ResponseNewBaseDictionary;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** Generic JSON and cloud files, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest extends ServerTest {
    /**
     * Reuses the camera id that aliceWithCamera adds, so the cloud records expected below belong
     * to that same camera.
     */
    private static final String UMID = DeviceServicesTest.UMID;
    private final Replies replies = new Replies();
    /**
     * Collects the codes handed to the IoT-token-invalid listener; it stays empty unless a test
     * registers invalidCodes::add.
     */
    private final List<Integer> invalidCodes = new ArrayList<>();

    /**
     * Blocks for the next reply and fails unless its what is SERVER_RESPONSE_SUCCEED; the caller
     * casts the returned payload to the reply type it expects.
     */
    private Object ok() {
        Message m = replies.await();
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, m.what);
        return m.obj;
    }

    private static List<String> ids(List<CloudFileInfo> files) {
        List<String> ids = new ArrayList<>();
        for (CloudFileInfo f : files) ids.add(f.file_id);
        return ids;
    }

    /**
     * Sends a v1 cloud request with the "en" argument and turns the reply object into a JSONObject
     * through fastjson. Tests can then read code and data by key, whatever class the payload was
     * parsed into.
     */
    private JSONObject cloud(String path, String json) {
        core.sendCloudJsonStr("v1", path, json, "en", replies);
        return (JSONObject) JSON.toJSON(ok());
    }

    private void awaitSessionEnd() {
        // Runs the pending main-looper tasks first, because the listener call and the session
        // reset are queued there; without this the assertions could run before either has
        // happened.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Exactly one invalid-token report with code 405 is expected, so a second report or a
        // different code fails the test.
        assertEquals(Arrays.asList(405), invalidCodes);
        assertEquals("", ClientCore.SESSION_ID);
    }

    @Test
    public void genericJsonReachesTheFunctionAndPathItNames() {
        DeviceServicesTest.aliceWithCamera(this, core, replies);
        String firmware = "{\"enter_id\":\"1001\",\"mode\":\"NVR-8\"}";
        // Both common-JSON variants send function 304 with the same body. The first yields a typed
        // dictionary; the second yields the raw reply string, which is parsed here to reach
        // b.version.
        core.sendCommonJsonStr(304, firmware, replies);
        assertEquals("3.0.2", ((ResponseBaseDictionary) ok()).b.getString("version"));
        core.sendCommonJsonStr1(304, firmware, replies);
        assertEquals("3.0.2", JSON.parseObject((String) ok()).getJSONObject("b").getString("version"));

        // This overload takes no language argument and answers with a ResponseNewBaseDictionary
        // whose data holds the files array.
        core.sendCloudJsonStr("v1", "/file/list", "{\"umid_id\":\"" + UMID + "\",\"channel\":0}", replies);
        ResponseNewBaseDictionary list = (ResponseNewBaseDictionary) ok();
        assertEquals(200, list.code);
        assertEquals(2, ((JSONObject) list.data).getJSONArray("files").size());
        // Record 502 is reported as deleted, yet the cloud_storage store still holds two entries
        // afterwards, as the next assertion checks.
        JSONObject deleted = cloud("/storage/delete", "{\"cs_files\":[502]}");
        assertEquals("[502]", deleted.getJSONObject("data").getJSONArray("deleted").toJSONString());
        assertEquals(2, server.state().snapshot().getJSONArray("cloud_storage").size());
    }

    @Test
    public void cloudFilesOfTheUsersCamera() {
        DeviceServicesTest.aliceWithCamera(this, core, replies);
        core.getCloudFileDetail("cf1", 1, 0, "", replies);
        CloudFileInfo file = ((ResponseFileDetail) ok()).b.file;
        assertEquals("http://127.0.0.1/cf/cf1.mp4", file.url);
        assertEquals(1, file.sub_files.size());
        // Of the two ids asked for, only cf1 comes back.
        core.batchCloudQueryFileURL(new String[]{"cf1", "cf3"}, 0, 0, "", replies);
        assertEquals(Arrays.asList("cf1"), ids(((ResponseBatchQueryFileUrl) ok()).b.files));
        // Passing 2 as the first argument together with the June date range leaves only cf2.
        core.getCloudFileList(2, UMID, "2024-06-01 00:00:00", "2024-06-30 00:00:00", 0, 0, 0, "", replies);
        assertEquals(Arrays.asList("cf2"), ids(((ResponseFileList) ok()).b.files));
    }

    @Test
    public void cloudCallsNameTheirUserByTokenNotBySession() {
        DeviceServicesTest.aliceWithCamera(this, core, replies);
        // Expiring the session on the server still lets both cloud calls succeed, which shows that
        // they identify alice by something other than SESSION_ID.
        server.state().expireSession(ClientCore.SESSION_ID);
        core.getCloudFileList(0, UMID, "", "", 0, 0, 0, "", replies);
        assertEquals(Arrays.asList("cf1", "cf2"), ids(((ResponseFileList) ok()).b.files));
        assertEquals(200, cloud("/storage/list", "{}").getIntValue("code"));
    }

    @Test
    public void aFileTokenTheCloudCannotReadEndsTheSession() throws Exception {
        DeviceServicesTest.aliceWithCamera(this, core, replies);
        core.setIotTokenInvalidListener(invalidCodes::add);
        // A fresh 2048-bit RSA public key, Base64-encoded, is passed as the file token; the reply
        // header carries 405 and the session is ended.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String foreignKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        core.getCloudFileList(0, UMID, "", "", 0, 0, 0, foreignKey, replies);
        assertEquals(405, ((ResponseFileList) ok()).h.e);
        awaitSessionEnd();
    }

    @Test
    public void cloudV2RefusesUnknownPathsAndTokensOfNoUser() {
        DeviceServicesTest.aliceWithCamera(this, core, replies);
        core.setIotTokenInvalidListener(invalidCodes::add);
        // A path without a leading slash gets 404 and does not call the listener, since
        // awaitSessionEnd later expects a single 405 only.
        assertEquals(404, cloud("file/list", "{}").getIntValue("code"));
        // After logout the next cloud call is answered 405, which reaches the listener and clears
        // SESSION_ID.
        core.logoutUserAccount(replies);
        assertEquals(200, ((ResponseCommon) ok()).h.e);
        assertEquals(405, cloud("/file/list", "{}").getIntValue("code"));
        awaitSessionEnd();
    }
}
