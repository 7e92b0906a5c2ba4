/*
 * Tests PostClient1 against a server on port 8888. getDevState first resolves the best server and
 * then queries device states. The server reply the client keeps can be saved and reloaded through
 * SharedPrefsUtil, and queryUserInfo looks up a user. An unreachable host yields a null reply and
 * an empty URL. The last test checks that the org.apache.http classes in use have every public
 * member that the jar's own copies declare.
 */
package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.Player.web.response.ResponseDevState;
import com.Player.web.response.ResponseServer1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** PostClient1 (function 41001 on port 8888, then device state and user info). */
@RunWith(RobolectricTestRunner.class)
public class PostClient1Test extends ServerTest {

    @Before
    public void plainHttp() throws Exception {
        // Starts the 8888 listener before each test. USER_HTTPS is static, so the after-hook sets
        // it back to true.
        WebSocketTransportTest.startPort8888();
        // The replacement server offers no ssl_domain, so the HTTPS choice would leave no address.
        WebRequest.USER_HTTPS = false;
    }

    @After
    public void defaultHttps() {
        WebRequest.USER_HTTPS = true;
    }

    @Test
    public void bestServerDeviceStateAndUserInfo() {
        signIn("carol", "secret3");
        // CAM1 gets state 1. CAM2 is never set and reads as 0.
        server.state().setDeviceState("CAM1", 1, 0);
        PostClient1 client = new PostClient1("localhost");
        client.setPara(CUSTOM_FLAG, CLIENT_ID, "1.0");

        // This first request resolves bestServerUrl, so the URL is checked only after it.
        ResponseDevState state = client.getDevState(CUSTOM_FLAG, Arrays.asList("CAM1", "CAM2"));
        assertEquals("http://127.0.0.1:8888/umeye_api", client.bestServerUrl);
        assertEquals(1, state.b.devs.get(0).state);
        assertEquals(0, state.b.devs.get(1).state);

        Context context = RuntimeEnvironment.getApplication();
        // Round trip through preferences of the server reply held by the client. The saved auth ip
        // and port point back at the test server.
        assertTrue(SharedPrefsUtil.setLoginInfo1(context, SharedPrefsUtil.LOGIN_INFO1, client.responseServer));
        ResponseServer1 saved = SharedPrefsUtil.getLoginInfo1(context, SharedPrefsUtil.LOGIN_INFO1);
        assertEquals(200, saved.h.e);
        assertEquals(HOST, saved.b.auth_ip);
        assertEquals(server.getPort(), saved.b.auth_port);

        assertEquals("carol@mail.example", client.queryUserInfo("carol", CUSTOM_FLAG, 3, CLIENT_ID).b.user_email);
        // An unknown user gets code 404 in the reply header rather than a null reply.
        assertEquals(404, client.queryUserInfo("nobody", CUSTOM_FLAG, 3, CLIENT_ID).h.e);
    }

    @Test
    public void noServerOnPort8888GivesNoReply() {
        // Nothing answers on 8888 at this address, so getDevState returns null, bestServerUrl
        // stays empty and returnState stays 0.
        PostClient1 client = new PostClient1("127.0.0.2");
        assertNull(client.getDevState(CUSTOM_FLAG, Arrays.asList("CAM1")));
        assertEquals("", client.bestServerUrl);
        assertEquals(0, client.returnState);
    }

    /**
     * Under Robolectric the android-all copies of a few org.apache.http classes win over the
     * jar's; the client classes from the jar must have been built against that same API.
     */
    @Test
    public void apacheHttpClassesAreOneSet() throws Exception {
        // These are classes that android-all also ships.
        String[] shadowed = {"org.apache.http.params.HttpParams", "org.apache.http.params.HttpConnectionParams",
                "org.apache.http.params.CoreConnectionPNames", "org.apache.http.conn.scheme.SocketFactory",
                "org.apache.http.conn.scheme.LayeredSocketFactory", "org.apache.http.conn.ssl.SSLSocketFactory",
                "org.apache.http.conn.ssl.X509HostnameVerifier", "org.apache.http.conn.ConnectTimeoutException"};
        List<URL> jars = new ArrayList<>();
        for (String name : shadowed) {
            // Finds every copy of each class on the class path and keeps the jar URL of each copy
            // outside android-all. Cutting the path at "!/" leaves only the jar itself.
            for (URL url : java.util.Collections.list(ClassLoader.getSystemClassLoader()
                    .getResources(name.replace('.', '/') + ".class"))) {
                String path = url.getPath();
                if (!path.contains("android-all")) jars.add(new URL(path.substring(0, path.indexOf("!/"))));
            }
        }
        // With a null parent, this loader sees only those jars. loadClass therefore returns the
        // jar's copy, while Class.forName returns the copy in use.
        try (URLClassLoader jarOnly = new URLClassLoader(jars.toArray(new URL[0]), null)) {
            for (String name : shadowed) {
                Set<String> loaded = members(Class.forName(name));
                // Every public method or field of the jar's copy must exist on the loaded copy
                // with the same parameter types. Extra members on the loaded copy are allowed.
                for (String member : members(jarOnly.loadClass(name))) {
                    assertTrue(name + " as loaded lacks " + member, loaded.contains(member));
                }
            }
        }
    }

    /**
     * Builds keys from the method name plus its parameter types, so m(int) becomes "m[int]".
     * Fields use their bare name, which lets methods that differ only in parameter types stay
     * distinct.
     */
    private static Set<String> members(Class<?> c) {
        Set<String> out = new HashSet<>();
        List<Member> all = new ArrayList<>(Arrays.asList(c.getMethods()));
        all.addAll(Arrays.asList(c.getFields()));
        for (Member m : all) {
            String params = m instanceof Method ? Arrays.toString(((Method) m).getParameterTypes()) : "";
            out.add(m.getName() + params);
        }
        return out;
    }
}
