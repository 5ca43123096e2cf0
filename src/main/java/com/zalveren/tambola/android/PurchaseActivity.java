/*
 * Shows the in-app chip shop as a list built from inAppProductsList and runs each purchase through
 * the billing helper from getInAppHelper. Tapping a row, or opening the screen with the BEST_DEAL
 * extra, calls startPurchase, which launches the purchase flow with a random payload. The result
 * comes back through onActivityResult to the helper and then to mPurchaseFinishedListener.
 * Verified consumable purchases are consumed next, and mConsumeFinishedListener credits the chips.
 * A progress dialog is shown before each purchase or inventory wait and hidden by the callback
 * that ends that step. Static helpers keep a purchase-made flag and a deal-shown time in
 * MWDeviceGlobals.config.
 */
package com.zalveren.tambola.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mw.commonutils.MWDeviceGlobals;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.android.inapp.utils.IabBroadcastReceiver;
import com.zalveren.tambola.android.inapp.utils.IabHelper;
import com.zalveren.tambola.android.inapp.utils.IabResult;
import com.zalveren.tambola.android.inapp.utils.Inventory;
import com.zalveren.tambola.android.inapp.utils.Purchase;
import com.zalveren.tambola.server.GameServer;
import com.zalveren.tambola.utils.ErrorHandler;

import org.json.JSONException;

import java.security.SecureRandom;

public class PurchaseActivity extends AbstractMasterActivity implements IabBroadcastReceiver.IabBroadcastListener, View.OnClickListener {
    static final int RC_REQUEST = 10241;
    public static final String __NAME__ = "PurchaseActivity";

    public static final String __LIST__ = "Show_Purchase_List";
    public static final String __HOTDEALSRC = "GET DEAL";
    public static final String __MAINGAMECHIPSRC = "MAIN GAME CHIP";
    public static final String __CHIPSLESSSTAKESSRC = "LESS STAKES";
    public static final String __CHIPS1000SRC = "AUTO 1000";
    public static final String __CHIPSAUTOSRC = "AUTO BUYIN";
    public static final String __CHIPSTORUNAMENTENDSRC = "TOURNAMENT END";
    public static final String __CHIPSTOURNAMENTDIALOGSRC = "TORUNAMENT DIALOG";
    public static final String __CHIPSSRC = "+CHIPS";
    public static final String __CHIPSQUITSRC = "GAME QUIT";
    public static final String __CHIPSRESULTSRC = "RESULT SCREEN";
    public static final String purchasesNotAvailableProgress = "In Progress! Getting Available Packs of Chips... Please try again in a moment.";
    public static final String __START = "Start";
    public static final String __LISTPURCHASESRC = "LIST ITEM CLICK";
    public static final String __FAIL = "Fail";
    public static final String __SUCCESS = "Success";

    private static final SecureRandom PAYLOAD_RANDOM = new SecureRandom();

    private InAppItemsAdapter itemsAdapter;
    private ListView inAppItemsListView;
    /**
     * One span instance is reused for the struck-through original price in every list row.
     */
    public final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
    /**
     * Set from the BEST_DEAL extra in onCreate; true when the screen was opened to buy one given
     * SKU at once.
     */
    private boolean fromBestDeal = false;
    /**
     * Read from the "act" extra; when true, onResume leaves the game server connection alone.
     */
    public boolean fromgamescreen = false;

    /**
     * Records in the shared config that a verified purchase has happened; called from
     * mPurchaseFinishedListener. A JSONException from put is discarded and the flag stays as it
     * was.
     */
    public static void setpurchasedone() {
        try {
            MWDeviceGlobals.config.put("#inapp_purch_once", true);
        } catch (JSONException e) {
        }
    }


    /**
     * Returns false both when the flag was never stored and when reading it throws, because
     * getBoolean fails on a missing key and the default stays in place.
     */
    public static boolean purchasedone() {
        boolean purchonce = false;
        try {
            purchonce = MWDeviceGlobals.config.getBoolean("#inapp_purch_once");
        } catch (JSONException e) {
        }
        return purchonce;
    }


