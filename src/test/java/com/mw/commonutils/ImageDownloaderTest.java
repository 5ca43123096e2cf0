package com.mw.commonutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mw.activity.MWBitmap;
import com.zalveren.tambola.android.GameApplication;
import com.zalveren.tambola.android.StandInServers;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: player and friend pictures are downloaded, cached, saved, and restored after a restart. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    static final String PLAYER = "http://profile.example/im/player_t6.png";
    static final String FRIEND = "http://profile.example/im/friend_t6.png";
    static final String GONE = "http://profile.example/no_picture_t6";

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        Thread saving = ImageDownloader.savingThread; // a save still running from elsewhere
        if (saving != null)
            saving.join();
    }

    @After
    public void awaitRequests() throws Exception {
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    static boolean fetched(ImageDownloader images, String url) {
        MWBitmap picture = images.getBitmap(url);
        return picture != null && picture.bitmap != null;
    }

    @Test
    public void picturesAreDownloadedThenRestoredFromTheSavedCacheWithoutARequest() throws Exception {
        GameApplication app = GameApplication.getInstance();
        ImageDownloader images = app.getImageDownloader();
        AtomicInteger changes = new AtomicInteger();
        images.setImageDownloadCallback(changes::incrementAndGet);
        images.insertIntoIms(FRIEND);
        images.insertIntoIms(GONE); // answers 404: skipped, the next picture still comes
        images.insertIntoIms(PLAYER);
        images.startImageFetch(0);
        StandInServers.waitFor("both pictures", () -> fetched(images, PLAYER) && fetched(images, FRIEND));
        assertEquals(2, changes.get());
        int side = (int) (65 * app.getResources().getDisplayMetrics().density);
        assertEquals(side, images.getBitmap(PLAYER).bitmap.getWidth());
        assertEquals(side, images.getBitmap(FRIEND).bitmap.getHeight());
        assertNull(images.getBitmap(GONE));

        app.clearImageDownloader(); // saves the cache on a background thread
        Thread saving = ImageDownloader.savingThread;
        if (saving != null)
            saving.join();
        assertTrue(app.getFileStreamPath("imarr1.bin").exists());

        ImageDownloader restored = app.getImageDownloader(); // as after a restart: reads the saved files
        assertTrue(restored != images);
        assertTrue(fetched(restored, PLAYER)); // at once: no request was made, the main looper did not run
        assertTrue(fetched(restored, FRIEND));
        assertNull(restored.getBitmap(GONE));
        assertEquals(2, restored.getFetchCount());
    }
}
