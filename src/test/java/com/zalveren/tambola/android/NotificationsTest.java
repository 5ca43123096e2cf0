/*
 * Feeds push payloads straight into MyFirebaseMessagingService.onMessageReceived. It then reads
 * what the NotificationManager shadow recorded, and the coin balance, to see which messages become
 * notifications and which add a 2000-coin reward. push builds the payload as the backend sends it:
 * a GameMessage as JSON under data key msg, with rew set for a reward. A separate test runs the
 * token-refresh service and waits until the token is marked as sent.
 */
package com.zalveren.tambola.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.zalveren.tambola.android.data.GameData;
import com.zalveren.tambola.utils.GameMessage;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages shown as notifications, and the push token sent to the backend. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Holds quotes and an ampersand, which must pass through JSON and the notification unchanged,
     * since the tests compare the text exactly.
     */
    private static final String TEXT = "\"Ann\" is waiting for you to join his game, Tambola & Bingo.";

    @Before
    public void servers() throws Exception {
        StandInServers.start();
    }

    @After
    public void awaitRequests() throws Exception {
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    /** A push as the backend sends it: data key msg holding the game message. */
    private static void push(String title, String text, boolean reward) throws Exception {
        GameMessage message = new GameMessage();
        message.setTitle(title);
        message.setMessage(text);
        JSONObject json = new JSONObject(message.toJsonString());
        // rew=1 marks a reward; the first test shows it adds 2000 coins.
        if (reward)
            json.put("rew", 1);
        // setupService creates the service first; onMessageReceived is then called directly with a
        // data map of the single key msg, holding indented JSON.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("msg", json.toString(4)), null));
    }

    private static List<Notification> shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static GameData gameData() {
        return GameApplication.getInstance().getGameData();
    }

    /**
     * One rewarded push posts one notification whose intent opens Home with the text in extra msg,
     * and adds 2000 coins. A later push's notification carries its own text, not the first one's.
     */
    @Test
    public void aMessageWithARewardPostsANotificationThatOpensHomeAndAddsTwoThousandCoins() throws Exception {
        double before = gameData().getGameBank().getAvailableCoins();
        push("MSG", TEXT, true);
        assertEquals(1, shown().size());
        Notification notification = shown().get(0);
        assertEquals(TEXT, shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(TEXT, open.getStringExtra("msg"));
        assertEquals(before + 2000, gameData().getGameBank().getAvailableCoins(), 0);

        push("MSG", "Bo sent you a gift.", false);
        open = shadowOf(shown().get(shown().size() - 1).contentIntent).getSavedIntent();
        assertEquals("a second message opens with its own text", "Bo sent you a gift.", open.getStringExtra("msg"));
    }

    /**
     * A GIFT push while an activity is open shows nothing and pays nothing. With showNotify off, a
     * MSG push also shows nothing. The balance is unchanged after both.
     */
    @Test
    public void nothingIsShownForAGiftWhileThePlayerIsInTheAppNorWithNotificationsSwitchedOff() throws Exception {
        double before = gameData().getGameBank().getAvailableCoins();
        // An open HelpActivity is the player being in the app.
        Robolectric.buildActivity(HelpActivity.class).setup();
        push("GIFT", TEXT, true);

        GameApplication.getInstance().getSettingsData().setShowNotify(false);
        push("MSG", TEXT, true);
        assertTrue(shown().isEmpty());
        assertEquals(before, gameData().getGameBank().getAvailableCoins(), 0);
    }

    @Test
    public void aRefreshedTokenIsKeptAndUploadedForTheSignedInPlayer() throws Exception {
        Backend.signIn();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // The refreshed token is kept in game data as the messaging id, and the upload to the
        // backend is then awaited through the regid-sent flag.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), gameData().getGoogleCloudMessagingId());
        StandInServers.waitFor("the upload", () -> gameData().getRegidSent());
    }
}
