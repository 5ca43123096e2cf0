/*
 * Covers the gift shop: tapping the first grid item buys that gift for its coin price, and the
 * send list then offers it for a Facebook share. The balance is set directly on GameBank after the
 * shop is built, and ShopData, read through the application, counts the owned gifts. setUp and
 * tearDown log out of Facebook and clear the user configured on LoginManager; setUp then
 * configures the user who does the share.
 */
package com.zalveren.tambola.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.zalveren.tambola.android.data.GameBank;
import com.zalveren.tambola.android.data.ShopData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The gift shop: buy a gift with coins, send it by a Facebook share. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        resetFacebook();
        LoginManager.setStandInUser("fb-shop-1", "Shop Tester", "shop@example.com", null);
    }

    @After
    public void tearDown() throws Exception {
        resetFacebook();
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    /**
     * A balance of 5000 minus one rolex leaves 1000, so the first gift costs 4000; the second test
     * confirms this, since 3999 is one coin short.
     */
    @Test
    public void aGiftBoughtWithCoinsIsSentByAFacebookShare() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.shopButton).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), next.getComponent().getClassName());
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, next).setup().get();
        bank().setAvailableCoins(5000);

        GridView grid = shop.findViewById(R.id.shopItemsGrid);
        // Clicking a freshly created row view at position 0 triggers the grid's click listener, as
        // a real tap would.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(1000, bank().getAvailableCoins(), 0);
        assertEquals("Purchase Successful", title(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("You own (1) rolex(s)", text(grid.getAdapter().getView(0, null, grid), R.id.giftStatusText));

        // Sending opens the gift list inside the same activity; its row 0 is the rolex bought
        // above.
        shop.findViewById(R.id.sendGiftsButton).performClick();
        ListView gifts = shop.findViewById(R.id.giftList);
        View rolex = gifts.getAdapter().getView(0, null, gifts);
        assertEquals("You own 1 rolex", text(rolex, R.id.gift_item_details));
        assertTrue(rolex.findViewById(R.id.gift_item_btn_send).isEnabled());
        rolex.findViewById(R.id.gift_item_btn_send).performClick();

        // not signed in: the stand-in signs the user in, then the share completes with a post id
        StandInServers.waitFor("the gift share", () -> gift(0).getCount() == 0);
        // The share signed the user in, so an access token now exists; the gift count has dropped
        // to zero while the balance stays at 1000, because sending costs no coins.
        assertNotNull(AccessToken.getCurrentAccessToken());
        assertEquals("You don't own any rolex", text(gifts.getAdapter().getView(0, null, gifts), R.id.gift_item_details));
        assertEquals(1000, bank().getAvailableCoins(), 0);
    }

    /**
     * Built without any intent. A balance of 3999 is one below the 4000 the first gift costs, so
     * the purchase fails and nothing is owned.
     */
    @Test
    public void aGiftDearerThanTheBalanceIsRefused() {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        bank().setAvailableCoins(3999);
        GridView grid = shop.findViewById(R.id.shopItemsGrid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("Purchase Failed", title(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(3999, bank().getAvailableCoins(), 0);
        assertEquals(0, gift(0).getCount());
        // nothing owned: the send list offers nothing to send
        shop.findViewById(R.id.sendGiftsButton).performClick();
        ListView gifts = shop.findViewById(R.id.giftList);
        assertFalse(gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.gift_item_btn_send).isEnabled());
    }

    private static GameBank bank() {
        return GameApplication.getInstance().getGameData().getGameBank();
    }

    private static ShopData.GiftItem gift(int position) {
        // Returns the gift at that grid position; its getCount is how many of it the player owns.
        return GameApplication.getInstance().getGameData().getShopData().getItem(position);
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clearing both the current login and the configured user keeps a Facebook session from
     * carrying over between tests.
     */
    private static void resetFacebook() {
        LoginManager.getInstance().logOut();
        LoginManager.setStandInUser(null, null, null, null);
    }
}
