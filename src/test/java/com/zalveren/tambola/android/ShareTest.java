/*
 * Exercises NewShareActivity, built straight from an intent whose ##intent_from## extra is 2 for
 * the invite buttons or 1 for the share buttons. The player's own coupon is the first seven
 * characters of the device UUID in upper case, and the share and invite texts must carry it.
 * Facebook completion is checked through the last analytics event, Google+ and app invites through
 * results fed back to the activity, and Twitter through the sign-in redirect and the statuses that
 * StandInServers record. A friend's coupon and the promo code each add 5000 coins once through the
 * redeem dialog, and a repeat or an unknown code is refused.
 */
package com.zalveren.tambola.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mw.activity.MWTwitActivity;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;

import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Share and invite screen: WhatsApp, Facebook, Google+, Twitter, own coupon, redeeming coupons. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void servers() throws Exception {
        StandInServers.start();
    }

    @After
    public void awaitRequests() throws Exception {
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    /** The screen with the invite (2) or the share (1) buttons. */
    private static NewShareActivity openShare(int from) {
        // Built without Home, so only the from extra decides which set of buttons the screen
        // shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewShareActivity.class)
                .putExtra("##intent_from##", from);
        return Robolectric.buildActivity(NewShareActivity.class, intent).setup().get();
    }

    private static String ownCoupon() {
        // For a UUID beginning 1a2b3c4d, this gives 1A2B3C4; substring throws if the UUID has
        // fewer than seven characters.
        return MWDeviceGlobals.UUID.substring(0, 7).toUpperCase();
    }

    private static double coins() {
        return GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins();
    }

    /** Whether the last analytics event is the share event action/label. */
    private static boolean lastShareEvent(String action, String label) {
        // Checks only the last event in the list that getEvents returns; an empty list throws
        // IndexOutOfBoundsException.
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(null).getEvents();
        FirebaseAnalytics.Event last = events.get(events.size() - 1);
        // The Share event carries the action in ITEM_ID and the label in ITEM_NAME.
        return last.name.equals("Share") && action.equals(last.params.getString(FirebaseAnalytics.Param.ITEM_ID))
                && label.equals(last.params.getString(FirebaseAnalytics.Param.ITEM_NAME));
    }

    /**
     * WhatsApp is hidden until a package named com.whatsapp is installed in the shadow package
     * manager; the test then builds a second screen, which must show the button.
     */
    @Test
    public void whatsAppIsOfferedOnlyWhenInstalledAndGetsTheShareTextWithTheOwnCoupon() {
        NewShareActivity share = openShare(2);
        assertEquals(ownCoupon(), ((TextView) share.findViewById(R.id.couponText)).getText().toString());
        assertEquals(View.GONE, share.findViewById(R.id.whatsappButtonParent).getVisibility());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        share = openShare(2);
        assertEquals(View.VISIBLE, share.findViewById(R.id.whatsappButtonParent).getVisibility());
        // The tap must send an ACTION_SEND aimed at the WhatsApp package, with the coupon in the
        // text, and then close the screen.
        share.findViewById(R.id.whatsappButton).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("coupon - " + ownCoupon()));
        assertTrue(share.isFinishing());
    }

    /**
     * Both Facebook flows finish on the main looper, so it is run before checking. The invite and
     * the share log the distinct actions FBInvite and FBShare, each with the label Success.
     */
    @Test
    public void facebookInviteAndFacebookShareCompleteAndCloseTheScreen() {
        NewShareActivity invite = openShare(2);
        invite.findViewById(R.id.facebookButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(invite.isFinishing());
        assertTrue(lastShareEvent("FBInvite", "Success"));

        NewShareActivity share = openShare(1);
        share.findViewById(R.id.facebookButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.isFinishing());
        assertTrue(lastShareEvent("FBShare", "Success"));
    }

    /**
     * An invite is started for a result; a RESULT_OK whose data holds one invitation id closes the
     * screen. The Google+ share is an ACTION_SEND started for a result, and a RESULT_CANCELED with
     * no data keeps the screen open and shows the failure toast.
     */
    @Test
    public void googleInviteClosesTheScreenWhenSentAndACancelledGooglePlusShareKeepsIt() {
        NewShareActivity invite = openShare(2);
        invite.findViewById(R.id.googlePlusButton).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(invite).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", asked.intent.getAction());
        Intent ids = new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[] {"i1"});
        shadowOf(invite).receiveResult(asked.intent, Activity.RESULT_OK, ids);
        assertTrue(invite.isFinishing());

        NewShareActivity share = openShare(1);
        share.findViewById(R.id.googlePlusButton).performClick();
        asked = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, asked.intent.getAction());
        assertTrue(asked.intent.getStringExtra(Intent.EXTRA_TEXT).contains(ownCoupon()));
        shadowOf(share).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertFalse(share.isFinishing());
        assertEquals("Sharing Coupon code Failed!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The sign-in page starts asynchronously, once AUTH_URL points at the authorize path of
     * StandInServers with a token; the value returned by start() is used here as the server's base
     * address.
     */
    @Test
    public void twitterSignsInOnTheStandInAndPostsTheShareTextWithTheOwnCoupon() throws Exception {
        NewShareActivity share = openShare(1);
        share.findViewById(R.id.twitterButton).performClick();
        StandInServers.waitFor("the sign-in page", () -> shadowOf(share).peekNextStartedActivity() != null);
        Intent signIn = shadowOf(share).getNextStartedActivity();
        assertTrue(MWActivity.AUTH_URL, MWActivity.AUTH_URL.startsWith(StandInServers.start() + "/oauth/authorize?oauth_token="));

        // the user's step on the sign-in page: it redirects to the app with a verifier
        MWTwitActivity page = Robolectric.buildActivity(MWTwitActivity.class, signIn).setup().get();
        // The redirect carries oauth_token and oauth_verifier. After it the page must finish, a
        // status must be posted, and the token must be kept in MWDeviceGlobals.config under
        // TWIT_AUTH_TOKEN.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView,
                "twit://www.appmaker.example/twitter_rdr?oauth_token=t&oauth_verifier=v");
        assertTrue(page.isFinishing());
        StandInServers.waitFor("the status", () -> !StandInServers.profile.statuses.isEmpty());
        // Only the newest entry in profile.statuses is checked for the own coupon.
        String status = StandInServers.profile.statuses.get(StandInServers.profile.statuses.size() - 1);
        assertTrue(status, status.contains("coupon - " + ownCoupon()));
        assertTrue(MWDeviceGlobals.config.has(MWActivity.TWIT_AUTH_TOKEN));
    }

    /** Types the code into the redeem dialog and presses Ok. */
    private static void redeem(NewShareActivity share, String code) {
        // Uses the latest alert dialog, which must be the one the redeem button just opened.
        // Running the main looper lets the Ok handler finish before the caller checks coins or
        // errors.
        share.findViewById(R.id.redeemCouponButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.username_edit)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The error line of the redeem dialog shown last, or "". */
    private static String redeemError() {
        // Returns the empty string when the latest dialog has no info view, so a startsWith check
        // keeps polling instead of throwing.
        TextView info = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ldbd_info_view);
        return info == null ? "" : info.getText().toString();
    }

    /**
     * Backend.guest registers a second device, so its coupon (the first seven characters of that
     * device id, in upper case) exists on the server. The steps run in order: an unknown code is
     * refused, the friend's code is accepted for +5000, and the same code on a fresh screen is
     * refused with the balance unchanged.
     */
    @Test
    public void aFriendsCouponIsRedeemedOnceForFiveThousandChipsAndAMadeUpOneIsRefused() throws Exception {
        // A random UUID without dashes, 32 hex characters, serves as the friend's device id.
        String friendsDevice = UUID.randomUUID().toString().replace("-", "");
        Backend.guest(friendsDevice); // the friend plays on another device
        double before = coins();
        NewShareActivity share = openShare(2);
        redeem(share, "NOSUCH1");
        StandInServers.waitFor("the refusal", () -> redeemError().startsWith("Invalid Coupon!"));
        assertEquals(before, coins(), 0);

        redeem(share, friendsDevice.substring(0, 7).toUpperCase());
        // Acceptance shows as the screen closing, not as a message.
        StandInServers.waitFor("the acceptance", share::isFinishing);
        assertEquals(before + 5000, coins(), 0);

        NewShareActivity again = openShare(2);
        redeem(again, friendsDevice.substring(0, 7).toUpperCase());
        StandInServers.waitFor("the second refusal", () -> redeemError().startsWith("Invalid Coupon!"));
        assertEquals(before + 5000, coins(), 0);
    }

    /**
     * The test does not wait on StandInServers here: the coins change as soon as the main looper
     * has run, and a repeat puts "Coupon Already Used!" in the dialog's info line.
     */
    @Test
    public void promoCodeBingo1GivesFiveThousandChipsOnlyOnce() {
        double before = coins();
        NewShareActivity share = openShare(2);
        redeem(share, "BINGO1");
        assertEquals(before + 5000, coins(), 0);

        redeem(share, "BINGO1");
        assertEquals("Coupon Already Used!", redeemError());
        assertEquals(before + 5000, coins(), 0);
    }
}
