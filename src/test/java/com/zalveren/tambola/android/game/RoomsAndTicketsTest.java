package com.zalveren.tambola.android.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.tambola.TicketType;
import com.zalveren.tambola.android.AbstractMasterActivity;
import com.zalveren.tambola.android.GameApplication;
import com.zalveren.tambola.android.HomeActivity;
import com.zalveren.tambola.android.LoginActivity;
import com.zalveren.tambola.android.PurchaseActivity;
import com.zalveren.tambola.android.R;
import com.zalveren.tambola.android.StandInServers;
import com.zalveren.tambola.android.TicketSelectActivity;
import com.zalveren.tambola.android.data.GameBank;
import com.zalveren.tambola.android.data.GameData;
import com.zalveren.tambola.android.user.AccountManager;
import com.zalveren.tambola.server.ChannelCommunicator;
import com.zalveren.tambola.server.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The room list for 75 and 90 balls, then the ticket choice that leads to the game. */
@RunWith(RobolectricTestRunner.class)
public class RoomsAndTicketsTest {

    /**
     * The address is kept static so that the static helper backendDown can build the failing
     * address from it.
     */
    private static String server;

    @Before
    public void setUp() throws Exception {
        // start() returns mw.server as it stands when it is set, so this holds the base address
        // only while the setting was restored after the last test.
        server = StandInServers.start();
        GameServer.remoteServer = null;
        GdxNativesLoader.disableNativesLoading = true; // before anything touches MainGameActivity
        GameApplication.getInstance().getGameData().getGameBank().setAvailableCoins(5000);
    }

