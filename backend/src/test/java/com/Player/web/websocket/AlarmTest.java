/*
 * Robolectric tests of alarm listing, deletion and alarm settings through ClientCore against the
 * replacement server. userWithAlarms signs in, adds two devices and seeds five alarms. The fifth
 * alarm sits on a device the user does not own, so every query and delete here must leave it out
 * or leave it in place. Index order in the returned list matches seeding order, and each alarm is
 * seeded one day after the previous one. Newest-first replies therefore list the indexes in
 * reverse. The @After method resets static alarm state in ClientCore and WebRequest, because it
 * outlives a test.
 */
package com.Player.web.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.ResponseAddNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Alarms of the user's devices and their settings, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends ServerTest {
    /**
     * HALL and YARD are added to the user's account; OTHER never is.
     */
    private static final String HALL = "UMIDHALL00000001";
    private static final String YARD = "UMIDYARD00000001";
    private static final String OTHER = "UMIDOTHER0000001";

    @After
    public void dropAlarmStatics() {
        // These are statics, so a test that sets them, like the local-login one, would otherwise
        // leak into later tests.
        ClientCore.isSuportLocalAlarmPush = false;
        WebRequest.client_token = "";
        WebRequest.alarmSettings(null);
    }

    /**
     * A fresh handler per call means a reply can only be matched to the request that made it.
     */
    private static Message call(Consumer<Replies> job) {
        Replies replies = new Replies();
        job.accept(replies);
        return replies.await();
    }

    /** Signs in and adds two cameras; the four alarms on them and one on a device of nobody's. */
    private List<String> userWithAlarms() {
        signIn("alice", "pw1");
        for (String umid : new String[]{HALL, YARD}) {
            String name = umid.equals(HALL) ? "Hall" : "Yard";
            // Each added device must get 200, or the alarms seeded on it would not count as the
            // user's.
            Message added = call(r -> core.addNodeInfo(name, "0", 2, 2, 1001, umid, "", 0, "admin", "pw", 1, 0, 0, 0, 0, r));
            assertEquals(200, ((ResponseAddNode) added.obj).h.e);
        }
        List<String> ids = new ArrayList<>();
        ids.add(server.state().seedAlarm(HALL, 1, "2025-01-01 10:00:00", "motion", ""));
        ids.add(server.state().seedAlarm(YARD, 1, "2025-01-02 10:00:00", "motion", ""));
        ids.add(server.state().seedAlarm(YARD, 3, "2025-01-03 10:00:00", "video loss", ""));
        ids.add(server.state().seedAlarm(HALL, 2, "2025-01-04 10:00:00", "sound", ""));
        ids.add(server.state().seedAlarm(OTHER, 1, "2025-01-05 10:00:00", "motion", ""));
        return ids;
    }

    private static List<String> ids(Message m) {
        List<String> out = new ArrayList<>();
        for (ResponseQueryAlarm.Alarm a : ((ResponseQueryAlarm) m.obj).b.alarms) out.add(a.alarm_id);
        return out;
    }

    /**
     * The result keeps the server's stored order. Only ids of devices starting with "UMID" are
     * kept, which covers all three test devices.
     */
    private List<String> alarmsOnServer() {
        List<String> out = new ArrayList<>();
        for (Object a : server.state().snapshot().getJSONArray("alarms")) {
            String dev = ((JSONObject) a).getString("dev_id");
            if (dev.startsWith("UMID")) out.add(((JSONObject) a).getString("alarm_id"));
        }
        return out;
    }

    @Test
    public void userSeesAndDeletesTheAlarmsOfHisTwoDevicesOnly() {
        List<String> a = userWithAlarms();
        Message list = call(r -> core.queryAlarmList(r));
        ResponseQueryAlarm all = (ResponseQueryAlarm) list.obj;
        assertEquals(200, all.h.e);
        assertEquals(4, all.b.total);
        // Newest first gives indexes 3, 2, 1, 0. Index 4 is on OTHER and is left out, which is why
        // total is 4.
        assertEquals(List.of(a.get(3), a.get(2), a.get(1), a.get(0)), ids(list));
        // The device name in each alarm comes from the name given when the device was added; the
        // newest alarm is on HALL.
        assertEquals("Hall", all.b.alarms.get(0).dev_name);

        assertEquals(200, ((ResponseCommon) call(r -> core.deleteAlarm(a.get(0), r)).obj).h.e);
        assertEquals(200, ((ResponseCommon) call(r -> core.deleteAlarm(new String[]{a.get(1), a.get(2)}, r)).obj).h.e);
        // An alarm of someone else's device is refused and stays.
        assertEquals(404, ((ResponseCommon) call(r -> core.deleteAlarm(a.get(4), r)).obj).h.e);
        // Index 3 remains from the user's alarms, and index 4 remains because a delete of an
        // unowned device's alarm is refused.
        assertEquals(List.of(a.get(3), a.get(4)), alarmsOnServer());
    }

    @Test
    public void queriesFilterByDeviceEventAndTimeAndPageNewestFirst() {
        List<String> a = userWithAlarms();
        // YARD with events 1 or 3 matches indexes 1 and 2. The time range ends with the second
        // seeded day, so only index 1 remains.
        Message one = call(r -> core.queryAlarm(1, 1, null, YARD, new int[]{1, 3}, "2025-01-01 00:00:00",
                "2025-01-02 23:59:59", r));
        assertEquals(List.of(a.get(1)), ids(one));
        assertEquals(1, ((ResponseQueryAlarm) one.obj).b.total);

        // Both devices, unfiltered, give 3, 2, 1, 0 newest first. With the first two arguments at
        // 2 and 3, only index 0 is left on that page, while total still counts all four.
        Message page2 = call(r -> core.queryAlarm1(2, 3, null, new String[]{HALL, YARD}, null, null, null, r));
        assertEquals(List.of(a.get(0)), ids(page2));
        assertEquals(4, ((ResponseQueryAlarm) page2.obj).b.total);

        // Zero for the first two arguments still returns the match. Event 2 on HALL matches index
        // 3 alone.
        assertEquals(List.of(a.get(3)), ids(call(r -> core.queryAlarm(0, 0, null, HALL, new int[]{2}, null, null, r))));
        // The per-device list returns YARD's alarms, indexes 2 and 1, newest first.
        assertEquals(List.of(a.get(2), a.get(1)), ids(call(r -> core.queryAlarmList(YARD, r))));
    }

    @Test
    public void deleteAllRemovesWhatTheFiltersNameThenEverythingOfTheUser() {
        List<String> a = userWithAlarms();
        // Filters combine: only event 1 on YARD is removed, which is index 1.
        call(r -> core.deleteAllAlarm(null, null, YARD, new int[]{1}, null, null, r));
        assertEquals(List.of(a.get(0), a.get(2), a.get(3), a.get(4)), alarmsOnServer());
        // A start time alone removes the user's alarms from the fourth seeded day on, which is
        // index 3. Index 4 is newer but is on OTHER, so it stays.
        call(r -> core.deleteAllAlarm(null, null, null, null, "2025-01-04 00:00:00", null, r));
        assertEquals(List.of(a.get(0), a.get(2), a.get(4)), alarmsOnServer());
        // With no filters every remaining alarm of the user goes, and index 4 is still kept.
        assertEquals(200, ((ResponseCommon) call(r -> core.deleteAllAlarm(r)).obj).h.e);
        assertEquals(List.of(a.get(4)), alarmsOnServer());
    }

    @Test
    public void settingsAreStoredPerDeviceWithThePushTokenAsDefaultNotifyParam() {
        userWithAlarms();
        core.setPushToken("token-1");
        // An empty notify parameter is stored as the push token set just before.
        call(r -> core.alarmSettings(1, "", new int[]{1, 2}, r, HALL));
        // The extended form stores its explicit notify parameter and its extra value, which the
        // query shows as disable_notify 1.
        call(r -> core.alarmSettingsEx(1, "mail:alice", new int[]{3}, 1, r, YARD));

        ResponseQueryAlarmSettings hall = (ResponseQueryAlarmSettings) call(r -> core.queryAlarmSettings(HALL, r)).obj;
        assertEquals(1, hall.b.settings.size());
        assertEquals("token-1", hall.b.settings.get(0).notify_param);
        assertEquals(List.of(1, 2), hall.b.settings.get(0).alarm_events);
        assertEquals(0, hall.b.settings.get(0).disable_notify);

        // First argument 2 with an empty event list leaves HALL with no stored setting, so the
        // query of both devices returns only YARD's.
        call(r -> core.alarmSettings(2, "", new int[0], r, HALL));
        ResponseQueryAlarmSettings both = (ResponseQueryAlarmSettings) call(
                r -> core.queryAlarmSettings(new String[]{HALL, YARD}, r)).obj;
        assertEquals(1, both.b.settings.size());
        assertEquals(YARD, both.b.settings.get(0).dev_id);
        assertEquals("mail:alice", both.b.settings.get(0).notify_param);
        assertEquals(1, both.b.settings.get(0).disable_notify);
    }

    @Test
    public void localLoginSendsNoLoginBodiesScopedToTheClientOrAnswers4() {
        // With local push enabled and local mode on, the empty login succeeds without an account
        // on the server.
        ClientCore.isSuportLocalAlarmPush = true;
        core.setLocalList(true);
        discover();
        assertEquals(200, ((ResponseCommon) call(r -> core.loginServerAtUserId("", "", "", r)).obj).h.e);
        P2pConnectInfo porch = new P2pConnectInfo();
        porch.umid = HALL;
        porch.dev_name = "Porch";
        // The local device list supplies the names: the reply below names HALL's alarm "Porch"
        // instead of a server-side name.
        core.alarmSettings(new P2pConnectInfo[]{porch});
        assertEquals(200, ((ResponseCommon) call(r -> core.alarmSettings(1, "", new int[]{1}, r, HALL)).obj).h.e);
        String mine = server.state().seedAlarm(HALL, 1, "2025-01-01 10:00:00", "motion", "");
        String other = server.state().seedAlarm(YARD, 1, "2025-01-02 10:00:00", "motion", "");

        // Only the alarm of the device in the local list comes back; YARD's is not returned.
        Message list = call(r -> core.queryAlarmList(r));
        assertEquals(List.of(mine), ids(list));
        assertEquals("Porch", ((ResponseQueryAlarm) list.obj).b.alarms.get(0).dev_name);

        ClientCore.isSuportLocalAlarmPush = false;
        // With local push switched off the request is answered on the client: what is
        // CLIENT_UNSUPPORT_LOCAL_PUSH, obj is null, and both seeded alarms stay on the server.
        Message refused = call(r -> core.deleteAllAlarm(r));
        assertEquals(ClientCore.CLIENT_UNSUPPORT_LOCAL_PUSH, refused.what);
        assertNull(refused.obj);
        assertEquals(List.of(mine, other), alarmsOnServer());
    }
}
