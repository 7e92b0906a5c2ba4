package com.Player.web.websocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;

import stubserver.ReplacementServer;

/** Utilities a caller uses directly (NetTool, DomainParser, PermissionUtils). */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest extends ServerTest {
    private static final int SERVER = ReplacementServer.DISCOVERY_PORT;
    /**
     * Every "unreachable" assertion rests on nothing listening on port 1 of the test machine.
     */
    private static final int CLOSED = 1;

    @Test
    public void netToolProbesAndLooksUpThisMachine() {
        assertTrue(NetTool.isHostConnectable(HOST, SERVER));
        assertFalse(NetTool.isHostConnectable(HOST, CLOSED));
        // HostConnectable resolves the name and returns the address that answered, or null when
        // none did.
        assertEquals(HOST, NetTool.HostConnectable("localhost", SERVER));
        assertNull(NetTool.HostConnectable("localhost", CLOSED));
        assertEquals(HOST, NetTool.getAllByName("localhost")[0].getHostAddress());
        // getHost keeps only the host of a websocket URL, dropping scheme, port and path.
        assertEquals(HOST, NetTool.getHost("ws://127.0.0.1:8888/umeye_ws_api"));

        Replies replies = new Replies();
        NetTool.isNetWorkAvailable(replies);
        assertEquals(1, replies.await().what);
    }

    @Test
    public void networkCheckFailsOnceWhenNothingAnswers() {
        NetTool.APPLE = "[";                 // an unusable name: the lookup fails at once
        // With the name unusable and the port closed, both targets fail.
        NetTool.GOOGLE_PORT = CLOSED;
        Replies replies = new Replies();
        NetTool.isNetWorkAvailable(replies);
        assertEquals(0, replies.await().what);
        // Runs the main looper's posted work for seven seconds of virtual time; the size check
        // then shows that no later message arrived, so the failure is reported only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, replies.messages.size());
    }

    @Test
    public void domainParserFindsTheServerOnEveryAddress() throws Exception {
        // Uses the same CUSTOM_FLAG and CLIENT_ID that the setup passed to setupHost.
        String request = TextRequest.getServer(100, "", CUSTOM_FLAG, CLIENT_ID, 3, 0);
        String reply = new DomainParser().parser("localhost", request);
        assertEquals(HOST, TextResponse.getServer(reply).b.auth_ip);
        assertEquals(HOST, DomainParser.getAllByName("localhost")[0].getHostAddress());
    }

    @Test
    public void permissionsAreCheckedAndRequestedThroughTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh Robolectric application holds no permissions, so the check is false before any
        // grant.
        assertFalse(PermissionUtils.checkCameraPermission(activity));
        PermissionUtils.verifyCameraPermissions(activity, 7);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);

        PermissionUtils.verifyWifiPermissions(activity, 8);
        // The Wi-Fi request asks for three permissions at once.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        PermissionUtils.verifyStoragePermissions(activity, 9);
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(PermissionUtils.checkCameraPermission(activity));
        assertTrue(PermissionUtils.checkRecordePermission(activity));
        assertTrue(PermissionUtils.checkStoragePermission(activity));
        assertTrue(PermissionUtils.checkWifiPermission(activity));
        PermissionUtils.verifyRecordePermissions(activity, 10);
        // With everything granted, verifyRecordePermissions sends no request, so the last one
        // recorded is still the storage request with code 9.
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);

        // checkGPSIsOpen follows Settings.Secure.LOCATION_MODE: high accuracy reads as on and
        // LOCATION_MODE_OFF as off.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        assertTrue(PermissionUtils.checkGPSIsOpen(activity));
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        assertFalse(PermissionUtils.checkGPSIsOpen(activity));
    }
}
