/*
 * Tests setupHost and the static engine flags. Setup points WebRequest and UmProtocol at the given
 * host and restores a saved session only when the key argument matches. setHttps turns HTTPS on
 * only for a readable certificate or for the verifier form. UseHttps is static and is reset after
 * each test.
 */
package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Player.web.response.UserInfo;
import com.stream.UmProtocol;
import com.stream.UmRtc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;

import stubserver.ReplacementServer;

/** Server setup. */
@RunWith(RobolectricTestRunner.class)
public class ServerSetupTest extends ServerTest {

    @After
    public void backToHttp() {
        ClientCore.UseHttps = false;
    }

    @Test
    public void setupPointsTheSdkAtTheHostAndSetsTheEngineFlags() {
        // After this setup with port 0, aPort reads 8888.
        core.setupHost(HOST, 0, "client-7", 2, "flag-7", "2.0", "2027", "backup");
        ClientCore.setClientCustomFlag("engine-flag", 3);
        ClientCore.setIsWebRtc2(true);
        ClientCore.setLimitUmidLength(false);

        assertEquals("8.7", ClientCore.getSdkVersion());
        assertEquals(8888, WebRequest.aPort);
        assertEquals("engine-flag", UmProtocol.CustomFlag);
        assertEquals(3, UmProtocol.clientFlagNum);
        assertTrue(UmRtc.isWebRtc2);
        assertFalse(UmProtocol.limitUmidLength);

        // The older form also keeps the context and sets the same request fields.
        core.setupHost(core.getContext(), HOST, ReplacementServer.DISCOVERY_PORT, CLIENT_ID, 1, CUSTOM_FLAG, "1.0", "2026");
        discover();
        // After discovery, the best server URL is built over plain http from the discovered host
        // and port 6201.
        assertEquals("http://127.0.0.1:6201/umeye_api", PostClient.bestServerUrl);
    }

    @Test
    public void setupRestoresTheSavedSessionOnlyUnderItsOwnKey() {
        signIn("alice", "secret");
        String session = ClientCore.SESSION_ID;
        assertFalse(session.isEmpty());

        // With the same empty key used at sign-in, the saved session comes back. With "other", no
        // session is restored and no user info is found.
        ClientCore.SESSION_ID = "";
        core.setupHost(HOST, ReplacementServer.DISCOVERY_PORT, CLIENT_ID, 1, CUSTOM_FLAG, "1.0", "2026", "");
        assertEquals(session, ClientCore.SESSION_ID);

        ClientCore.SESSION_ID = "";
        core.setupHost(HOST, ReplacementServer.DISCOVERY_PORT, CLIENT_ID, 1, CUSTOM_FLAG, "1.0", "2026", "other");
        assertEquals("", ClientCore.SESSION_ID);
        assertNull(UserInfo.getUserInfo(core.getContext()));
    }

    @Test
    public void httpsIsTakenOnlyWithACertificateOrTheVerifierForm() throws Exception {
        // An empty stream yields no certificate, so HTTPS stays off.
        assertFalse(ClientCore.setHttps(new ByteArrayInputStream(new byte[0]), null));
        assertFalse(ClientCore.UseHttps);

        // Loads the JDK's default trust store only to obtain some real certificate to encode.
        KeyStore roots = KeyStore.getInstance(KeyStore.getDefaultType());
        try (java.io.InputStream in = new java.io.FileInputStream(
                System.getProperty("java.home") + "/lib/security/cacerts")) {
            roots.load(in, null);
        }
        Certificate cert = roots.getCertificate(Collections.list(roots.aliases()).get(0));
        assertTrue(ClientCore.setHttps(new ByteArrayInputStream(cert.getEncoded()), null));
        assertTrue(ClientCore.UseHttps);
        // With HTTPS on, setBestServerUrl builds an https URL from the given host and port.
        new PostClient(HOST, "").setBestServerUrl(HOST, 6203);
        assertEquals("https://127.0.0.1:6203/umeye_api", PostClient.bestServerUrl);

        ClientCore.UseHttps = false;
        // The verifier form turns HTTPS on without any certificate.
        assertTrue(ClientCore.setHttps((hostname, session) -> true));
        assertTrue(ClientCore.UseHttps);
    }
}
