package com.zalveren.tambola.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mw.commonutils.MWDeviceGlobals;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The app from its start: the splash, then Home with the stand-in backend answering. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Before
    public void freshInstall() throws Exception {
        SignInTest.freshInstall();
    }

    @After
    public void awaitRequests() throws Exception {
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    @Test
    public void splashOpensHomeAfterFourSecondsAndHomeAppliesTheRemoteConfig() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 3900 ms is a tenth of a second short of four seconds, so the splash must still be open;
        // the next 200 ms brings the total to 4100, past the mark.
        ShadowLooper.idleMainLooper(3900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(!splash.isFinishing());
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Home is built from the intent the splash started, so it gets whatever extras the splash
        // put in it.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        // waitFor keeps idling the main looper until the config holds cfg_net, and fails after ten
        // seconds. The name check below runs only once that answer has been applied.
        StandInServers.waitFor("the remote config", () -> MWDeviceGlobals.config.has("cfg_net"));
        TextView name = home.get().findViewById(R.id.playerName_home_topbar);
        assertEquals("Guest", name.getText().toString());
    }

    @Test
    public void aSplashLeftWithinFourSecondsOpensHomeOnlyAfterItIsBack() {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The splash is left after 1000 ms; the next 4000 ms bring the total to 5000, past four
        // seconds, yet no Home may be started while it is stopped.
        splash.pause().stop();
        ShadowLooper.idleMainLooper(4000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull("no Home while away", shadowOf(splash.get()).getNextStartedActivity());
        splash.restart().resume();
        // 4100 ms after the resume allows a whole four-second wait counted from the return.
        ShadowLooper.idleMainLooper(4100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