    @After
    public void tearDown() throws Exception {
        // This is restored first: start() would otherwise hand the /down address to the next test.
        System.setProperty("mw.server", server);
        if (GameServer.remoteServer != null && GameServer.remoteServer.isConnected())
            GameServer.remoteServer.disconnect();
        GameServer.remoteServer = null;
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    /** Every backend request now answers 404 (the stand-in knows no /down/... path). */
    static void backendDown() {
        // Setting this affects only requests made after it, since each request reads mw.server
        // when it is built.
        System.setProperty("mw.server", server + "/down");
    }

    /** Taps a play button on Home and waits for the room list it shows. */
    static ListView openRooms(HomeActivity home, int button) throws Exception {
        home.findViewById(button).performClick();
        ListView list = home.findViewById(R.id.tournamentlist);
        // The adapter stays null until the rooms arrive; waitFor idles the main looper meanwhile.
        StandInServers.waitFor("the room list", () -> list.getAdapter() != null);
        return list;
    }

    static String roomName(ListView rooms, int row) {
        // getView with no view to reuse builds a fresh row for the given position, and its name
        // text is read from it.
        return ((TextView) rooms.getAdapter().getView(row, null, rooms).findViewById(R.id.tournament_name)).getText().toString();
    }

    static void tapRoom(ListView rooms, int row) {
        // The row's position also serves as its id.
        rooms.performItemClick(rooms.getAdapter().getView(row, null, rooms), row, row);
    }

    static GameBank bank() {
        return GameApplication.getInstance().getGameData().getGameBank();
    }

    /** A new guest account from the backend, asked for the way Login does it, then synced. */
    static void signInAsGuest(AbstractMasterActivity screen) throws Exception {
        GameData data = GameApplication.getInstance().getGameData();
        // A new udid built from nanoTime gives a new guest account on each call.
        data.setUdid("t2-" + System.nanoTime());
        screen.createUser(AccountManager.getInstance().getCreateUserQuery(data.getUdid()), false);
        // The wait passes as soon as the sync timestamp is not 0, so it holds only for a GameData
        // that has never synced.
        StandInServers.waitFor("the guest account and its sync", () -> data.getScoreSynchedTimeStamp() != 0);
    }

    /** The Ticket screen as AbstractMasterActivity.launchTicketSelectActivity opens it. */
    static TicketSelectActivity ticketSelect(int gameType, long price, JSONObject prizes) {
        // GAMETYPE carries the Home button's view id, and the room is public with an empty
        // channel.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketSelectActivity.class)
                .putExtra(TicketSelectActivity.GAMETYPE, gameType).putExtra("TICKET_PRICE", price)
                .putExtra("PRIZE", prizes.toString()).putExtra("PRIVATE_ROOM", false).putExtra("channel", "");
        return Robolectric.buildActivity(TicketSelectActivity.class, intent).setup().get();
    }

    /** Taps a ticket button and OK in the confirmation; returns the screen started next. */
    static Intent confirmTickets(TicketSelectActivity tickets, int button) throws Exception {
        tickets.findViewById(button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // btn_retry is the OK button of the ticket confirmation dialog.
        confirm.findViewById(R.id.btn_retry).performClick();
        // The Ticket screen finishing marks that it has started the next screen.
        StandInServers.waitFor("the next screen", tickets::isFinishing);
        return shadowOf(tickets).getNextStartedActivity();
    }

    /** A signed-in player picks one 75-ball ticket at 250: the game screen's intent. */
    static Intent playOneTicket() throws Exception {
        // One 75-ball ticket at 250 with only a 6250 full-house prize; the guest signs in on this
        // screen before the ticket is confirmed.
        TicketSelectActivity tickets = ticketSelect(R.id.multiplayer_playnow_75, 250,
                new JSONObject().put(ChannelCommunicator.FULL_HOUSE, 6250));
        signInAsGuest(tickets);
        return confirmTickets(tickets, R.id.oneticket);
    }

    @Test
    public void bingoRoomsComeFromTheBackendAndFromTheCacheWhenItFails() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView rooms = openRooms(home, R.id.multiplayer_playnow_75);
        // The backend's list holds six rooms, starting with "Bingo 100".
        assertEquals(6, rooms.getAdapter().getCount());
        assertEquals("Bingo 100", roomName(rooms, 0));

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After Back, the view with the room list's id is gone from Home.
        assertNull("Back closes the room list", home.findViewById(R.id.tournamentlist));
        backendDown();
        rooms = openRooms(home, R.id.multiplayer_playnow_75);
        // With the backend down, the same six rooms still show, ending with "Bingo 5000".
        assertEquals(6, rooms.getAdapter().getCount());
        assertEquals("Bingo 5000", roomName(rooms, 5));
    }

    @Test
    public void withoutBackendOrCacheTheBundledTambolaRoomsOpenTheTicketScreenWithTheirPrizes() throws Exception {
        // The backend is down before Home is built, so no answer can have filled a cache in this
        // test.
        backendDown();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView rooms = openRooms(home, R.id.multiplayer_playnow_90);
        assertEquals(6, rooms.getAdapter().getCount());
        assertEquals("Tambola 500", roomName(rooms, 2));

        // Row 2, "Tambola 500", gives a price of 500 and prizes of 10000 for full house, 1500 for
        // early five and 2000 for last line.
        tapRoom(rooms, 2);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TicketSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.id.multiplayer_playnow_90, next.getIntExtra(TicketSelectActivity.GAMETYPE, 0));
        assertEquals(500, next.getLongExtra("TICKET_PRICE", 0));
        JSONObject prizes = new JSONObject(next.getStringExtra("PRIZE"));
        assertEquals(10000, prizes.getLong(ChannelCommunicator.FULL_HOUSE));
        assertEquals(1500, prizes.getLong(ChannelCommunicator.EARLY_FIVE));
        assertEquals(2000, prizes.getLong(ChannelCommunicator.LAST_LINE));
    }

    @Test
    public void aRoomAboveTheBalanceAsksToGetChipsWhichOpensThePurchaseScreen() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The balance is set to 60, and an empty room list for 75 balls is put in the config; with
        // the backend down, that empty list is what opens.
        bank().setAvailableCoins(60);
        MWDeviceGlobals.config.put("#rdata_bingo_75_rooms#", "{\"tournaments\":[]}");
        backendDown();
        openRooms(home, R.id.multiplayer_playnow_75);
        assertEquals("an empty room list raises nothing", 60, (long) bank().getAvailableCoins());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With the backend back, the real list comes in and lifts the 60 coins to 100, the
        // cheapest room's price.
        System.setProperty("mw.server", server);
        ListView rooms = openRooms(home, R.id.multiplayer_playnow_75);
        assertEquals("the balance is raised to the cheapest room", 100, (long) bank().getAvailableCoins());

