package com.zalveren.tambola.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
}
