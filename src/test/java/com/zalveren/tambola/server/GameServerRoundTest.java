package com.zalveren.tambola.server;

import static com.zalveren.tambola.components.BareGame.chat;
import static com.zalveren.tambola.components.BareGame.renderUntil;
import static org.junit.Assert.*;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;
import com.zalveren.tambola.Cell;
import com.zalveren.tambola.GameParams;
import com.zalveren.tambola.MultiplayerGameStateUpdater;
import com.zalveren.tambola.PlayerInfo;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.TicketType;
import com.zalveren.tambola.android.StandInServers;
import com.zalveren.tambola.android.user.AccountManager;
import com.zalveren.tambola.android.user.AccountUser;
import com.zalveren.tambola.components.BareGame;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The realtime part of a round: the app's RemoteGameServer and ChannelCommunicator against
 * the stand-in game server, with the game screen built without GL (BareGame) and its render
 * frames run by the test; and the call timing (ChipManager feeding the call order, resume).
 */
@RunWith(RobolectricTestRunner.class)
public class GameServerRoundTest {
    /** An unusual bet, so the public table is this test's own. */
    private static final long BET = 3131;

    private final List<PlayingScreen> players = new ArrayList<PlayingScreen>();
    private int calloutPeriod;

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        calloutPeriod = StandInServers.game.calloutPeriodMillis;
        GameServer.remoteServer = null;
        BareGame.install();
    }

    @After
    public void tearDown() throws Exception {
        for (PlayingScreen p : players) {
            p.stateUpdater.stopAddingChips = true; // as the round's end: no more numbers fed
            p.game.gameParameters.gameServer.disconnect();
        }
        GameServer.remoteServer = null;
        StandInServers.game.calloutPeriodMillis = calloutPeriod;
        BareGame.uninstall();
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    @Test
    public void twoPlayersAtOneTableGetTheCallOrderAndSeeEachOthersClaimAndChat() throws Exception {
        // numbers 2 s apart, so a relayed claim meets the 1.5 s after a call-out that it waits for
        StandInServers.game.calloutPeriodMillis = 2000;
        PlayingScreen alice = enterGame("t3-alice");
        PlayingScreen bob = enterGame("t3-bob");
        GameParams aliceGame = alice.game.gameParameters, bobGame = bob.game.gameParameters;

        renderUntil(alice, "both seated", () -> !aliceGame.channelName.isEmpty() && !bobGame.channelName.isEmpty());
        assertTrue(aliceGame.channelName, aliceGame.channelName.matches("\\d+_" + BET + "TAMBOLA_90"));
        assertEquals("one table", aliceGame.channelName, bobGame.channelName);
        renderUntil(alice, "READY", () -> !alice.communicator.waitForNewGame);
        MultiplayerGameStateUpdater round = alice.stateUpdater;
        renderUntil(alice, "BEFORE_CALL", () -> round.chipManager != null);
        JSONArray order = round.chipManager.tableInfo.getJSONArray("CALLEDOUT_CHIPS");
        TreeSet<Integer> numbers = new TreeSet<Integer>();
        for (int i = 0; i < order.length(); i++)
            numbers.add(order.getInt(i));
        assertEquals("1..90, each once", List.of(90, 90, 1, 90),
            List.of(order.length(), numbers.size(), numbers.first(), numbers.last()));
        assertEquals("the first number queued", order.getInt(0), (int) round.chips.get(0));

        bob.communicator.sendClaimMsg(ChannelCommunicator.TOP_LINE, 0, true); // as claimTopLine after a valid claim
        bob.sendChat("good luck");
        renderUntil(alice, "bob's chat line", () -> chat(alice).contains("good luck"));
        bob.sendChat("mail me: bob@example.com");
        renderUntil(alice, "a chat line with an '@'", () -> chat(alice).contains("mail me: bob@example.com"));
        assertFalse("held until a number was called", alice.winners.containsKey(ChannelCommunicator.TOP_LINE));
        renderUntil(alice, "bob's claim", () -> bobGame.pinfo.rdsid.equals(alice.winners.get(ChannelCommunicator.TOP_LINE)));
        long lastCallout = alice.communicator.lastCallout;
        assertTrue("shown 1.5 s after a call-out", lastCallout > 0 && System.currentTimeMillis() - lastCallout > 1500);
    }

    @Test
    public void theCallOrderIsFedOneNumberAtOnceTheNextAfterOneAndAHalfSecondsThenOneAPeriod() throws Exception {
        MultiplayerGameStateUpdater round = offline().stateUpdater;
        round.fillChips(new JSONObject().put("CALLEDOUT_CHIPS", new JSONArray(List.of(5, 17, 42, 3)))
            .put("CALLOUT_PEROID", 300).put("CALLOUT_DELAY", 700)); // BEFORE_CALL's table
        long start = System.currentTimeMillis();
        long[] fedAt = new long[5]; // fedAt[n]: when n numbers were there
        for (int fed; (fed = round.chips.size()) < 4 && System.currentTimeMillis() - start < 5000; Thread.sleep(5))
            fedAt[fed] = fedAt[fed] == 0 ? System.currentTimeMillis() : fedAt[fed];
        fedAt[4] = System.currentTimeMillis();
        assertEquals(List.of(5, 17, 42, 3), round.chips);
        assertTrue(round.allChipsCalled);
        assertTrue("first at once", fedAt[1] - start < 100);
        assertTrue("second after 1.5 s: " + (fedAt[2] - fedAt[1]), fedAt[2] - fedAt[1] >= 1450);
        for (int n = 3; n <= 4; n++)
            assertTrue("then one a CALLOUT_PEROID: " + (fedAt[n] - fedAt[n - 1]),
                fedAt[n] - fedAt[n - 1] >= 270 && fedAt[n] - fedAt[n - 1] < 1400);
        assertEquals(700f, ChipManager.CALLOUT_DELAY, 0f);
    }

    /** After a pause the caller waits out the rest of the current call period. */
    @Test
    public void onResumeTheCalledNumbersAreDaubedOnTheBoardAndTheNextComesAtTheRestOfThePeriod() throws Exception {
        PlayingScreen screen = offline();
        // mid-round: 5 and 12 called, 40 waiting to be called; numbers every 5 s, the last 1 s ago
        screen.stateUpdater.chips = new Vector<Integer>(List.of(5, 12, 40));
        screen.stateUpdater.chipLock = new Object();
        ChipManager.PERIOD = 5000;
        screen.fakeChipTimerImg = new Image();
        screen.resumeTimer = new Image();
        screen.communicator.lastCallout = System.currentTimeMillis() - 1000;

        screen.pause();
        screen.resume();
        Cell[] board = screen.pokerTable.ctable.cells;
        assertTrue(board[4].marked && board[11].marked && !board[39].marked);
        Tween next = (Tween) PlayingScreen.manager.getObjects().get(0);
        assertSame(screen.resumeTimer, next.getTarget());
        assertEquals("seconds to the next number", 4f, next.getDuration(), 0.2f);
    }

    /** A player at the game screen: guest account, login to the account's game server, JOIN posted. */
    private PlayingScreen enterGame(String device) throws Exception {
        AccountUser user = guest(device);
        RemoteGameServer server = players.isEmpty()
            ? GameServer.getRemoteServer(user.getRdsId(), user.getRdsServerInfo(), GameServer.GAME_SERVER)
            : new RemoteGameServer(user.getRdsId(), user.getRdsServerInfo(), GameServer.GAME_SERVER); // another device
        CountDownLatch loggedIn = new CountDownLatch(1);
        server.setCallback(BareGame.stub(GameServerListener.class, (proxy, m, args) -> {
            if (m.getName().equals("connected"))
                loggedIn.countDown();
            return m.getReturnType() == boolean.class ? false : null;
        })); // the lobby's listener while it connects
        server.connect(null);
        assertTrue("logged in", loggedIn.await(10, TimeUnit.SECONDS));
        String id = user.getRdsId() + MWActivity.lastConnectionId; // NetworkUtils.getCurrentRDSId()
        players.add(BareGame.screen(params(server, id)));
        return players.get(players.size() - 1);
    }

    /** A game screen whose game server connection is never opened. */
    private static PlayingScreen offline() {
        return BareGame.screen(params(new RemoteGameServer("t3", null, GameServer.GAME_SERVER), "t3"));
    }

    private static GameParams params(GameServer server, String id) {
        PlayerInfo me = new PlayerInfo(id, id, "Player " + id, "", 5000, 5000, 1, 1);
        return new GameParams(TicketType.Bingo_90_RANDOM, BET, null, server, me, null);
    }

    /** create_guest on the stand-in backend, as the sign-in screen does it. */
    private static AccountUser guest(String device) throws Exception {
        String[] answer = new String[1];
        new MWHttpConnection(AccountManager.getInstance().getCreateUserQuery(device),
            BareGame.stub(MWHttpCallback.class, (proxy, m, args) -> {
                answer[0] = String.valueOf(args[args.length - 1]); // the answer's text (or the failure's)
                return null;
            })).fetch();
        StandInServers.waitFor("the guest account", () -> answer[0] != null);
        return AccountManager.parseAccountResponse(answer[0]);
    }
}
