package com.zalveren.tambola.android.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.android.GameApplication;
import com.zalveren.tambola.android.HelpActivity;
import com.zalveren.tambola.android.NewShareActivity;
import com.zalveren.tambola.android.PurchaseActivity;
import com.zalveren.tambola.android.StandInServers;
import com.zalveren.tambola.android.data.GameData;
import com.zalveren.tambola.server.FriendsRdsIdSender;
import com.zalveren.tambola.server.GameServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The game's side actions through its Android bridge, AndroidSpecific, in a game joined from the Ticket screen. */
@RunWith(RobolectricTestRunner.class)
public class GameHostTest {

    /**
     * The following fields are built anew by joinAGame for each test; bridge is the activity's own
     * androidSpecific, and data is the application's GameData, read before the activity exists.
     */
    private MainGameActivity game;
    private AndroidSpecific bridge;
    private GameData data;

    @Before
    public void joinAGame() throws Exception {
        StandInServers.start();
        // remoteServer is static and outlives a test, so it is cleared before the join rather than
        // reused.
        GameServer.remoteServer = null;
        // the sender is made once per process and keeps the first player's bank and id
        ReflectionHelpers.setStaticField(FriendsRdsIdSender.class, "selfInstance", null);
        GdxNativesLoader.disableNativesLoading = true; // before anything touches MainGameActivity
        data = GameApplication.getInstance().getGameData();
        // 5000 coins cover the 250 ticket that playOneTicket buys.
        data.getGameBank().setAvailableCoins(5000);
        // playOneTicket signs a guest in on the Ticket screen and returns the game intent it
        // started; setup() then takes the game through create, start and resume.
        game = Robolectric.buildActivity(MainGameActivity.class, RoomsAndTicketsTest.playOneTicket()).setup().get();
        bridge = game.androidSpecific;
    }

