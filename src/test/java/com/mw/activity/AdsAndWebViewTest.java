/*
 * Robolectric tests that drive screens through their lifecycle. They check that the banner sits in
 * a screen's ad container only while it is resumed, that an interstitial request with nothing
 * loaded turns on the best-deal offer instead, and that the web viewer loads ordinary links itself
 * but hands store links to the system. Each test starts the local servers first and waits for
 * outstanding requests afterwards.
 */
package com.mw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWAdMgr;
import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.tambola.android.HelpActivity;
import com.zalveren.tambola.android.R;
import com.zalveren.tambola.android.StandInServers;
import com.zalveren.tambola.android.game.MainGameActivity;
import com.zalveren.tambola.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The banner in a screen's ad container, the interstitial that never loads, and the web viewer. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndWebViewTest {

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        // Clears the static remote game server reference so each test starts without one.
        GameServer.remoteServer = null;
    }

    @After
    public void awaitRequests() throws Exception {
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    @Test
    public void theBannerIsInTheAdContainerWhileTheScreenIsResumed() {
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
        // Runs posted main-thread work so the banner has been placed before the container is
        // inspected.
        ShadowLooper.idleMainLooper();
        ViewGroup container = controller.get().findViewById(R.id.gameActivityAdContainer);
        MWAdMgr ads = MWAdMgr.getInstance(MWDeviceGlobals.config);
        // The container holds exactly one child, and it is the ad manager's own banner layout
        // object.
        assertEquals(1, container.getChildCount());
        assertSame(ads.adwhirlLayout, container.getChildAt(0));

        controller.pause(); // stopAds
        // Pausing removes the banner from the container rather than hiding it, so the child count
        // drops to zero.
        assertEquals(0, container.getChildCount());
        controller.resume(); // startAds, and the banner is placed again
        // Placing the banner again after resume is posted work, hence the second idle before the
        // check.
        ShadowLooper.idleMainLooper();
        assertSame(ads.adwhirlLayout, container.getChildAt(0));
    }

    @Test
    public void withNoInterstitialLoadedTheGameOffersTheBestDealInstead() {
        // Turns interstitial mode on and resets the static best-deal flag, so the state before
        // showAd is known to be false.
        MWAdMgr.getInstance(MWDeviceGlobals.config).interstitial = true;
        MWActivity.ShowBestDeal = false;
        // Skips native library loading, which the game screen would otherwise attempt during
        // create.
        GdxNativesLoader.disableNativesLoading = true;
        // created only: resuming would start the interstitial poll timer, and pausing the libgdx view waits for GL
        MainGameActivity game = Robolectric.buildActivity(MainGameActivity.class).create().get();
        assertFalse(MWActivity.ShowBestDeal);
        // Interstitials are on but none has loaded, so showAd sets ShowBestDeal instead of showing
        // an ad.
        game.showAd();
        assertTrue(MWActivity.ShowBestDeal);
    }

    @Test
    public void theWebViewerOpensItsUrlAndSendsStoreLinksToTheStore() {
        // The viewer loads whatever WEB_URL holds when it starts, so the field is set before the
        // activity is built.
        MWActivity.WEB_URL = "http://web.example/more_games";
        MWWebViewer viewer = Robolectric.buildActivity(MWWebViewer.class).setup().get();
        assertEquals("http://web.example/more_games", shadowOf(viewer.webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(viewer.webView).getWebViewClient();
        // An ordinary http link returns false, so the web view loads it itself and no activity is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(viewer.webView, "http://web.example/page2"));
        assertNull(shadowOf(viewer).getNextStartedActivity());
        // A market: link is intercepted (true) and started as an ACTION_VIEW intent carrying the
        // same URI.
        assertTrue(client.shouldOverrideUrlLoading(viewer.webView, "market://details?id=com.zalveren.wof"));
        Intent store = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zalveren.wof", store.getDataString());
    }
}
