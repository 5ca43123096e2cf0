/*
 * Tests MWHttpConnection against the local servers. Two requests to different hosts both reach
 * those servers: one succeeds with config JSON and one fails with 404, and both callbacks run on
 * the main thread. The second test leaves an answer queued on the main looper, calls
 * stopAndCleanup, then runs the looper to show the queued callback is discarded. Recorder captures
 * each outcome as text, along with the thread it arrived on.
 */
package com.mw.commonutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalveren.tambola.android.StandInServers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contract the screens rest on: requests go to the mw.server host, answers come on the main thread, none after a stop. */
@RunWith(RobolectricTestRunner.class)
public class MWHttpConnectionTest {

    /** Records each outcome as text, with the thread it arrived on. */
    static class Recorder implements MWHttpCallback {
        final List<String> outcomes = new ArrayList<>();
        /**
         * Thread of the last callback. It stays null if no callback ever ran, which the second
         * test relies on.
         */
        Thread thread;

        public void connectionSuccessful(MWHttpConnection conn, String data) {
            thread = Thread.currentThread();
            outcomes.add(data);
        }

        public void connectionSuccessful(MWHttpConnection conn, byte[] data, int len) {
            thread = Thread.currentThread();
            // Byte answers are recorded by length only, e.g. "bytes 512".
            outcomes.add("bytes " + len);
        }

        public void connectionFailed(MWHttpConnection conn, int code, String msg) {
            thread = Thread.currentThread();
            // A failure records only its code, so a missing page shows as "failed 404".
            outcomes.add("failed " + code);
        }
    }

    @Before
    public void servers() throws Exception {
        StandInServers.start();
    }

    @After
    public void awaitRequests() throws Exception {
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    @Test
    public void aRequestForAnyHostReachesTheLocalServerAndAnswersOnTheMainThread() throws Exception {
        Recorder config = new Recorder();
        // Neither host is local, yet both requests are answered by the servers started in
        // servers().
        new MWHttpConnection("https://configservice.example/config?appid=YOUR_APP_ID", config).fetch();
        Recorder missing = new Recorder();
        new MWHttpConnection("https://profile.example/no_such_page", missing).fetch();
        // Waits on the total count, since either answer may arrive first.
        StandInServers.waitFor("both answers", () -> config.outcomes.size() + missing.outcomes.size() == 2);

        // The config answer must be real JSON with an inapp entry under cfg.
        assertTrue(new JSONObject(config.outcomes.get(0)).getJSONObject("cfg").has("inapp"));
        assertSame(Looper.getMainLooper().getThread(), config.thread);
        assertEquals("failed 404", missing.outcomes.get(0));
        assertSame(Looper.getMainLooper().getThread(), missing.thread);
    }

    @Test
    public void anAnswerWaitingForTheMainThreadIsDroppedAfterStopAndCleanup() throws Exception {
        // Drains anything already queued, so the idle check below reacts only to this request's
        // answer.
        shadowOf(Looper.getMainLooper()).idle();
        Recorder recorder = new Recorder();
        MWHttpConnection connection = new MWHttpConnection("https://configservice.example/config", recorder);
        connection.fetch();
        // Polls every 5 ms for up to 10 seconds until the answer has been posted to the main
        // looper. If nothing arrives in that time, the assertion below fails.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
            Thread.sleep(5); // the main looper is not run, so the answer waits there
        assertTrue("the answer was posted", !shadowOf(Looper.getMainLooper()).isIdle());

        // Called after the answer was posted but before the main looper delivered it.
        connection.stopAndCleanup();
        // Running the looper now would deliver the answer if stopAndCleanup had not dropped it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.outcomes.isEmpty());
        // A null thread shows that no callback ran at all, including connectionFailed.
        assertNull(recorder.thread);
    }
}
