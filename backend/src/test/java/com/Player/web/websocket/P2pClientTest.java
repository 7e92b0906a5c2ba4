/*
 * Tests the P2P client's lifecycle through ClientCore and UmProtocol: starting on a relay, setting
 * options, pre-connecting devices, stopping, restarting and releasing. Results are read from the
 * CLTLogData text and from the static handle UmProtocol.hMonClient. Because that state outlives a
 * test, each test restores the flags and stops the client afterwards.
 */
package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.Player.web.response.DevItemInfo;
import com.stream.UmProtocol;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The P2P client through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class P2pClientTest extends ServerTest {

    @After
    public void rtsOn() {
        // Some tests turn RTS off or force the appointed relay. These statics are put back and the
        // client stopped, so no handle carries over to the next test.
        ClientCore.ENABLE_RTS_CLIENT = true;
        ClientCore.isAppointServer = false;
        core.CLTStopClient();
    }

    @Test
    public void clientStartsIsConfiguredAndStops() throws Exception {
        // A nonzero handle means the client started. A running client reports state 2, and a
        // stopped one reports -1.
        long handle = core.CLTStartClient(HOST, 8300);
        assertNotEquals(0, handle);
        assertEquals(2, core.QueryP2pServerConnState());
        core.SetLegitSrvList(true, new String[] {HOST});
        assertEquals(0, core.SetDevP2pConnTimeout(5000));
        assertEquals(0, core.SetPrivateTrans(true, 7));
        assertTrue(UmProtocol.isSetLegitSrvList);
        assertTrue(core.CLTLogData(0).contains("RTS_CreateClient 127.0.0.1:8300"));

        DevItemInfo camera = FileUtils.toDevItemInfo("cam", "0", 2, 2, 0, "5", "UMID0001", "", 0,
                "admin", "pw", 1, 0, 0, DeviceTypeDef.DEVICE_CAMREA, null, null);
        DevItemInfo channel = FileUtils.toDevItemInfo("ch", "9", 2, 2, 0, "6", "UMID0002", "", 0,
                "admin", "pw", 1, 0, 0, DeviceTypeDef.DEVICE_CAMREA, null, null);
        // Only the camera whose parent is "0" is pre-connected; the channel under "9" is not, as
        // the log shows. The sleep gives the pre-connect time to log.
        core.preConnectDev(Arrays.asList(camera, channel), 4);
        Thread.sleep(300);
        String log = core.CLTLogData(0);
        assertTrue(log.contains("UMID0001"));
        assertTrue(!log.contains("UMID0002"));

        assertEquals(0, core.CLTStopClient());
        assertEquals(-1, core.QueryP2pServerConnState());
        // Options cannot be set on a stopped client, so this returns -1.
        assertEquals(-1, core.SetDevP2pConnTimeout(5000));
        assertEquals("", QrcodeEncUtil.decrypt("not a code"));
        // encryptDevId gives the same result for the same input and a different one when the last
        // argument changes.
        assertEquals(core.encryptDevId("5", "UMID0001", 0), core.encryptDevId("5", "UMID0001", 0));
        assertNotEquals(core.encryptDevId("5", "UMID0001", 0), core.encryptDevId("5", "UMID0001", 1));
    }

    @Test
    public void startsOnTheRelayFoundOrTheEmptyAddressAndRestarts() {
        Replies replies = new Replies();
        core.startEmptyClient(replies);
        replies.await();
        assertTrue(core.CLTLogData(0).contains("RTS_CreateClient 1.1.1.1:8300"));

        discover();
        core.CLTStopClient();
        core.startCacheClient(replies);
        replies.await();
        assertTrue(core.CLTLogData(0).contains("RTS_CreateClient 127.0.0.1:6201"));

        // Restarting while the handle is live keeps the same handle.
        long running = UmProtocol.hMonClient;
        core.restartClientCore();
        assertEquals(running, UmProtocol.hMonClient);
        core.startEmptyClientAsync();
        core.CLTRestart();
        assertEquals(2, core.QueryP2pServerConnState());
        // Releasing stops the client and also clears the current server.
        core.RelaseClient();
        assertEquals(-1, core.QueryP2pServerConnState());
        assertEquals(null, core.getServer());
    }

    @Test
    public void aRestartAfterADropGoesToTheAppointedRelay() throws Exception {
        discover();
        ClientCore.isAppointServer = true;
        Replies replies = new Replies();
        core.getCurrentBestServer(replies);
        replies.await();
        core.CLTLogData(0);
        // With the handle zeroed and isAppointServer set, the restart creates a new client on
        // appointUstPort. The loop waits up to about two seconds for that handle.
        UmProtocol.hMonClient = 0; // the engine lost its relay connection
        core.restartClientCore();
        for (int i = 0; i < 100 && UmProtocol.hMonClient == 0; i++) Thread.sleep(20);
        assertTrue(core.CLTLogData(0).contains("RTS_CreateClient 127.0.0.1:" + WebRequest.appointUstPort));
    }

    @Test
    public void aRunningClientOnTheSameRelayIsReusedAndDisabledRtsStartsNone() {
        // Starting on the same host and port returns the running handle. A different port starts a
        // new client, which replaces hMonClient.
        long first = core.CLTStartClient(HOST, 8300);
        assertEquals(first, core.CLTStartClient(HOST, 8300));
        long other = core.CLTStartClient(HOST, 8301);
        assertNotEquals(first, other);
        assertEquals(other, UmProtocol.hMonClient);

        core.CLTStopClient();
        // With RTS disabled, a start returns 0 and sets no handle.
        ClientCore.ENABLE_RTS_CLIENT = false;
        assertEquals(0, core.CLTStartClient(HOST, 8300));
        assertEquals(0, UmProtocol.hMonClient);
    }
}
