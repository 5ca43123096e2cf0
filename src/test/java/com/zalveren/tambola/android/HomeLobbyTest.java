/*
 * Tests HomeActivity's lobby under Robolectric. Each test builds the activity with setup(), and
 * some then drive pause and resume through the controller to rerun the checks done on resume.
 * Assertions cover the GameBank balance, the top-bar text, overlays, dialogs and started Intents.
 * Static helpers, also used by other tests, put game data into a known state: noOverlayToday
 * removes the daily bonus and house ad, signIn creates a Facebook-linked account over the app's
 * HTTP path, and get blocks for an MWHttpConnection answer. setUp and tearDown restore the crash
 * handler, Facebook sign-out and remote server state.
 */
package com.zalveren.tambola.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.mw.commonutils.MWAdMgr;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpConnection;
import com.zalveren.tambola.android.data.GameBank;
import com.zalveren.tambola.android.data.GameData;
import com.zalveren.tambola.android.user.AccountManager;
import com.zalveren.tambola.android.user.AccountUser;
import com.zalveren.tambola.android.utils.BaseConnectionCallback;
import com.zalveren.tambola.server.GameServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Home lobby: player, coins, remote config, daily bonus, top-up, account sync, leaving, update popup. */
@RunWith(RobolectricTestRunner.class)
public class HomeLobbyTest {

    /**
     * Kept before each test and put back after it, so the handler Home installs does not remain in
     * place for later tests.
     */
    private Thread.UncaughtExceptionHandler crashHandler;

