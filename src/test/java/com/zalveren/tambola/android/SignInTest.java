/*
 * Runs each sign-in path against StandInServers from a new install: freshInstall starts the
 * servers, signs out of Facebook and calls restartApp, which clears the static device id and
 * config and the application's cached objects before running onCreate again. openLoginFromHome and
 * signInAsGuest open LoginActivity with a LAST_ACTIVITY extra, and signIn taps a button and
 * returns the intent of the screen that LoginActivity starts as it finishes. A Facebook user is
 * configured on LoginManager before a tap; with none configured, the Facebook sign-in fails.
 */
package com.zalveren.tambola.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.facebook.login.LoginManager;
import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.tambola.android.data.GameData;
import com.zalveren.tambola.android.user.AccountUser;
import com.zalveren.tambola.android.user.FacebookManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sign in as a guest or with Facebook from the screen that asked, and link Facebook later. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        freshInstall();
    }

    @After
    public void signOutOfFacebook() throws Exception {
        resetFacebook();
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    /** A new install (no id kept from an earlier test, so each test gets its own guest account), signed out. */
    static void freshInstall() throws Exception {
        StandInServers.start();
        resetFacebook();
        restartApp();
    }

    static void resetFacebook() {
        // FacebookManager keeps its own facebookUser field, which is cleared separately here.
        LoginManager.getInstance().logOut();
        LoginManager.setStandInUser(null, null, null, null);
        FacebookManager.getInstance().facebookUser = null;
    }

    /** A new start of the app process: static state gone, the application reads what the last run saved. */
    public static GameApplication restartApp() {
        // Nulling UUID and replacing config drops what earlier tests left in MWDeviceGlobals. The
        // gameData and imageDownloader fields are cleared by reflection, so onCreate rebuilds game
        // data from what the last run saved.
        MWDeviceGlobals.UUID = null;
        MWDeviceGlobals.config = new JSONObject();
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        ReflectionHelpers.setField(app, "gameData", null);
        ReflectionHelpers.setField(app, "imageDownloader", null);
        app.onCreate();
        return app;
    }

    /** Home's "play with friends" while signed out: the Login screen it opens. */
    static LoginActivity openLoginFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.play_with_friends).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // LoginActivity is told through LAST_ACTIVITY which button sent the player, and the tests
        // below expect it to go on to FriendsActivity for this one.
        assertEquals(R.id.play_with_friends, login.getIntExtra(LoginActivity.LAST_ACTIVITY, 0));
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    /** Taps a sign-in button and returns the screen the login then starts. */
    static Intent signIn(LoginActivity login, int button) throws Exception {
        login.findViewById(button).performClick();
        // LoginActivity finishes only after the backend has answered, so the test polls
        // isFinishing before reading the intent it started.
        StandInServers.waitFor("the signed-in user to go on", login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** A guest sign-in through Login asked for by lastActivity (-100: the Account screen). */
    static Intent signInAsGuest(int lastActivity) throws Exception {
        // Built without Home, so any LAST_ACTIVITY value can be tried.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.LAST_ACTIVITY, lastActivity);
        return signIn(Robolectric.buildActivity(LoginActivity.class, intent).setup().get(), R.id.guestLoginButton);
    }

    /**
     * A guest sign-in must yield an rds id from the backend and no Facebook link.
     */
    @Test
    public void guestSignInFromPlayWithFriendsCreatesTheAccountAndOpensFriends() throws Exception {
        assertFalse(GameApplication.getInstance().isLoggedIn());
        Intent next = signIn(openLoginFromHome(), R.id.guestLoginButton);

        assertEquals(FriendsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(GameApplication.getInstance().isLoggedIn());
        AccountUser user = GameApplication.getInstance().getGameData().getUser();
        assertTrue(user.getRdsId(), user.getRdsId().startsWith("rds"));
        assertFalse(user.isFacebookLogin());
    }

    /**
     * The udid is read before the first sign-in. After restartApp, both it and the rds id must
     * come back from the saved data, and signing in again with the same udid must return the same
     * rds id.
     */
    @Test
    public void theGuestIdSurvivesARestartSoSigningInAgainGivesTheSameAccount() throws Exception {
        String udid = GameApplication.getInstance().getGameData().getUdid();
        signInAsGuest(-1);
        String rdsId = GameApplication.getInstance().getGameData().getUser().getRdsId();

        GameData restored = restartApp().getGameData();
        assertEquals(udid, restored.getUdid());
        assertEquals(rdsId, restored.getUser().getRdsId());

        restored.setUser(new AccountUser()); // signed out: the next sign-in asks the backend again
        signInAsGuest(-1);
        assertEquals(rdsId, GameApplication.getInstance().getGameData().getUser().getRdsId());
    }

    /**
     * The account must take the Facebook id and display name, still get an rds id, and turn
     * isUseFacebookImage on.
     */
    @Test
    public void facebookSignInCreatesAnAccountWithTheFacebookIdAndOpensFriends() throws Exception {
        LoginManager.setStandInUser("fb-t1-login", "Fay Book", "fay@example.com", "http://127.0.0.1/im/fay.png");
        Intent next = signIn(openLoginFromHome(), R.id.facebookLoginButton);

        assertEquals(FriendsActivity.class.getName(), next.getComponent().getClassName());
        GameData data = GameApplication.getInstance().getGameData();
        assertEquals("fb-t1-login", data.getUser().getFacebookId());
        assertEquals("Fay Book", data.getUser().getDisplayName());
        assertTrue(data.getUser().getRdsId().startsWith("rds"));
        assertTrue(data.isUseFacebookImage());
    }

    /**
     * The same flow with a null picture URL, which must not stop the sign-in.
     */
    @Test
    public void aFacebookUserWithoutAPictureIsSignedInToo() throws Exception {
        LoginManager.setStandInUser("fb-t1-nopic", "No Pic", "nopic@example.com", null);
        Intent next = signIn(openLoginFromHome(), R.id.facebookLoginButton);

        assertEquals(FriendsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fb-t1-nopic", GameApplication.getInstance().getGameData().getUser().getFacebookId());
    }

    /**
     * No Facebook user is configured after resetFacebook, so the login fails: the screen stays
     * open with a toast and no one is logged in.
     */
    @Test
    public void aCancelledFacebookSignInLeavesTheUserSignedOutOnTheLoginScreen() throws Exception {
        LoginActivity login = openLoginFromHome();
        login.findViewById(R.id.facebookLoginButton).performClick();
        StandInServers.waitFor("the failure toast", () -> ShadowToast.getLatestToast() != null);

        assertEquals("Logging into Facebook failed", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(GameApplication.getInstance().isLoggedIn());
    }

    @Test
    public void linkingFacebookFromAccountKeepsTheGuestAccountAndStoresTheFacebookId() throws Exception {
        // A LAST_ACTIVITY of -100 makes Login go on to the Account screen; linking Facebook there
        // must keep the guest's rds id and store the Facebook id.
        Intent account = signInAsGuest(-100);
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        String rdsId = GameApplication.getInstance().getGameData().getUser().getRdsId();

        LoginManager.setStandInUser("fb-t1-link", "Lin Ked", "lin@example.com", "http://127.0.0.1/im/lin.png");
        AccountActivity screen = Robolectric.buildActivity(AccountActivity.class, account).setup().get();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.fblogout).getVisibility());
        screen.findViewById(R.id.fblogin).performClick();
        // The logout button is used as the signal that the link has been applied; it must be
        // invisible before the tap and visible afterwards.
        StandInServers.waitFor("the update_user answer", () -> screen.findViewById(R.id.fblogout).getVisibility() == View.VISIBLE);

        AccountUser user = GameApplication.getInstance().getGameData().getUser();
        assertEquals(rdsId, user.getRdsId());
        assertEquals("fb-t1-link", user.getFacebookId()); // as the backend stored it
        assertTrue(GameApplication.getInstance().getGameData().isUseFacebookImage());
    }
}
