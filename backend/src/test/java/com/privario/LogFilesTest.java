/*
 * Checks HsUmApplication's two log writers end to end. LogOut lines are written into files under
 * temporary folders by background threads, so the test polls for the files instead of reading them
 * at once. The deep writer keeps one tag at a chosen level or above; the all writer, started with
 * false, keeps only errors. The stop calls end the writing.
 */
package com.privario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.Player.Source.LogOut;
import com.Player.web.websocket.SdkTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The application's log threads write the SDK's log lines into files under a directory. */
@RunWith(RobolectricTestRunner.class)
public class LogFilesTest extends SdkTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Polls up to 50 times with 100 ms pauses, about five seconds in all, for exactly one file
     * whose name starts with prefix and whose text holds expected. No file, or more than one,
     * counts as not ready, and an AssertionError ends the wait.
     */
    private static String waitForFile(File dir, String prefix, String expected) throws Exception {
        for (int i = 0; i < 50; i++) {
            File[] files = dir.listFiles((d, name) -> name.startsWith(prefix));
            if (files != null && files.length == 1) {
                String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
                if (text.contains(expected)) return text;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + prefix + " file holding " + expected + " in " + dir);
    }

    @Test
    public void deepLogKeepsOneTagAtItsLevelAndAllLogKeepsErrorsOnly() throws Exception {
        HsUmApplication app = (HsUmApplication) RuntimeEnvironment.getApplication();
        File deepDir = folder.newFolder("deep");
        File allDir = folder.newFolder("all");
        // Only tag camera at Log.INFO or above goes to this file, so the debug line and the error
        // line of tag other are left out.
        app.startLogDeepInfo("camera", deepDir.getPath(), Log.INFO);
        // With false, this writer keeps only errors, as the assertions below show.
        app.startLogAllInfos(false, allDir.getPath());

        LogOut.d("camera", "debug line");
        LogOut.i("camera", "info line");
        LogOut.e("other", "error line");
        app.stopLogDeepInfo();
        app.stopLogAllInfos();
        LogOut.i("camera", "after stop");

        String deep = waitForFile(deepDir, "deep_", "I/camera: info line");
        assertFalse(deep.contains("debug line"));
        assertFalse(deep.contains("error line"));
        String all = waitForFile(allDir, "all_", "E/other: error line");
        assertFalse(all.contains("info line"));
        // Gives the writer threads time after the stop; the line logged after stopLogDeepInfo must
        // still be missing.
        Thread.sleep(300);
        assertFalse(waitForFile(deepDir, "deep_", "info line").contains("after stop"));
    }

    @Test
    public void logSystemInfoLogsTheDeviceFacts() {
        HsUmApplication app = (HsUmApplication) RuntimeEnvironment.getApplication();
        app.logSystemInfo(app);
        // ShadowLog captures android.util.Log calls, so this counts exactly five entries under tag
        // appinfo, the last ending with Build.VERSION.SDK_INT.
        assertEquals(5, ShadowLog.getLogsForTag("appinfo").size());
        assertTrue(ShadowLog.getLogsForTag("appinfo").get(4).msg.endsWith(String.valueOf(android.os.Build.VERSION.SDK_INT)));
    }
}
