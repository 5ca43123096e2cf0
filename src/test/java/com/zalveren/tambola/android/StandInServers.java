package com.zalveren.tambola.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mw.commonutils.NotifyClient;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServerStandIn;
import standin.ProfileServerStandIn;

/**
 * Test support: the stand-in profile and game servers, started once per test JVM on loopback
 * (unless the setting mw.server already names running ones), and a wait that keeps the main
 * looper running while the app's background requests answer.
 */
public final class StandInServers {
    public static GameServerStandIn game;
    public static ProfileServerStandIn profile;

    private StandInServers() {
    }

    /** Points the app at the stand-ins and returns the mw.server setting. */
    public static synchronized String start() throws Exception {
        String server = System.getProperty("mw.server");
        if (server != null && server.length() > 0)
            return server;
        game = new GameServerStandIn(0);
        game.countDownSeconds = 1;
        game.calloutPeriodMillis = 200;
        game.calloutDelayMillis = 200;
        int gamePort = game.start();
        profile = new ProfileServerStandIn(0, "127.0.0.1:" + gamePort);
        server = "http://127.0.0.1:" + profile.start();
        System.setProperty("mw.server", server);
        // Twitter's sign-in takes its addresses from mw.server once, when NotifyClient is loaded: load it
        // now, not while a test points mw.server elsewhere
        Class.forName(NotifyClient.class.getName());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /**
     * For an @After: waits until none of the app's requests (MWHttpConnection threads) is out and
     * runs the main looper, so their answers reach the test that made them. Robolectric keeps the
     * main looper from test to test, so an answer posted after a test ended would run in the next
     * test, against that test's new app (a sync_account answer signs a fresh install in as the
     * previous test's account). Fails after ten seconds.
     */
    public static void awaitRequests() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            for (Thread request : requestsOut())
                request.join(Math.max(1, end - System.currentTimeMillis()));
            shadowOf(Looper.getMainLooper()).idle(); // the answers, which may make new requests
            if (requestsOut().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("app requests still out after ten seconds: " + requestsOut());
        }
    }

    private static List<Thread> requestsOut() {
        List<Thread> out = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("MWHttpConnection") && thread.isAlive())
                out.add(thread);
        return out;
    }
}