    /**
     * Stores the current time in epoch milliseconds, read back by bestdealshowntime.
     */
    public static void setbestdealshowntime() {
        try {
            MWDeviceGlobals.config.put("#inapp_deal_shown", System.currentTimeMillis());
        } catch (JSONException e) {
        }
    }

    /**
     * Returns 0 when no time has been stored.
     */
    public static long bestdealshowntime() {
        long time = 0;
        try {
            time = MWDeviceGlobals.config.getLong("#inapp_deal_shown");
        } catch (JSONException e) {
        }
        return time;
    }


    @Override
    public boolean fromGameScreen() {
        return fromgamescreen;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unless the screen was opened from the game screen, the remote server connection is taken
        // and dropped, and GameServer.remoteServer is cleared even if that step threw.
        if (!fromGameScreen()) {
            try {
                accquireRemoteServer();
                disconnectToGameServer();
            } catch (Throwable t) {

            }
            GameServer.remoteServer = null;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_inapp_shop);
        try {
            // A missing extra gives false, so the screen counts as not opened from the game
            // screen.
            fromgamescreen = getIntent().getBooleanExtra("act", false);
        } catch (Throwable t) {
            ErrorHandler.handleException(t);
        }
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        View layout = findViewById(R.id.purchaseactivity_parent);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // The panel takes the screen width less one fifteenth and seven eighths of the height; a
        // 1500 by 800 screen gives 1400 by 700 pixels.
        layoutParams.width = width - width / 15;
        layoutParams.height = (7 * height) / 8;

        // Uses the cached inventory with aftersync false, so a missing inventory starts data
        // preparation instead of closing the screen.
        showGridView(GameApplication.getInstance().getInventory(), false);
        fromBestDeal = (boolean) getIntent().getExtras().getBoolean("BEST_DEAL", false);
        // A best-deal launch buys the SKU passed in BEST_DEAL_SKU straight away, with the progress
        // dialog up until the purchase listener hides it.
        if (fromBestDeal) {
            try {
                showPurchaseProgressDialog();
                String sku = (String) getIntent().getExtras().getString("BEST_DEAL_SKU");
                startPurchase(sku, __HOTDEALSRC);
            } catch (Throwable t) {
            }
        }
        ((Button) findViewById(R.id.okButton)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.okButton:
                    finish();
                    break;
            }


        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    @Override
    public void updateCoinsUI() {
    }

    @Override
    public void inventoryQueryStatus(boolean success) {
        super.inventoryQueryStatus(success);
        // Runs when the inventory query ends and hides the dialog shown by showGridView. On
        // success the list is rebuilt with aftersync true, so a still-missing inventory now ends
        // in the alert; on failure the alert closes the screen once dismissed.
        hidePurchaseProgressDialog();
        if (success) {
            showGridView(GameApplication.getInstance().getInventory(), true);
        } else {
            showAlertAndFinishOnOk();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the purchase flow result. A failure shows a toast and logs a Fail event. A purchase
     * passing verifyDeveloperPayload is matched by SKU in inAppProductsList: a consumable goes to
     * preconsumeAsync and the dialog stays up until mConsumeFinishedListener runs, while a
     * non-consumable only hides the dialog; both log Success and set the purchase flag. A purchase
     * failing verification logs Fail.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            try {
                if (getInAppHelper() == null) {
                    hidePurchaseProgressDialog();
                    return;
                }
                if (result.isFailure()) {
                    Toast.makeText(PurchaseActivity.this, "Purchase Failed!", Toast.LENGTH_LONG).show();
                    {
                        hidePurchaseProgressDialog();
                        ((GameApplication) getApplication()).trackEvent(__NAME__, __LIST__, purchase.getDeveloperPayload(), purchase.getSku() + " " + __FAIL);
                        return;
                    }
                } else if (verifyDeveloperPayload(purchase)) {
                    String sku = purchase.getSku();

                    // The loop stops at the first product with this SKU; the consumable test comes
                    // first, so a matching consumable never reaches the non-consumable branch.
                    for (MWSkuDetails prod : inAppProductsList) {

                        if (prod.getSku().equals(sku) && prod.consumable()) {
                            Log.d("INAPPPOKER", "Purchase is " + sku + ". Starting consumption.");
                            preconsumeAsync(purchase, mConsumeFinishedListener);
                            break;
                        } else if (prod.getSku().equals(sku)) {
                            //NON CONSUMABLES

                            hidePurchaseProgressDialog();
                            break;
                        }
                    }

                    ((GameApplication) getApplication()).trackEvent(__NAME__, __LIST__, purchase.getDeveloperPayload(), sku + " " + __SUCCESS);
                    setpurchasedone();
                    return;
                } else {
                    ((GameApplication) getApplication()).trackEvent(__NAME__, __LIST__, purchase.getDeveloperPayload(), purchase.getSku() + " " + __FAIL);
                    hidePurchaseProgressDialog();
                    return;
                }
            } catch (Throwable t) {
            }

        }
    };
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    try {
                        if (getInAppHelper() == null) {
                            hidePurchaseProgressDialog();
                            return;
                        }
                        if (result.isSuccess()) {
                            // successfully consumed, so credit the purchased chips
                            Log.d("INAPPPOKER", "Consumption successful. Provisioning.");
                            String sku = purchase.getSku();
                            for (MWSkuDetails prod : inAppProductsList) {
                                if (prod.getSku().equals(sku)) {
                                    addPurchasedCoins(prod.getValue());
                                    break;
                                }
                            }
                        } else {
                            Toast.makeText(PurchaseActivity.this, "Error adding Chips. " +
                                    "Please restart game and Check chips. Contact Developer for more!", Toast.LENGTH_LONG).show();
                        }
                        hidePurchaseProgressDialog();
                    } catch (Throwable t) {
                    }
                }
            };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        active = true;
        if (getInAppHelper() != null) {
            if (!getInAppHelper().handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the helper, so pass it on
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d("INAPPPOKER", "onActivityResult handled by IABUtil.");
            }
        }
    }

    public void startPurchase(String sku, String src) {
        try {
            // The developer payload is a random non-negative int below 2000000000 written in
            // decimal, such as "1843020211". The Start event is logged only if the launch did not
            // throw.
            getInAppHelper().launchPurchaseFlow(this, sku, RC_REQUEST,
                    mPurchaseFinishedListener, "" + PAYLOAD_RANDOM.nextInt(2000000000));
            ((GameApplication) getApplication()).trackEvent(__NAME__, __LIST__, __LISTPURCHASESRC, sku + " " + __START);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Shows the in-progress message and closes the shop once the player presses OK.
     */
    public void showAlertAndFinishOnOk() {
        alert(purchasesNotAvailableProgress, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    finish();
                } catch (Throwable e) {

                }
            }
        });
    }


    /**
     * With an inventory, attaches a fresh adapter and click listener to the list. Without one,
     * shows the progress dialog; if the sync already ran (aftersync true) the shop alerts and
     * closes, otherwise prepareInAppData is called and the dialog waits for inventoryQueryStatus
     * to hide it.
     */
    public void showGridView(Inventory inv, boolean aftersync) {
        try {
            if (inv == null) {
                showPurchaseProgressDialog();
                if (aftersync) {
                    showAlertAndFinishOnOk();

                } else {
                    prepareInAppData();
                }
            } else {
                inAppItemsListView = (ListView) findViewById(R.id.inAppItemsList);
                itemsAdapter = new InAppItemsAdapter();
                inAppItemsListView.setAdapter(itemsAdapter);
                inAppItemsListView.setOnItemClickListener(new InAppItemsClickListener());
            }
        } catch (Throwable t) {

        }
    }


    /**
     * List positions map directly to indexes in inAppProductsList, as in the adapter; if starting
     * the purchase throws, a toast says packs are still loading.
     */
    private class InAppItemsClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            try {
                showPurchaseProgressDialog();
                startPurchase(inAppProductsList.get(position).getSku(), __LISTPURCHASESRC);
            } catch (Exception e) {
                Toast.makeText(PurchaseActivity.this, purchasesNotAvailableProgress, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Serves rows straight from inAppProductsList, so the list shows what it holds at draw time;
     * getItemId is 0 for every row.
     */
    private class InAppItemsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return inAppProductsList.size();
        }

        @Override
        public MWSkuDetails getItem(int position) {
            return inAppProductsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup shopItemView;

            // Recycled row views are reused and every field is set again below, so no text from an
            // earlier row survives.
            if (convertView != null)
                shopItemView = (ViewGroup) convertView;
            else
                shopItemView = (ViewGroup) getLayoutInflater().inflate(
                        R.layout.inapp_item_view, parent, false);


            try {
                MWSkuDetails product = getItem(position);

                if (product != null) {

                    ((TextView) shopItemView.findViewById(R.id.itemLogo)).setText(product.abbr);


                    ((TextView) shopItemView.findViewById(R.id.itemTitle)).setText(Utils.insertCommas(String.valueOf(product.getValue())) + " Chips");
                    ((TextView) shopItemView.findViewById(R.id.itemDesc)).setText(product.short_desc);

                    // INVISIBLE keeps the badge's space in the row layout while hiding it.
                    if (product.bestDeal()) {
                        shopItemView.findViewById(R.id.itemBest).setVisibility(View.VISIBLE);
                    } else {
                        shopItemView.findViewById(R.id.itemBest).setVisibility(View.INVISIBLE);
                    }

                    String real_price_str = "";
                    int span_len = 0;
                    String alternate = "";
                    // show the undiscounted price, struck through, before the actual price
                    if (product.real_price_multiple != 1) {
                        // When real_price_multiple is not 1, the original price is the store price
                        // in micros times that multiple over one million, with two decimals and
                        // two trailing spaces. For 990000 micros and a multiple of 2 this gives
                        // "1.98  ", length 6, so span_len 5 strikes "1.98 " and leaves one space
                        // before the real price; with a multiple of 1 span_len stays 0 and the
                        // span covers nothing.
                        alternate = String.format("%.2f", (double) (product.getSkuDetails().getPriceAmountMicros() * product.real_price_multiple / 1000000.0)) + "  ";
                        span_len = alternate.length() - 1;
                    }

                    real_price_str = alternate + product.getSkuDetails().getPrice();
                    TextView temp = ((TextView) shopItemView.findViewById(R.id.itemPrice));
                    // The SPANNABLE buffer type is what lets getText be cast to Spannable for the
                    // strike.
                    temp.setText(real_price_str, TextView.BufferType.SPANNABLE);
                    Spannable spannable = (Spannable) temp.getText();
                    spannable.setSpan(STRIKE_THROUGH_SPAN, 0, span_len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Promoted products get one fixed color scheme and others a second one; both
                    // branches set all three views, so a recycled row never keeps the other
                    // scheme.
                    if (product.promoted) {
                        shopItemView.findViewById(R.id.itemImg).setBackgroundColor(0xff249aa7);
                        shopItemView.findViewById(R.id.itemLogo).setBackgroundColor(0xff197a97);
                        shopItemView.findViewById(R.id.itemLogo2).setBackgroundColor(0xff197a97);
                    } else {
                        shopItemView.findViewById(R.id.itemImg).setBackgroundColor(0xffff00ff);
                        shopItemView.findViewById(R.id.itemLogo).setBackgroundColor(0xffaa00aa);
                        shopItemView.findViewById(R.id.itemLogo2).setBackgroundColor(0xffaa00aa);
                    }
                }
            } catch (Throwable t) {
            }

            return shopItemView;
        }
    }

}
