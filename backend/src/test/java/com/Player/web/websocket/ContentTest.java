/*
 * Checks the four content feeds and the banners against the replacement server's data file. Each
 * feed call runs after discover(), and the ids in its reply are compared with the entries the data
 * file lists under keys 401 to 404. Which banners come back depends on the custom flag passed to
 * setupHost. Without discovery, a feed call answers SERVER_CONNECT_FAILED with no payload.
 */
package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.Player.web.response.BannerInfo;
import com.Player.web.response.ResponseBanner;
import com.Player.web.response.ResponseContentBody;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.ServerState;

/** The content feeds and banners, served from the replacement server's data file. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest extends ServerTest {

    /**
     * Reads the server's data file from the classpath as UTF-8, so the expected values come from
     * the same file the server serves.
     */
    private static JSONObject dataFile() throws Exception {
        try (InputStream in = ServerState.class.getClassLoader().getResourceAsStream(ServerState.DATA_FILE)) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The ids of the items of a typed 401-404 reply (each class has its own b field). */
    private static List<String> itemIds(Object reply) throws Exception {
        // Reflection reaches b because the four reply classes share no declared type for it;
        // getField finds only public fields, so each class must declare b as public.
        Field b = reply.getClass().getField("b");
        List<String> ids = new ArrayList<>();
        for (ResponseContentBody.Item item : ((ResponseContentBody) b.get(reply)).items) ids.add(item.id);
        return ids;
    }

    /**
     * Keeps the banner ids in the order the server sent them, so the assertions also check that
     * order.
     */
    private static List<String> bannerIds(Message m) {
        List<String> ids = new ArrayList<>();
        for (BannerInfo banner : ((ResponseBanner) m.obj).b.banners) ids.add(banner.id);
        return ids;
    }

    @Test
    public void eachFeedListsItsEntriesOfTheDataFile() throws Exception {
        JSONObject feeds = dataFile().getJSONObject("feeds");
        discover();
        Replies replies = new Replies();
        // Order matters: the call at index i is checked against feed key 401 + i, so
        // queryInfomation is matched with 401 and getCoursesInfo with 404.
        Runnable[] calls = {() -> core.queryInfomation(replies), () -> core.getBabyInfo(replies),
                () -> core.getCookbook(replies), () -> core.getCoursesInfo(replies)};
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            Message m = replies.await();
            assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, m.what);
            List<String> expected = new ArrayList<>();
            for (Object item : feeds.getJSONArray(String.valueOf(401 + i))) {
                expected.add(((JSONObject) item).getString("id"));
            }
            assertEquals("feed " + (401 + i), expected, itemIds(m.obj));
        }
    }

    @Test
    public void bannersAreThoseOfTheClientsCustomFlag() {
        discover();
        Replies replies = new Replies();
        core.getBanners(replies);
        Message plain = replies.await();
        assertEquals(WebRequest.SERVER_RESPONSE_SUCCEED, plain.what);
        assertEquals(List.of("b1", "b2"), bannerIds(plain));

        // Running setupHost again with the custom flag "demo" makes the same call also return
        // banner b3.
        core.setupHost(HOST, 6201, CLIENT_ID, 1, "demo", "1.0", "2026", "");
        core.getBanners(replies);
        assertEquals(List.of("b1", "b2", "b3"), bannerIds(replies.await()));
    }

    @Test
    public void feedsBeforeDiscoveryFailWithoutReply() {
        Replies replies = new Replies();
        // No discover() runs first, so no server address is known yet.
        core.getCookbook(replies);
        Message m = replies.await();
        assertEquals(WebRequest.SERVER_CONNECT_FAILED, m.what);
        assertNull(m.obj);
    }
}
