/*
 * Opens each secondary screen the way a player would: openFromHome builds Home, taps one button
 * and checks that the started intent names the expected activity, and the test then builds that
 * activity from the intent. The leaderboard test records each LeaderboardActivity created, through
 * a proxied lifecycle callback, to count how often the screen is redisplayed after the account
 * sync. The settings and statistics tests check values that persist, in Settingsdata and in the
 * saved game data, and read them back through a second screen or through readGameData. The help
 * test checks the bundled page and the intent of the rate button.
 */
package com.zalveren.tambola.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalveren.tambola.android.data.GameData;
import com.zalveren.tambola.android.data.Settingsdata;
import com.zalveren.tambola.android.scoreloop.ScoreloopSDKManager;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The leaderboard, settings, statistics and help screens that Home's buttons open. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Every test here talks to StandInServers, so they are started before each one.
     */
    @Before
    public void servers() throws Exception {
        StandInServers.start();
    }

    @After
    public void awaitRequests() throws Exception {
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    /**
     * Seeds a score before the board opens. The sync must flip isScoreloopSyncDone from false to
     * true, destroy the first board and show exactly one replacement, which carries IS_SYNCHED and
     * lists the guest with that score.
     */
    @Test
    public void leaderboardSyncsTheAccountAndRedisplaysOnceWithTheLastScore() throws Exception {
        assertFalse(GameApplication.getInstance().getGameData().isScoreloopSyncDone());
        // Reports 1234 as the round balance; the last line of the redisplayed board is then
        // expected to end in "Guest: 1234".
        ScoreloopSDKManager.getInstance().getScoreListener().updateScore(1234, 0); // a round's balance
        List<Activity> boards = new ArrayList<>();
        // Registered before any board is built, so the first LeaderboardActivity is recorded too.
        // boards.get(0) is that first board, which must end up destroyed, and the controller's
        // current activity must be the second one.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(onCreated(activity -> {
            if (activity instanceof LeaderboardActivity)
                boards.add(activity);
        }));
        Intent open = openFromHome(R.id.leaderboardButton, LeaderboardActivity.class);
        ActivityController<LeaderboardActivity> board = Robolectric.buildActivity(LeaderboardActivity.class, open).setup();

        // a guest's account is synced down; the change redisplays the screen once, which does not sync again
        StandInServers.waitFor("the redisplay", () -> boards.size() >= 2);
        assertTrue(GameApplication.getInstance().getGameData().isScoreloopSyncDone());
        assertTrue(board.get().getIntent().getBooleanExtra("IS_SYNCHED", false));
        assertTrue(boards.get(0).isDestroyed());
        assertSame(boards.get(1), board.get());
        // Running the main looper a further second gives any extra redisplay time to happen; the
        // count must still be two, which shows that the synced screen does not sync again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, boards.size());
        assertFalse(board.get().isFinishing());
        // The first child of the content view must be a TextView holding the board; the assertion
        // message prints its whole text if the check fails.
        TextView entry = (TextView) ((ViewGroup) board.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(entry.getText().toString(), entry.getText().toString().endsWith("\nGuest: 1234"));
    }

    @Test
    public void settingsTogglesAndVoiceGenderAreSaved() throws Exception {
        Intent open = openFromHome(R.id.settingsButton, SettingsActivity.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // Sound effects start checked, so one click turns them off; the other two toggles must
        // also start on, because a single click on each has to leave them saved as off.
        assertTrue(((CheckBox) settings.findViewById(R.id.soundEffectsCheckBox)).isChecked());
        settings.findViewById(R.id.soundEffectsCheckBox).performClick();
        settings.findViewById(R.id.gameMusicToggle).performClick();
        settings.findViewById(R.id.allownotifications).performClick();

        settings.findViewById(R.id.soundsgender).performClick();
        Dialog voices = ShadowDialog.getLatestDialog();
        voices.findViewById(R.id.gender_female).performClick();
        // Choosing a voice closes the dialog at once and updates the label on the settings screen.
        assertFalse(voices.isShowing());
        assertEquals("Sounds: Female", ((TextView) settings.findViewById(R.id.soundsgender_textview)).getText().toString());

        Settingsdata saved = Settingsdata.getInstance(settings);
        assertFalse(saved.isSoundEffectsOn());
        assertFalse(saved.isGameMusicOn());
        assertFalse(saved.isShowNotifyOn());
        assertFalse(saved.isSoundsGenderMale());

        // a new settings screen shows what was saved; male switches the voice back
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.soundEffectsCheckBox)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.gameMusicCheckBox)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.showNotificationsCheckBox)).isChecked());
        again.findViewById(R.id.soundsgender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gender_male).performClick();
        assertTrue(Settingsdata.getInstance(again).isSoundsGenderMale());
        assertEquals("Sounds: Male", ((TextView) again.findViewById(R.id.soundsgender_textview)).getText().toString());
    }

    @Test
    public void statisticsShowTheSavedCountersPerGameType() throws Exception {
        // the statistics as the app saves them, restored by the app's own reader
        GameApplication app = GameApplication.getInstance();
        // Starts from the app's current game data as JSON and replaces only the statistics entry,
        // which is stored as a JSON string rather than a nested object.
        JSONObject data = new JSONObject(app.getGameData().toJsonString()).put(GameData.GAME_STATISTICS,
                "{\"T90_TICKETSPLAYED\":40,\"T90_PLAYERWON\":3,\"T75_TICKETSPLAYED\":12,\"T75_PLAYERWON\":2,"
                + "\"HIGHESTCOINLEVEL\":1250000,\"T90_BIGGESTWON\":25000,\"T75_BIGGESTWON\":7500}");
        // A file and a key with the same name, holding an outer object with a gameData entry, is
        // the layout that readGameData reads back.
        app.getSharedPreferences("_SurrogateActivityFile_", Context.MODE_PRIVATE).edit()
                .putString("_SurrogateActivityFile_", new JSONObject().put("gameData", data.toString()).toString()).commit();
        // After readGameData the in-memory game data holds these counters; Home is built only
        // afterwards, so the screen sees them.
        app.readGameData();

        Intent open = openFromHome(R.id.statisticsButton, StatisticsActivity.class);
        Activity stats = Robolectric.buildActivity(StatisticsActivity.class, open).setup().get();
        assertEquals("Bingo 75 tickets played: 12", text(stats, R.id.ticketsPlayed75));
        assertEquals("Bingo 75 tickets won: 2", text(stats, R.id.ticketsWon75));
        // The Bingo 75 lines show the T75 counters and the Tambola 90 lines the T90 ones; amounts
        // get thousands separators, so 7500 shows as 7,500 and 1250000 as 1,250,000.
        assertEquals("Bingo 75 biggest win: 7,500", text(stats, R.id.biggestWin75));
        assertEquals("Tambola 90 tickets played: 40", text(stats, R.id.ticketsPlayed90));
        assertEquals("Tambola 90 tickets won: 3", text(stats, R.id.ticketsWon90));
        assertEquals("Tambola 90 biggest win: 25,000", text(stats, R.id.biggestWin90));
        assertEquals("Highest coin level: 1,250,000", text(stats, R.id.highestCoinLevel));
    }

    @Test
    public void helpShowsTheBundledPageAndRateOpensTheStore() throws Exception {
        Intent open = openFromHome(R.id.helpButton, HelpActivity.class);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, open).setup().get();
        WebView page = help.findViewById(R.id.webview_helpContent_a);
        assertEquals("file:///android_asset/helppage_a.html", shadowOf(page).getLastLoadedUrl());
        // Reading at least one byte from the asset proves that the page the WebView loads is
        // actually bundled.
        assertTrue(help.getAssets().open("helppage_a.html").read() >= 0);

        // Rate must start a VIEW intent on the store's details URI for this package.
        help.findViewById(R.id.rate_help).performClick();
        Intent rate = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.zalveren.tambola.android", rate.getDataString());
    }

    /** Builds Home, taps one of its buttons and returns the intent it started for the expected screen. */
    private static Intent openFromHome(int button, Class<? extends Activity> screen) {
        // Builds a new Home on each call; the assertion fails the test when the tap starts a
        // different screen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(button).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Activity lifecycle callbacks that report only each created activity. */
    private static Application.ActivityLifecycleCallbacks onCreated(Consumer<Activity> created) {
        // A dynamic proxy implements every callback of the interface, but forwards only
        // onActivityCreated. Returning null from the rest is correct because every method of this
        // interface returns void.
        return (Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(ScreensTest.class.getClassLoader(),
                new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onActivityCreated"))
                        created.accept((Activity) args[0]);
                    return null;
                });
    }

    /**
     * The view with that id must be a TextView, or the cast throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
