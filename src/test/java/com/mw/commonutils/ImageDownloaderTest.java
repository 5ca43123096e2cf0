/*
 * Tests the picture cache end to end. Queued URLs are fetched from the local servers, scaled, and
 * reported through the download callback. Clearing the downloader saves the cache to files, and a
 * fresh downloader reads it back without any request. The second test signs in through the home
 * screen, leaves the app, restarts with the backend unreachable, and checks that the saved picture
 * is the one displayed. awaitSave runs before each test and after each clear, because the save
 * happens on its own thread and later steps read its files.
 */
package com.mw.commonutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.mw.activity.MWBitmap;
import com.zalveren.tambola.android.GameApplication;
import com.zalveren.tambola.android.HomeActivity;
import com.zalveren.tambola.android.HomeLobbyTest;
import com.zalveren.tambola.android.R;
import com.zalveren.tambola.android.SignInTest;
import com.zalveren.tambola.android.StandInServers;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Player and friend pictures are downloaded, cached, saved, and restored after a restart. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    static final String PLAYER = "http://profile.example/im/player_t6.png";
    static final String FRIEND = "http://profile.example/im/friend_t6.png";
    static final String HOME = "http://profile.example/im/home_t14.png";
    static final String GONE = "http://profile.example/no_picture_t6";

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        awaitSave(); // a save still running from elsewhere
    }

    /** Waits for the picture cache's background save, if one is running. */
    static void awaitSave() throws InterruptedException {
        // Read once into a local, so the null check and the join use the same thread object even
        // if the static field changes meanwhile.
        Thread saving = ImageDownloader.savingThread;
        if (saving != null)
            saving.join();
    }

    @After
    public void awaitRequests() throws Exception {
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    /**
     * An entry without a bitmap counts as not fetched, the same as no entry at all.
     */
    static boolean fetched(ImageDownloader images, String url) {
        MWBitmap picture = images.getBitmap(url);
        return picture != null && picture.bitmap != null;
    }

    @Test
    public void picturesAreDownloadedThenRestoredFromTheSavedCacheWithoutARequest() throws Exception {
        GameApplication app = GameApplication.getInstance();
        ImageDownloader images = app.getImageDownloader();
        AtomicInteger changes = new AtomicInteger();
        // Counts picture changes. Two are expected: one for each successful download and none for
        // the failed URL.
        images.setImageDownloadCallback(changes::incrementAndGet);
        images.insertIntoIms(FRIEND);
        images.insertIntoIms(GONE); // answers 404: skipped, the next picture still comes
        images.insertIntoIms(PLAYER);
        // Starts the queued fetches. waitFor below polls until both good pictures have bitmaps.
        images.startImageFetch(0);
        StandInServers.waitFor("both pictures", () -> fetched(images, PLAYER) && fetched(images, FRIEND));
        assertEquals(2, changes.get());
        // Pictures are scaled to a 65 dp square. For example, at density 1.5 this gives 97.5,
        // truncated by the int cast to 97 px. Width is checked on one picture and height on the
        // other.
        int side = (int) (65 * app.getResources().getDisplayMetrics().density);
        assertEquals(side, images.getBitmap(PLAYER).bitmap.getWidth());
        assertEquals(side, images.getBitmap(FRIEND).bitmap.getHeight());
        assertNull(images.getBitmap(GONE));

        app.clearImageDownloader(); // saves the cache on a background thread
        awaitSave();
        // The cache file must exist once the background save has finished.
        assertTrue(app.getFileStreamPath("imarr1.bin").exists());

        ImageDownloader restored = app.getImageDownloader(); // as after a restart: reads the saved files
        assertTrue(restored != images);
        assertTrue(fetched(restored, PLAYER)); // at once: no request was made, the main looper did not run
        assertTrue(fetched(restored, FRIEND));
        assertNull(restored.getBitmap(GONE));
        // Only the two successful pictures were saved, so the failed URL left no entry and the
        // count is 2.
        assertEquals(2, restored.getFetchCount());
    }

    @Test
    public void aPictureDownloadedBeforeHomeFinishedShowsAfterARestartWithTheBackendDown() throws Exception {
        GameApplication app = GameApplication.getInstance();
        HomeLobbyTest.signIn("Pia", HOME); // signed in with a Facebook picture
        // Player settings are stored before the home screen is built, so the screen reads them
        // from saved game data.
        app.getGameData().setPlayerAvatarId(-1);
        app.getGameData().setUseFacebookImage(true);
        app.saveGameData();
        HomeLobbyTest.noOverlayToday();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        StandInServers.waitFor("the player's picture", () -> fetched(app.getImageDownloader(), HOME));
        HomeLobbyTest.back(controller.get()); // Leaving Application -> Yes
        // Confirms leaving. The screen is then paused, stopped and destroyed, and the cache save
        // it triggers is awaited before the restart.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        controller.pause().stop().destroy();
        awaitSave();

        String server = System.getProperty("mw.server");
        System.setProperty("mw.server", "http://127.0.0.1:1"); // the backend is down
        try {
            SignInTest.restartApp();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Drawable shown = ((ImageView) home.findViewById(R.id.imgPlayer)).getDrawable();
            // The image view must show the very bitmap object held by the restored cache, not a
            // copy.
            assertSame(app.getImageDownloader().getBitmap(HOME).bitmap, ((BitmapDrawable) shown).getBitmap());
            // Waits for the restarted screen's requests while the unreachable address is still
            // set, so none of them run after it is restored.
            StandInServers.awaitRequests();
        } finally {
            // Restores the server property so later tests reach the local servers again.
            System.setProperty("mw.server", server);
        }
    }
}
