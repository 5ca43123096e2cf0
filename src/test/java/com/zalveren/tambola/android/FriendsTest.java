/*
 * Drives the Friends screen under Robolectric against the backend that StandInServers runs, and
 * uses Backend beforehand to create other players, friendships, tables and requests. Each test
 * signs this device in as a fresh guest in signedIn and opens FriendsActivity. It then polls with
 * StandInServers.waitFor until the screen's lists fill from the backend's answers. Finally it
 * checks either the extras of the started Intent or what the backend recorded. The two @After
 * methods clear the Facebook sign-in and wait for outstanding requests.
 */
package com.zalveren.tambola.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.zalveren.tambola.android.data.GameBank;
import com.zalveren.tambola.android.user.AccountUser;
import com.zalveren.tambola.server.ChannelCommunicator;
import com.zalveren.tambola.server.FriendsRdsIdSender;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Friends screen of a signed-in player: friends' tables, friend requests, private rooms, Facebook friends. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * Guest account signed in before each test; friendships, tables and requests are made against
     * its rds id.
     */
    private AccountUser me;

    @Before
    public void signedIn() throws Exception {
        SignInTest.freshInstall(); // no room list cached: the bundled one gives a friend's table its prizes
        // the sender is made once per process for the first account that used it
        Field sender = FriendsRdsIdSender.class.getDeclaredField("selfInstance");
        sender.setAccessible(true);
        // The null target sets the static field, so the next use of FriendsRdsIdSender builds an
        // instance for this test's account.
        sender.set(null, null);
        // Called here as well as after each test, so a Facebook session left from elsewhere cannot
        // take part in this sign-in.
        signOutOfFacebook();
        // Runs last, so the user stored in game data is the account created after the install
        // reset and the sign-out above.
        me = Backend.signIn();
    }

    /**
     * Logs out and clears the user given to setStandInUser, so no Facebook identity carries over
     * to the next test.
     */
    @After
    public void signOutOfFacebook() {
        LoginManager.getInstance().logOut();
        LoginManager.setStandInUser(null, null, null, null);
    }

    @After
    public void awaitRequests() throws Exception {
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    /**
     * setup() takes the activity through its opening lifecycle up to resumed and visible before
     * the test inspects it.
     */
    private static FriendsActivity openFriends() {
        return Robolectric.buildActivity(FriendsActivity.class).setup().get();
    }

    /**
     * Passes null as convertView so the adapter has no recycled row to hand back; the tests call
     * this again after each change instead of keeping an old row.
     */
    private static View firstRow(ListView list) {
        return list.getAdapter().getView(0, null, list);
    }

    private static GameBank bank() {
        return GameApplication.getInstance().getGameData().getGameBank();
    }

    /**
     * A friend's table shows as one row. Join is refused at 499 coins and accepted at 500, the
     * ticket price the backend lists for that room.
     */
    @Test
    public void aFriendsTableIsListedAndJoinOpensTicketChoiceWithTheBackendsPrizesWhenTheBalanceCoversIt() throws Exception {
        String friend = Backend.otherPlayer();
        Backend.befriend(friend, me.getRdsId());
        // The row only appears once the screen's request to the backend is answered, hence the
        // poll below.
        Backend.get("action=add_table&rdsid=" + friend + "&channel=7_500TAMBOLA_90");
        FriendsActivity friends = openFriends();
        ListView tables = friends.findViewById(R.id.online_friends_list);
        StandInServers.waitFor("the friend's table", () -> tables.getAdapter().getCount() == 1);
        TextView name = firstRow(tables).findViewById(R.id.room_item_name);
        assertTrue(name.getText().toString().endsWith("(waiting on table)"));

        // One coin under the 500 ticket price: no activity starts and the Not Enough Credits
        // dialog is the latest one.
        bank().setAvailableCoins(499);
        firstRow(tables).findViewById(R.id.room_item_join).performClick();
        assertNull(shadowOf(friends).getNextStartedActivity());
        assertEquals("Not Enough Credits", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // A balance equal to the price, 500, is enough to join.
        bank().setAvailableCoins(500);
        firstRow(tables).findViewById(R.id.room_item_join).performClick();
        Intent next = shadowOf(friends).getNextStartedActivity();
        assertEquals(TicketSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7_500TAMBOLA_90", next.getStringExtra("channel"));
        assertEquals(500L, next.getLongExtra("TICKET_PRICE", 0));
        assertEquals(R.id.multiplayer_playnow_90, next.getIntExtra(AbstractMasterActivity.GAMETYPE, 0));
        JSONObject prizes = new JSONObject(next.getStringExtra("PRIZE"));
        // Index 2 of the backend's tournament list is the room compared with; asserting its
        // ticket_price of 500 guards that choice before prize and earlyfive are matched to the
        // extras.
        JSONObject room = new JSONObject(Backend.get("action=get_tambola_tournaments")).getJSONArray("tournaments").getJSONObject(2);
        assertEquals(500, room.getLong("ticket_price"));
        assertEquals(room.getLong("prize"), prizes.getLong(ChannelCommunicator.FULL_HOUSE));
        assertEquals(room.getLong("earlyfive"), prizes.getLong(ChannelCommunicator.EARLY_FIVE));
        assertTrue(friends.isFinishing());
    }

    /**
     * A friend with a fresh timestamp but no table is listed with join hidden; the message button
     * makes the app send that friend a notification through the backend.
     */
    @Test
    public void aFriendSeenButNotAtATableIsSentAMessageThroughTheBackend() throws Exception {
        String friend = Backend.otherPlayer();
        Backend.befriend(friend, me.getRdsId());
        Backend.get("action=update_timestamp&rdsid=" + friend);
        FriendsActivity friends = openFriends();
        ListView tables = friends.findViewById(R.id.online_friends_list);
        StandInServers.waitFor("the friend", () -> tables.getAdapter().getCount() == 1);
        View row = firstRow(tables);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.room_item_join).getVisibility());

        row.findViewById(R.id.room_item_message).performClick();
        // The send happens off this thread, so the test polls the notifications the backend
        // recorded until one names the friend.
        StandInServers.waitFor("the message", () -> sentTo(friend) != null);
        // The decoded query carries the name inside JSON-escaped quotes, so the expected text is a
        // backslash and quote, the display name, then another backslash and quote.
        assertTrue(sentTo(friend).contains("\\\"" + me.getDisplayName() + "\\\" is waiting for you"));
    }

    /** The send_notification request that names the player, decoded; null if none. */
    private static String sentTo(String rdsId) {
        // Loops over a copy, so additions made to the recorded list during the loop do not disturb
        // it; the first match is returned.
        for (String query : new ArrayList<>(StandInServers.profile.notifications)) {
            String decoded = URLDecoder.decode(query, java.nio.charset.StandardCharsets.UTF_8);
            // The trailing & stops one rds id from matching a longer one that begins with it; for
            // example rdsid=12& is not found in rdsid=123&.
            if (decoded.contains("rdsid=" + rdsId + "&"))
                return decoded;
        }
        return null;
    }

    /**
     * other's request is left unanswered, so it appears in the requests tab; add makes the app
     * send the reverse request, and the backend then lists this player among other's friends.
     */
    @Test
    public void aFriendRequestIsListedAndAddSendsTheAcceptanceToTheBackend() throws Exception {
        String other = Backend.otherPlayer();
        Backend.get("action=add_pkr_friend&req_sender=" + other + "&req_recv=" + me.getRdsId());
        FriendsActivity friends = openFriends();
        TabHost tabs = friends.findViewById(R.id.tabHost);
        tabs.setCurrentTab(1); // Robolectric's TabHost keeps no clickable tab indicators
        ListView requests = friends.findViewById(R.id.friend_requests_list);
        // The adapter may still be null before the requests answer arrives, so it is checked
        // before counting.
        StandInServers.waitFor("the request", () -> requests.getAdapter() != null && requests.getAdapter().getCount() == 1);

        firstRow(requests).findViewById(R.id.friend_item_add).performClick();
        StandInServers.waitFor("the acceptance", () -> Backend.friendsOf(other).contains(me.getRdsId()));
        // The accepted request leaves the list.
        assertEquals(0, requests.getAdapter().getCount());
    }

    /**
     * Create lists the backend's rooms; choosing position 1 opens ticket choice as a private table
     * with an empty channel and that room's 250 ticket price.
     */
    @Test
    public void createTambolaListsTheRoomsAndTheChosenRoomOpensTicketChoiceAsAPrivateTable() throws Exception {
        FriendsActivity friends = openFriends();
        friends.findViewById(R.id.createTambolaPrivateRoom).performClick();
        ListView rooms = friends.findViewById(R.id.tournamentlist);
        StandInServers.waitFor("the rooms", () -> rooms.getAdapter() != null && rooms.getAdapter().getCount() > 1);

        // A null view is passed, and the listener receives position 1 and id 1; that room costs
        // 250.
        rooms.performItemClick(null, 1, 1);
        Intent next = shadowOf(friends).getNextStartedActivity();
        assertEquals(TicketSelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("PRIVATE_ROOM", false));
        assertEquals("", next.getStringExtra("channel"));
        assertEquals(250L, next.getLongExtra("TICKET_PRICE", 0));
        assertEquals(R.id.multiplayer_playnow_90, next.getIntExtra(AbstractMasterActivity.GAMETYPE, 0));
        assertTrue(friends.isFinishing());
    }

    /**
     * A Facebook account named Ann is made on the backend. Signing this device into Facebook with
     * Ann as a friend makes the Friends screen send her to the backend, after which she lists this
     * player as a friend.
     */
    @Test
    public void facebookFriendsAreSentToTheBackendAndBecomeFriends() throws Exception {
        String fbid = "fb" + UUID.randomUUID().toString().replace("-", "");
        String friend = new JSONObject(Backend.get("action=create_fb&udid=" + fbid + "&fbid=" + fbid + "&fbname=Ann"))
                .getJSONObject("ActResp").getString("rds_id");
        // The last argument lists friends as fbid:name, so the friend named is the account created
        // just above.
        LoginManager.setStandInUser("me" + fbid, "Me", null, null, fbid + ":Ann");
        LoginManager.getInstance().logInWithReadPermissions(null, Arrays.asList("public_profile", "email", "user_friends"));
        // Runs the work the login posted to the main looper before the screen opens.
        shadowOf(Looper.getMainLooper()).idle();

        openFriends();
        // Waits on the game data flag, then checks the outcome on the backend itself.
        StandInServers.waitFor("the friends sent",
                () -> GameApplication.getInstance().getGameData().areFacebookFriendsAddedAsBuddies());
        assertTrue(Backend.friendsOf(friend).contains(me.getRdsId()));
    }
}
