/*
 * Application object that loads saved game state at startup, fills in defaults, and acts as the
 * shared hub that activities reach through getInstance for game data, settings, the image cache,
 * in-app billing and analytics. onCreate runs initialize, which first restores GameData from
 * shared preferences into MWDeviceGlobals.config and assigns a device id. It then loads settings
 * and sets up the image cache, Scoreloop, the SKU list and Firebase. Each startup step has its own
 * try block, so one failing step does not stop the next. saveGameData writes back into the same
 * config object that readGameData parsed.
 */
package com.zalveren.tambola.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mw.activity.AppInterface;
import com.mw.commonutils.ImageDownloader;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.tambola.GameStatistics;
import com.zalveren.tambola.android.data.GameBank;
import com.zalveren.tambola.android.data.GameData;
import com.zalveren.tambola.android.data.Settingsdata;
import com.zalveren.tambola.android.data.ShopData;
import com.zalveren.tambola.android.inapp.utils.IabHelper;
import com.zalveren.tambola.android.inapp.utils.Inventory;
import com.zalveren.tambola.android.scoreloop.ScoreloopSDKManager;
import com.zalveren.tambola.android.user.AccountUser;
import com.zalveren.tambola.android.user.FacebookManager;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GameApplication extends MultiDexApplication implements AppInterface {
    /**
     * createIabHelper joins the four parts in the order key1, key4, key3, key2, not in numeric
     * order, so moving or editing any part changes the key IabHelper receives.
     */
    public static final String key1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArOpZjJ/1nZ4pqR";

    public static final String key2 = "s/VEBL+kXTnc/WmCb1zrJf4U1ogtbN4KPvzsqU3LF5JmFnKLp2ynS7fYQWmHv5/xXieyHt/MAZ1wIDAQAB";

    public static final String key3 = "DrNOM5UlfEsRN7AXw3IAOzr586n/OPZZGfSvhI7lXi4dFIEIXc20Au5evz8ZFd0L8osSa+0Qhy0ygdDbJ3ANO2mgSYmOjFj8xKRbiSZ58ywxXwcrWBvGSHQE8FAouWasezJRSytrV7kO8bMG8rrwoQt2tZvxWCUIMgd/goPo8tTRrG";

    public static final String key4 = "2yOrSL5IwbdbFSAhs0JH+mGBKuyL/LkIdiWBRS1Xz/gX6ykr+PkXj+orYZ6qrX/F+Y46IY9CxRd56b";


    // The helper object
    IabHelper mHelper;
    /**
     * Holds the last inventory passed to setInventory and stays null until a caller sets one.
     */
    Inventory inAppInventory;

    private Settingsdata settingsData;
    private GameData gameData;
    private ImageDownloader imageDownloader;

    /**
     * Set in the constructor, so getInstance returns null only before Android has built the
     * application object.
     */
    private static GameApplication selfInstance;
    public static final int IMAGE_CACHE_SIZE = 50;
    private static final String GAME_DATA_KEY = "gameData";

    private ArrayList<MWSkuDetails> skuList;
    /**
     * Stays false until setAllowPurchases(true) is called, and callers read it through
     * allowPurchases().
     */
    private boolean allowPurchases = false;

    /**
     * Stays null if FirebaseAnalytics.getInstance throws in initialize, and then the tracking
     * methods fail inside their catch blocks and log nothing.
     */
    private FirebaseAnalytics mFirebaseAnalytics = null;
    private boolean allowNotifications = true;

    public void createOrUpdate() {
        FacebookManager.getInstance().queryFacebookUser();
    }

    public GameApplication() {
        this.selfInstance = this;
    }

    public static GameApplication getInstance() {
        return selfInstance != null ? selfInstance : null;
    }

    public void onCreate() {
        super.onCreate();

        initialize();
    }

    private void initialize() {
        // restoreGameData must run first because it calls readGameData, which loads
        // MWDeviceGlobals.config, and prepareUdid reads and writes that object.
        try {
            restoreGameData();
        } catch (Exception e) {
            //ignore and proceed
        }
        try {
            readSettingsData();
        } catch (Throwable e) {
            ErrorHandler.handleException(e);
        }
        try {
            prepareImageCache();
        } catch (Exception e) {
            //ignore and proceed
        }
        try {
            ScoreloopSDKManager.getInstance().initScoreloop(this);
        } catch (Exception e) {
            //ignore and proceed
        }
        try {
            skuList = new ArrayList<MWSkuDetails>();
        } catch (Exception e) {

        }
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {

        }

    }


    public IabHelper getIabHelper() {
        return mHelper;
    }

    public Inventory getInventory() {
        return inAppInventory;
    }

    public void setInventory(Inventory inv) {
        inAppInventory = inv;
    }

    /**
     * Must be called before getIabHelper can return anything but null, and each call replaces
     * mHelper with a new helper.
     */
    public void createIabHelper() {
        String base64EncodedPublicKey = key1 + key4 + key3 + key2;

        Log.d("INAPPPOKER", "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);

    }

    public ArrayList<MWSkuDetails> getSkuList() {
        return this.skuList;
    }

    public boolean allowPurchases() {
        return allowPurchases;
    }

    public void setAllowPurchases(boolean b) {
        this.allowPurchases = b;
    }

    private void restoreGameData() {

        if (gameData == null) {
            readGameData();
        }

        // This second null check covers readGameData leaving gameData null, so the fields below
        // are set on a fresh GameData.
        if (gameData == null) {
            gameData = new GameData();
        }

        // The device id is recomputed on every restore rather than taken from the saved GameData.
        gameData.setUdid(prepareUdid());

        // A missing or empty server URL falls back to the built-in game server address.
        if (gameData.getServerUrl() == null || gameData.getServerUrl().length() <= 0) {
            gameData.setServerUrl("https://profile.zalveren.com:442/gameserver_bingo?websocket=1");
        }

        // Each nested part is created empty when absent, so after a successful restore the user,
        // bank, statistics and shop objects are all non-null.
        if (gameData.getUser() == null) {
            gameData.setUser(new AccountUser());
        }
        if (gameData.getGameBank() == null) {
            gameData.setGameBank(new GameBank());
        }
        if (gameData.getGameStatistics() == null) {
            gameData.setGameStatistics(new GameStatistics());
        }
        if (gameData.getShopData() == null) {
            gameData.setShopData(new ShopData());
        }

    }


    private void readSettingsData() {
        try {
            if (settingsData == null) {
                settingsData = Settingsdata.getInstance(this);

            }
        } catch (Throwable th) {
            ErrorHandler.handleException(th);
        }
    }


    /**
     * Tries three sources in order: a value already saved in MWDeviceGlobals.config, then the
     * platform ANDROID_ID, then a generated id. If the config lookup throws, for example because
     * the key is absent, UUID keeps whatever value it already held. The generated form is "GEN",
     * the current time in milliseconds, "RAND", and a whole number from 0 to 99999, because
     * Math.random() is always below 1.
     */
    protected String prepareUdid() {

        try {
            MWDeviceGlobals.UUID = MWDeviceGlobals.config.getString("##uuidkey##");
        } catch (Exception ex) {
            ErrorHandler.handleException(ex);
        }
        try {
            if (MWDeviceGlobals.UUID == null)
                MWDeviceGlobals.UUID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            //Ignore; try other methods
        }
        if (MWDeviceGlobals.UUID == null) {
            MWDeviceGlobals.UUID = "GEN" + System.currentTimeMillis() + "RAND" + (int) (100000 * Math.random());

        }
        // Stored where the lookup above reads it, so a generated id survives restarts.
        try {
            MWDeviceGlobals.config.put(MWActivity.UUID_KEY, MWDeviceGlobals.UUID);
        } catch (JSONException e) {
            ErrorHandler.handleException(e);
        }


        return MWDeviceGlobals.UUID;
    }


    /**
     * Serializes gameData with toString and stores it under GAME_DATA_KEY in
     * MWDeviceGlobals.config, the object that readGameData fills from shared preferences; this
     * method does not call SharedPreferences itself. A null gameData throws inside the try, and
     * the error goes to ErrorHandler.
     */
    public void saveGameData() {

        try {
            MWDeviceGlobals.config.put(GAME_DATA_KEY, gameData.toString());

        } catch (JSONException e) {
            ErrorHandler.handleException(e);
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }

    }


    public void readGameData() {
        // The preferences file and the key inside it share one name, and a missing entry yields
        // "{}".
        SharedPreferences globalPrefs = getSharedPreferences("_SurrogateActivityFile_", Context.MODE_PRIVATE);
        String persistentJSONStr = globalPrefs.getString("_SurrogateActivityFile_", "{}");

        // Stays "{}" when parsing fails or when the config has no GAME_DATA_KEY, since getString
        // throws JSONException for a missing key. On a first run the empty config parses, but the
        // lookup fails in this way.
        String gameDataStr = "{}";
        try {
            // Replaces the shared config object, so anything stored in it earlier in the process
            // is dropped here.
            MWDeviceGlobals.config = new JSONObject(persistentJSONStr);
            gameDataStr = MWDeviceGlobals.config.getString(GAME_DATA_KEY);
        } catch (JSONException e) {
            ErrorHandler.handleException(e);
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }

        gameData = GameData.parseJsonString(gameDataStr);

    }


    /**
     * True only for a user with a non-empty user id, so an empty string counts as logged out.
     */
    public boolean isLoggedIn() {
        return gameData.getUser() != null && gameData.getUser().getUserId() != null && gameData.getUser().getUserId().length() > 0;
    }

    @Override
    public void inviteFriend(String uid, Context ctxt) {
    }


    @Override
    public void nameUpdateServer() {
    }

    public GameData getGameData() {
        return gameData;
    }

    public Settingsdata getSettingsData() {
        return settingsData;
    }


    /**
     * Reuses an existing downloader and republishes it as MWActivity.imd on every call.
     */
    private void prepareImageCache() {
        if (imageDownloader == null) {
            imageDownloader = new ImageDownloader(IMAGE_CACHE_SIZE, this);
        }
        MWActivity.imd = imageDownloader;

    }

    /**
     * reset runs only when ImageDownloader.savingThread is null. In either case the field is
     * cleared, so the next getImageDownloader call builds a new downloader through
     * prepareImageCache.
     */
    public void clearImageDownloader() {
        if (imageDownloader != null && ImageDownloader.savingThread == null) {
            imageDownloader.reset();
        }
        imageDownloader = null;
    }

    public ImageDownloader getImageDownloader() {
        if (imageDownloader == null) {
            prepareImageCache();
        }
        return imageDownloader;
    }


    public boolean isAllowNotifications() {
        return allowNotifications;
    }

    public void setAllowNotifications(boolean allowNotifications) {
        this.allowNotifications = allowNotifications;
    }

    /**
     * Logs a Firebase event named after the screen and also puts the screen name in ITEM_ID. Any
     * failure, including a null mFirebaseAnalytics, is swallowed.
     */
    public void trackScreen(String screenName) {
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, screenName);
            mFirebaseAnalytics.logEvent(screenName, params);
        } catch (Throwable th) {
            //ignore analytics problems
        }
    }

    /**
     * Forwards to the five-argument form with a value of 0L.
     */
    public void trackEvent(String screenName, String category, String action, String label) {
        trackEvent(screenName, category, action, label, 0L);
    }

    /**
     * The category becomes the Firebase event name, the action goes in ITEM_ID, the label in
     * ITEM_NAME and the value in VALUE. For example, category "shop", action "buy", label "coins"
     * and value 5 log an event named "shop" with those three parameters.
     */
    public void trackEvent(String screenName, String category, String action, String label, long value) {
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, action);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, label);
            params.putLong(FirebaseAnalytics.Param.VALUE, value);
            mFirebaseAnalytics.logEvent(category, params);
        } catch (Throwable th) {
            //ignore analytics problems
        }
    }
}
