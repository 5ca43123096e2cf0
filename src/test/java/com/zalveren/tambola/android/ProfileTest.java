/*
 * Covers the Account screen and avatar choice under Robolectric, each test starting from
 * SignInTest.freshInstall. Most tests go through SignInTest's guest sign-in to get the intent that
 * opens AccountActivity. Edits are made by typing into the name and email fields and pressing
 * back, which submits them. Results are checked in the signed-in AccountUser, in the backend by
 * signing in again, and, for avatars, in GameData read after SignInTest.restartApp.
 */
package com.zalveren.tambola.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.zalveren.tambola.android.common.Constants;
import com.zalveren.tambola.android.data.GameData;
import com.zalveren.tambola.android.user.AccountUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Edit the profile on the Account screen; choose an avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        SignInTest.freshInstall();
    }

    @After
    public void awaitRequests() throws Exception {
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    private static AccountUser user() {
        return GameApplication.getInstance().getGameData().getUser();
    }

    /** A guest signed in through Login, which then opens the Account screen. */
    private static AccountActivity openAccountAsGuest() throws Exception {
        Intent account = SignInTest.signInAsGuest(-100);
        return Robolectric.buildActivity(AccountActivity.class, account).setup().get();
    }

    /**
     * Back is what submits. On a valid email the screen finishes and update_user follows; on an
     * invalid one an error dialog shows, as the tests below check.
     */
    private static void edit(AccountActivity screen, String name, String email) {
        ((EditText) screen.findViewById(R.id.displayNameValue)).setText(name);
        ((EditText) screen.findViewById(R.id.emailIdValue)).setText(email);
        // Dispatched to the activity as a key event, and only the ACTION_DOWN half.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Signed out, tapping the name goes to Login and on to Account after a guest sign-in. Signed
     * in, it opens Account directly, and the picture opens ChooseAvatar.
     */
    @Test
    public void homesNameOpensAccountThroughLoginAndThePictureOpensChooseAvatar() throws Exception {
        HomeLobbyTest.noOverlayToday();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.playerName_home_topbar).performClick(); // signed out: Login, then Account
        Intent login = shadowOf(home).getNextStartedActivity();
        // Login is told it came from the profile button, which is what sends it on to Account
        // after sign-in.
        assertEquals(Constants.PROFILE_BUTTON, login.getIntExtra(LoginActivity.LAST_ACTIVITY, 0));
        Intent account = SignInTest.signIn(Robolectric.buildActivity(LoginActivity.class, login).setup().get(), R.id.guestLoginButton);
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());

        controller.pause().resume(); // back on Home, signed in: Account at once
        home.findViewById(R.id.playerName_home_topbar).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();
        home.findViewById(R.id.imgPlayer).performClick();
        assertEquals(ChooseAvatarActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Back after editing finishes the screen and sends update_user. The stored user takes the new
     * values, and a later guest sign-in on this device gets them back from the backend.
     */
    @Test
    public void backAfterEditingSendsTheNewNameAndEmailAndStoresThem() throws Exception {
        AccountActivity screen = openAccountAsGuest();
        edit(screen, "Tess Tee", "tess@example.com");

        assertTrue(screen.isFinishing());
        // The update_user answer arrives later, so the stored name is polled.
        StandInServers.waitFor("the update_user answer", () -> "Tess Tee".equals(user().getDisplayName()));
        assertEquals("tess@example.com", user().getEmailId());

        // The backend kept them: the next sign-in with this device's id answers them.
        String rdsId = user().getRdsId();
        // An empty AccountUser replaces the local copy, so the values checked below can only come
        // from the backend's sign-in answer.
        GameApplication.getInstance().getGameData().setUser(new AccountUser());
        SignInTest.signInAsGuest(-1);
        assertEquals(rdsId, user().getRdsId());
        assertEquals("Tess Tee", user().getDisplayName());
        assertEquals("tess@example.com", user().getEmailId());
    }

    /**
     * An email without the right form shows the error dialog, keeps the screen open and sends
     * nothing. Confirming the dialog empties the email field.
     */
    @Test
    public void anInvalidEmailShowsTheErrorDialogAndSendsNothing() throws Exception {
        AccountActivity screen = openAccountAsGuest();
        String name = user().getDisplayName();
        edit(screen, "Someone Else", "not-an-email");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains(AccountActivity.EMAILID_INVALID_ERROR1));
        assertFalse(screen.isFinishing());
        Thread.sleep(500); // an update_user answer would arrive by now
        ShadowLooper.idleMainLooper();
        assertEquals(name, user().getDisplayName());
        // The guest starts with an empty email, so an empty value means nothing was stored.
        assertEquals("", user().getEmailId());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's click is delivered through the main looper, so it runs before the field is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("", ((EditText) screen.findViewById(R.id.emailIdValue)).getText().toString());
    }

    /**
     * With the Facebook picture in use, tapping avatar 3 selects it, turns off the Facebook
     * picture and hides its tick. Both values survive a restart.
     */
    @Test
    public void tappingAnAvatarReplacesTheFacebookPictureAndIsKeptOverARestart() throws Exception {
        GameData data = GameApplication.getInstance().getGameData();
        data.setPlayerAvatarId(-1);
        data.setUseFacebookImage(true);
        ActivityController<ChooseAvatarActivity> controller = Robolectric.buildActivity(ChooseAvatarActivity.class).setup();
        ChooseAvatarActivity screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.avatar_tick_fb).getVisibility());

        GridView grid = screen.findViewById(R.id.chooseAvatarGridView);
        // Clicks position 3, passing the row the adapter builds for it.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 0);
        assertEquals(3, data.getPlayerAvatarId());
        assertFalse(data.isUseFacebookImage());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.avatar_tick_fb).getVisibility());

        controller.pause(); // leaving the screen saves the game data
        // restartApp returns new app state, so these values come from what the pause saved.
        GameData restored = SignInTest.restartApp().getGameData();
        assertEquals(3, restored.getPlayerAvatarId());
        assertFalse(restored.isUseFacebookImage());
    }
}
