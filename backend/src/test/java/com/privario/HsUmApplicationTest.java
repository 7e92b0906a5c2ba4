/*
 * Checks HsUmApplication as Robolectric builds it from the manifest. onCreate must have handed the
 * application to the ClientCore singleton, and its activity lifecycle callbacks decide whether a
 * newly created activity is sent to the launcher instead. Launcher and Inner are empty activities,
 * used only through their class names; the second test registers Launcher with the package
 * manager.
 */
package com.privario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.SdkTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The host creates the application from the manifest and its onCreate starts the SDK. */
@RunWith(RobolectricTestRunner.class)
public class HsUmApplicationTest extends SdkTest {

    public static class Launcher extends Activity {
    }

    public static class Inner extends Activity {
    }

    @Test
    public void hostStartsApplicationWhichInitsClientCore() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof HsUmApplication);
        assertSame(app, ClientCore.getInstance().getContext());

        // The lifecycle callbacks registered by init let an activity created afterwards through.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anInnerActivityRestoredInANewProcessRestartsTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(app, Launcher.class);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Registered with a MAIN/LAUNCHER filter, so the package manager resolves Launcher as the
        // launcher activity.
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);

        // Inner is created before any Launcher in this process, as after a restore, so the
        // application starts Launcher instead.
        Activity restored = Robolectric.buildActivity(Inner.class).setup().get();
        assertEquals(Launcher.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());

        // Once Launcher has been created, a later Inner is let through with nothing started.
        Robolectric.buildActivity(Launcher.class).setup();
        Activity inner = Robolectric.buildActivity(Inner.class).setup().get();
        assertNull(shadowOf(inner).getNextStartedActivity());
    }
}