        // Row 1 costs more than the 100 coins held, so Not Enough Credits appears; its negative
        // button opens the purchase screen and finishes Home.
        tapRoom(rooms, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not Enough Credits", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void signedOutTicketChoiceChecksTheBalanceShowsThePrizesAndAsksToSignIn() throws Exception {
        JSONObject prizes = new JSONObject().put(ChannelCommunicator.FULL_HOUSE, 10000)
                .put(ChannelCommunicator.EARLY_FIVE, 1500).put(ChannelCommunicator.FOUR_CORNERS, 1500)
                .put(ChannelCommunicator.TOP_LINE, 2000).put(ChannelCommunicator.MIDDLE_LINE, 2000)
                .put(ChannelCommunicator.LAST_LINE, 2000);
        TicketSelectActivity tickets = ticketSelect(R.id.multiplayer_playnow_90, 500, prizes);
        // At 500 a ticket, a balance of 1200 affords two tickets (1000) but not three (1500).
        bank().setAvailableCoins(1200);

        tickets.findViewById(R.id.threetickets).performClick();
        assertEquals("Not Enough Credits", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        tickets.findViewById(R.id.twotickets).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation shows the total of 1000 as "1,000", alongside the prizes.
        assertTrue(((TextView) confirm.findViewById(R.id.ttp)).getText().toString().endsWith("1,000"));
        assertTrue(((TextView) confirm.findViewById(R.id.fh)).getText().toString().endsWith("10,000"));
        assertTrue(((TextView) confirm.findViewById(R.id.ef)).getText().toString().endsWith("1,500"));
        // OK while signed out opens Login, whose extras carry the room, the ticket button, the
        // price and the prizes.
        confirm.findViewById(R.id.btn_retry).performClick();

        Intent login = shadowOf(tickets).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(R.id.multiplayer_playnow_90, login.getIntExtra(LoginActivity.LAST_ACTIVITY, 0));
        assertEquals(R.id.twotickets, login.getIntExtra(LoginActivity.NUM_TICKETS_ID, 0));
        assertEquals(500, login.getLongExtra("TICKET_PRICE", 0));
        assertEquals(2000, new JSONObject(login.getStringExtra("PRIZES")).getLong(ChannelCommunicator.MIDDLE_LINE));
        assertTrue(tickets.isFinishing());
    }

    @Test
    public void signedInTicketChoiceConnectsToTheGameServerAndStartsTheGame() throws Exception {
        Intent game = playOneTicket();
        assertEquals(MainGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(TicketType.Bingo_75_RANDOM.getTypeDescription(), game.getStringExtra(AbstractMasterActivity.GAMETYPE));
        assertEquals(R.id.oneticket, game.getIntExtra(AbstractMasterActivity.GAMETYPE_NUM_TICKETS, 0));
        assertEquals(250, game.getLongExtra(AbstractMasterActivity.GAMETYPE_TICKET_PRICE, 0));
        // One ticket at 250 comes off the 5000 given in setUp, leaving 4750.
        assertEquals(4750, (long) bank().getAvailableCoins());

        MainGameActivity host = Robolectric.buildActivity(MainGameActivity.class, game).setup().get();
        // The game screen must stay open with the connection made on the Ticket screen.
        assertTrue("the game keeps a connected game server", !host.isFinishing() && GameServer.remoteServer.isConnected());
        assertEquals(TicketType.Bingo_75_RANDOM, host.ticketType);
        assertEquals(250, host.ticketPrice);
        assertEquals(1, host.numTickets);
        assertEquals(6250, host.prizes.getLong(ChannelCommunicator.FULL_HOUSE));
        assertNotNull(host.androidSpecific);
        assertNotNull(host.pokerGame);
    }
}
