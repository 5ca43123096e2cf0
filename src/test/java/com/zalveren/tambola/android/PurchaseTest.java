/*
 * Drives the chip shop end to end under Robolectric: each test builds Home, waits until the remote
 * config and the billing inventory have arrived, taps the chips button and builds PurchaseActivity
 * from the intent Home started. The packs listed come from the remote config, and their store
 * prices from InAppBillingServiceStandIn, whose paid or unpaid answer is a static switch. setUp
 * and tearDown both set that switch to unpaid and consume every owned purchase, so a pack bought
 * in one test never shows as owned in another. Both tests read the GameBank balance before a tap
 * and require it unchanged afterwards.
 */
package com.zalveren.tambola.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingServiceStandIn;
import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.tambola.android.data.GameBank;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Buy chips: Home's chips button, the packs of the remote config and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Runs before each test: unpaid becomes the default answer, and any pack left owned by an
     * earlier run is consumed so the inventory starts empty.
     */
    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        InAppBillingServiceStandIn.setAnswerPaid(false);
        consumeOwnedPurchases();
    }

    /**
     * Repeats the reset after the test, so the paid answer switched on by the second test does not
     * carry over through the static billing state.
     */
    @After
    public void tearDown() throws Exception {
        InAppBillingServiceStandIn.setAnswerPaid(false);
        consumeOwnedPurchases();
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    /**
     * Expects exactly four packs: row 0 is the best-value pack with its badge visible and a
     * struck-through list price, and row 1 is a plain pack showing only the store price. Tapping
     * row 1 while the answer is unpaid must end in the failure toast with the balance unchanged.
     */
    @Test
    public void packsFromTheRemoteConfigAreListedAndATapEndsUnpaid() throws Exception {
        PurchaseActivity purchase = openPurchaseFromHome();
        ListView list = purchase.findViewById(R.id.inAppItemsList);
        assertEquals(4, list.getAdapter().getCount());
        View best = list.getAdapter().getView(0, null, list);
        assertEquals("250K", text(best, R.id.itemLogo));
        assertEquals("250,000 Chips", text(best, R.id.itemTitle));
        assertEquals(View.VISIBLE, best.findViewById(R.id.itemBest).getVisibility());
        // realprice_multiple 2 shows the list price (2 x $0.99) struck through before the store price
        assertEquals(String.format("%.2f", 1.98) + "  " + InAppBillingServiceStandIn.PRICE, text(best, R.id.itemPrice));
        View small = list.getAdapter().getView(1, null, list);
        assertEquals("10,000 Chips", text(small, R.id.itemTitle));
        assertEquals(InAppBillingServiceStandIn.PRICE, text(small, R.id.itemPrice));

        // The balance is captured before the tap so that the check below can use a delta of 0.
        double coins = bank().getAvailableCoins();
        list.performItemClick(small, 1, 0);
        // The failure arrives asynchronously, so the test polls for any toast before reading its
        // text.
        StandInServers.waitFor("the failure toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Purchase Failed!", ShadowToast.getTextOfLatestToast());
        assertEquals(coins, bank().getAvailableCoins(), 0);
        assertNull(shadowOf(purchase).getLastIntentSenderRequest()); // no Play purchase screen
    }

    /**
     * Even with the store answering paid, chips are only credited after a backend check; here that
     * check refuses, and the balance must not move.
     */
    @Test
    public void aPaidPurchaseStillGetsNoChipsWhenTheBackendCheckRefusesIt() throws Exception {
        PurchaseActivity purchase = openPurchaseFromHome();
        InAppBillingServiceStandIn.setAnswerPaid(true);
        ListView list = purchase.findViewById(R.id.inAppItemsList);
        double coins = bank().getAvailableCoins();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // the Play purchase screen answers paid; its result goes back to the activity
        ShadowActivity.IntentSenderRequest request = shadowOf(purchase).getLastIntentSenderRequest();
        // The intent saved in the pending intent is the purchase data the Play screen returns, and
        // it is fed back below as the RESULT_OK data.
        Intent paid = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // No failure toast may exist before the result is delivered, which shows that the refusal
        // comes from the check started in onActivityResult.
        assertNotEquals("Purchase Failed!", ShadowToast.getTextOfLatestToast());
        shadowOf(purchase).callOnActivityResult(request.requestCode, Activity.RESULT_OK, paid);

        // Waits for the failure text itself rather than any toast, because the refusal only
        // arrives after a request made once the result is handled.
        StandInServers.waitFor("the purchase check", () -> "Purchase Failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(coins, bank().getAvailableCoins(), 0);
    }

    /** Home fetches the remote config and the billing inventory; its chips button opens the shop. */
    private static PurchaseActivity openPurchaseFromHome() throws Exception {
        // Waiting for both the cfg_net entry and the inventory keeps the shop from being built
        // before the packs and prices it lists exist.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInServers.waitFor("the remote config and the inventory", () -> MWDeviceGlobals.config.has("cfg_net")
                && GameApplication.getInstance().getInventory() != null);
        home.findViewById(R.id.btnChipsBubble).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
        // The shop is built from the exact intent Home started, so any extras Home put on it reach
        // PurchaseActivity.
        return Robolectric.buildActivity(PurchaseActivity.class, next).setup().get();
    }

    private static GameBank bank() {
        return GameApplication.getInstance().getGameData().getGameBank();
    }

    /**
     * The view with that id must be a TextView, or the cast throws ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Static state of the billing stand-in survives between tests: a paid pack stays owned until consumed. */
    private static void consumeOwnedPurchases() throws Exception {
        // Connects straight to InAppBillingServiceStandIn with the application context, outside
        // any activity, and consumes each owned purchase by its purchaseToken; when nothing is
        // owned, the loop body does not run.
        Context context = RuntimeEnvironment.getApplication();
        IInAppBillingService billing = InAppBillingServiceStandIn.connect(context);
        Bundle owned = billing.getPurchases(3, context.getPackageName(), "inapp", null);
        for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
            billing.consumePurchase(3, context.getPackageName(), new JSONObject(data).getString("purchaseToken"));
        }
    }
}