    @Before
    public void setUp() throws Exception {
        crashHandler = Thread.getDefaultUncaughtExceptionHandler(); // Home installs its own, which exits the process
        StandInServers.start();
        LoginManager.getInstance().logOut();
        LoginManager.setStandInUser(null, null, null, null);
        // Starts each test with no remote server; tearDown disconnects a connected one and clears
        // it again.
        GameServer.remoteServer = null;
        // A known starting balance; tests that depend on the amount set their own.
        bank().setAvailableCoins(5000);
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // A server that is null or no longer connected is only cleared, not disconnected.
        if (GameServer.remoteServer != null && GameServer.remoteServer.isConnected())
            GameServer.remoteServer.disconnect();
        GameServer.remoteServer = null;
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    static GameData gameData() {
        return GameApplication.getInstance().getGameData();
    }

    static GameBank bank() {
        return gameData().getGameBank();
    }

    /**
     * Formats as dd-MM-yyyy in GMT, so a day ends at GMT midnight whatever the machine's zone; the
     * bonus tests store and compare dates in this form.
     */
    static String gmtDay(long millis) {
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(new Date(millis));
    }

    /** Today's bonus already taken and the house-ad popup just shown: Home opens with no overlay. */
    public static void noOverlayToday() throws Exception {
        // Records today as the last bonus day, so Home neither grants the bonus nor shows the
        // daily overlay.
        gameData().setBonusLastDate(gmtDay(System.currentTimeMillis()));
        // The current time under LASTDOWNLOADPOPUP makes the house ad count as just shown;
        // removing the key makes it due.
        MWDeviceGlobals.config.put("LASTDOWNLOADPOPUP", System.currentTimeMillis());
    }

    /** A new Facebook-linked account from the backend (create_fb), kept as the app keeps a signed-in user. */
    public static AccountUser signIn(String name, String picture) throws Exception {
        // System.nanoTime gives each call its own fbid for create_fb.
        String query = AccountManager.getInstance().getCreateUserQuery(gameData().getUdid(), "fb" + System.nanoTime(), name, picture);
        String answer = get(query);
        AccountUser user = AccountManager.parseAccountResponse(answer);
        gameData().setUser(user);
        return user;
    }

    /**
     * Fetches through the app's own MWHttpConnection and polls until the success callback stores
     * the body. Only connectionSuccessful is overridden, so a failed request is never recorded and
     * the call waits as long as waitFor allows.
     */
    static String get(String url) throws Exception {
        // Carries the body from the callback to this thread.
        AtomicReference<String> answer = new AtomicReference<>();
        new MWHttpConnection(url, new BaseConnectionCallback() {
            @Override
            public void connectionSuccessful(MWHttpConnection conn, String data) {
                answer.set(data);
            }
        }).fetch();
        StandInServers.waitFor(url, () -> answer.get() != null);
        return answer.get();
    }

    static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Only the ACTION_DOWN event is sent, and it goes straight to onKeyDown.
     */
    public static void back(HomeActivity home) {
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * A pushed balance is applied on the first start. A second start that gets the same push
     * version leaves a balance set in between alone.
     */
    @Test
    public void lobbyShowsThePlayerAndAPushedBalanceIsAppliedOncePerVersion() throws Exception {
        AccountUser user = signIn("ann", "");
        gameData().setPlayerAvatarId(3);
        noOverlayToday();
        // Version 2 with balance 12345 for this account.
        StandInServers.profile.setPush(user.getRdsId(), 2, 12345);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Ann", text(home, R.id.playerName_home_topbar));
        BitmapDrawable avatar = (BitmapDrawable) ((ImageView) home.findViewById(R.id.imgPlayer)).getDrawable();
        // Stored avatar id 3 is drawn from avatar_4.
        assertEquals(R.drawable.avatar_4, shadowOf(avatar.getBitmap()).getCreatedFromResId());
        StandInServers.waitFor("the pushed balance", () -> bank().getAvailableCoins() == 12345);
        // 12345 is shown as dollars with a thousands comma.
        assertEquals("$12,345", text(home, R.id.playerCoins_home_topbar));
        assertTrue(shadowOf(home).getDialogById(500).isShowing());
        assertTrue(MWDeviceGlobals.config.has("cfg_net"));
        MWAdMgr ads = MWAdMgr.getInstance(MWDeviceGlobals.config);
        // The fetched config also sets up MWAdMgr: interstitials on and a waittime of 120000.
        assertTrue(ads.interstitial);
        assertEquals(120000, ads.waittime);

        // The next start gets the same push version again: the balance stays.
        bank().setAvailableCoins(700);
        // With cfg_net gone, its return shows that the second start has fetched the config again,
        // and only then is the balance checked.
        MWDeviceGlobals.config.remove("cfg_net");
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInServers.waitFor("the remote config", () -> MWDeviceGlobals.config.has("cfg_net"));
        assertEquals(700, (long) bank().getAvailableCoins());
        assertEquals("$700", text(again, R.id.playerCoins_home_topbar));
    }

    /**
     * With no bonus date stored, opening Home turns 1000 into 1500. A resume on the same day adds
     * nothing. Moving the last date back one GMT day makes the next resume add 500 again, giving
     * 2000.
     */
    @Test
    public void dailyBonusIsGivenOncePerGmtDay() throws Exception {
        bank().setAvailableCoins(1000);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertEquals(1500, (long) bank().getAvailableCoins());
        assertEquals("$1,500", text(home, R.id.playerCoins_home_topbar));
        View overlay = home.findViewById(R.id.dailyGiftDialogParentParent);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        back(home); // closes the overlay, does not ask to leave
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        controller.pause().resume();
        assertEquals(1500, (long) bank().getAvailableCoins());

        // One day in milliseconds, 86,400,000; the L makes the product a long.
        gameData().setBonusLastDate(gmtDay(System.currentTimeMillis() - 24 * 3600 * 1000L));
        controller.pause().resume();
        assertEquals(2000, (long) bank().getAvailableCoins());
    }

    /**
     * The bonus is taken but the house ad is due, so the overlay shows the ad; OK hides it and
     * opens the store page of the advertised game.
     */
    @Test
    public void theBonusOverlaysGameAdInstallOpensItsStorePage() throws Exception {
        noOverlayToday();
        MWDeviceGlobals.config.remove("LASTDOWNLOADPOPUP"); // the house ad is due
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View overlay = home.findViewById(R.id.dailyGiftDialogParentParent);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        home.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // The index of the ad that was shown is read back from the config; it picks the package id
        // in CurrentDownload.ids.
        int ad = MWDeviceGlobals.config.getInt("#download_house_clicked_ad##");
        assertEquals("market://details?id=" + CurrentDownload.ids[ad], shadowOf(home).getNextStartedActivity().getDataString());
    }

    /**
     * At exactly 50 coins nothing changes. At 30, the next resume sets the balance to 500 and
     * shows the toast.
     */
    @Test
    public void aBalanceBelowFiftyIsToppedUpToFiveHundred() throws Exception {
        noOverlayToday();
        bank().setAvailableCoins(50);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(50, (long) bank().getAvailableCoins());

        bank().setAvailableCoins(30);
        controller.pause().resume();
        assertEquals(500, (long) bank().getAvailableCoins());
        assertEquals("$500", text(controller.get(), R.id.playerCoins_home_topbar));
        assertTrue(ShadowToast.showedToast("Your Cash Stack has gone below $50. "
                + "You are given additional $500 to enjoy yourself playing!"));
    }

    /**
     * A score of 9000 saved for this account elsewhere replaces the local 1000. Sync stores it in
     * the config on start, and the next resume applies it to the bank.
     */
    @Test
    public void accountSyncRestoresTheHigherScoreTheBackendKeeps() throws Exception {
        AccountUser user = signIn("bo", "");
        get(AccountManager.getInstance().buildSaveScoreQuery(user, 9000)); // the score reached on another device
        noOverlayToday();
        bank().setAvailableCoins(1000);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The config key that sync writes is polled, because the answer arrives after setup
        // returns.
        StandInServers.waitFor("sync_account", () -> MWDeviceGlobals.config.optDouble("#s_ssyncscoreprofile_s#") == 9000);
        controller.pause().resume();
        assertEquals(9000, (long) bank().getAvailableCoins());
        assertEquals("$9,000", text(controller.get(), R.id.playerCoins_home_topbar));
    }

    /**
     * Back raises the Leaving Application dialog without finishing; its neutral button finishes
     * Home.
     */
    @Test
    public void backAsksBeforeLeavingAndYesFinishes() throws Exception {
        noOverlayToday();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        back(home);
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leaving Application", shadowOf(leave).getTitle().toString());
        assertFalse(home.isFinishing());
        leave.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The dialog button's click is delivered through the main looper, so the looper must run
        // before isFinishing turns true.
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }

    /**
     * NEW=true makes Home fetch and show the update popup and then clear the flag in its intent;
     * OK opens the app's own store page.
     */
    @Test
    public void openedWithNewHomeShowsTheUpdatePopupThatLeadsToTheStore() throws Exception {
        noOverlayToday();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("NEW", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        View overlay = home.findViewById(R.id.downloadAndGetBonusDialogParentParent);
        // The popup waits on the fetch, so its visibility is polled.
        StandInServers.waitFor("the update popup", () -> overlay.getVisibility() == View.VISIBLE);
        assertEquals("A new version is out. Update now and collect a bonus!", text(home, R.id.downloadAndGetBonusText));
        assertFalse("shown once: a recreated Home does not fetch it again", home.getIntent().getBooleanExtra("NEW", true));

        home.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zalveren.tambola.android", store.getDataString());
    }
}