    @After
    public void leave() throws Exception {
        // The server is disconnected only when still connected, but the static field is cleared
        // either way.
        if (GameServer.remoteServer != null && GameServer.remoteServer.isConnected())
            GameServer.remoteServer.disconnect();
        GameServer.remoteServer = null;
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    /** A request to the stand-in backend, as another player's device would send it. */
    static String backend(String action) throws Exception {
        URL url = new URL(System.getProperty("mw.server") + "/gameserver_bingo?websocket=1&action=" + action);
        try (InputStream in = url.openStream()) {
            // The whole body is read as UTF-8; an HTTP error makes openStream throw, and the test
            // fails there.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The rows of a friends answer, each as "rdsId" or "rdsId:extra". */
    static List<String> rows(String answer, String extraKey) throws Exception {
        List<String> rows = new ArrayList<>();
        // The answer must have a top-level "data" array, or a JSONException is thrown. For
        // example, a row {"rds_id":"42","channel":"c"} with extraKey "channel" becomes "42:c".
        JSONArray list = new JSONObject(answer).getJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            JSONObject row = list.getJSONObject(i);
            rows.add(row.getString("rds_id") + (extraKey == null ? "" : ":" + row.getString(extraKey)));
        }
        return rows;
    }

    /** The screen the game started last (the bridge posts most launches to the UI thread). */
    private Intent next() {
        // The bridge posts most launches to the main looper, so the looper is idled before the
        // shadow is asked.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void everyGameSoundPlaysItsOwnRawClipAndTheDeviceVibrates() throws Exception {
        List<DataSource> opened = new ArrayList<>();
        // Each raw clip is opened through a file descriptor; naming it "raw@" plus its offset in
        // the resource file lets the check below tell the clips apart.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        // Every source the players open is recorded and answered with a 400 ms clip and no
        // preparation delay, so start() can reach STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(400, 0);
        });
        // Only public static String fields named s_... are taken as sound keys; their values are
        // both the keys and the raw resource names.
        for (Field f : Assets.class.getFields()) {
            if (!f.getName().startsWith("s_") || f.getType() != String.class)
                continue;
            String key = (String) f.get(null);
            bridge.playSound(key);
            shadowOf(Looper.getMainLooper()).idle();
            // soundEffectCount counts plays, so (count - 1) modulo the pool size picks the player
            // used last. For example, a count of 6 over 4 players gives index 1.
            MediaPlayer player = bridge.soundEffectPlayers[(bridge.soundEffectCount - 1) % bridge.soundEffectPlayers.length];
            assertNotNull(key, player);
            assertEquals(key, ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
            int raw = game.getResources().getIdentifier(key, "raw", game.getPackageName());
            long offset = game.getResources().openRawResourceFd(raw).getStartOffset();
            // The most recent source opened must be this key's own raw clip, which is found by its
            // offset.
            assertEquals(key, DataSource.toDataSource("raw@" + offset), opened.get(opened.size() - 1));
        }

        bridge.vibrateDevice();
        shadowOf(Looper.getMainLooper()).idle();
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The bridge's vibration is expected to last 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void helpChipsAndSharingOpenTheirScreensAndKeepTheGame() throws Exception {
        bridge.launchActivity(Assets.HELP_ACTIVITY);
        assertEquals(HelpActivity.class.getName(), next().getComponent().getClassName());

        bridge.launchPurchaseActivity(true, "GAME");
        Intent chips = next();
        assertEquals(PurchaseActivity.class.getName(), chips.getComponent().getClassName());
        // "act" set to true is what marks the purchase as coming from the game.
        assertTrue("back to the game after buying", chips.getBooleanExtra("act", false));

        bridge.shareOnFB();
        Intent share = next();
        assertEquals(NewShareActivity.class.getName(), share.getComponent().getClassName());
        // "##intent_from##" tells the share screen which call opened it: 1 for shareOnFB, 2 for
        // postOnFB.
        assertEquals(1, share.getIntExtra("##intent_from##", 0));
        assertTrue("the share screen keeps the game's connection", share.getBooleanExtra("act", false));
        bridge.postOnFB();
        assertEquals(2, next().getIntExtra("##intent_from##", 0));
        assertTrue(!game.isFinishing());
    }

    @Test
    public void aFriendRequestToATableMateReachesThemAndTheirFriendsListShowsMyPrivateTable() throws Exception {
        String me = data.getUser().getRdsId();
        // A udid built from nanoTime makes create_guest return a new account, whose rds_id is read
        // from ActResp.
        String mate = new JSONObject(backend("create_guest&udid=mate" + System.nanoTime())).getJSONObject("ActResp").getString("rds_id");

        data.getGameBank().addFriendRdsId(mate); // as the table's add-buddy button does
        // The mate goes on the failed list too; a successful send takes it off, and that is what
        // the wait below watches.
        data.getGameBank().addFriendsFailedRdsIds(mate);
        bridge.startSendingBuddyRequest(mate);
        StandInServers.waitFor("the friend request to be sent", () -> data.getGameBank().getFriendsFailedRdsIds().isEmpty());
        assertTrue(rows(backend("get_pkr_friend_requests&rdsid=" + mate), null).contains(me));
        String note = null;
        for (String q : StandInServers.profile.notifications)
            if (q.contains("rdsid=" + mate))
                note = URLDecoder.decode(q, "UTF-8");
        assertNotNull("a notification for the table mate", note);
        assertTrue(note, note.contains("added you as a friend"));

        // The backend is told the mate accepted, so the mate's online-friends list can include me.
        backend("add_pkr_friend&req_sender=" + mate + "&req_recv=" + me); // the mate accepts
        game.params.channelName = "7_500TAMBOLA_90"; // the private channel the game server seated us at
        // The channel set on params is what this call reports to the profile server.
        bridge.sendChannelNameToProfileServer();
        StandInServers.waitFor("the table in the mate's list", () -> {
            // BooleanSupplier cannot throw checked exceptions, so the backend call is wrapped and
            // its failures are rethrown unchecked.
            try {
                return rows(backend("get_table_online_friends&rdsid=" + mate), "channel").contains(me + ":7_500TAMBOLA_90");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void theScoreIsUploadedAfterTheSync() throws Exception {
        // The old timestamp is kept so the wait can tell when the upload's sync has finished.
        long synced = data.getScoreSynchedTimeStamp();
        data.getGameBank().setAvailableCoins(12345.6);
        bridge.uploadScoreToMW();
        StandInServers.waitFor("the upload's timestamp", () -> data.getScoreSynchedTimeStamp() > synced);
        JSONObject account = new JSONObject(backend("sync_account&rdsid=" + data.getUser().getRdsId() + "&score=0"));
        // The account is read back through sync_account; the stored score is the whole part of
        // 12345.6.
        assertEquals(12345, account.getJSONObject("ActResp").getLong("score"));
    }
}
