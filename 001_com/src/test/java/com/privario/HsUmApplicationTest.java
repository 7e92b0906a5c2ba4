package com.privario;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.SdkTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the host creates the application from the manifest and its onCreate starts the SDK. */
@RunWith(RobolectricTestRunner.class)
public class HsUmApplicationTest extends SdkTest {

    @Test
    public void hostStartsApplicationWhichInitsClientCore() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof HsUmApplication);
        assertSame(app, ClientCore.getInstance().getContext());

        // The lifecycle callbacks registered by init let an activity created afterwards through.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
