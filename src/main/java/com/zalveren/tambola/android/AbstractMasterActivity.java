/*
 * Base activity for the game's screens that ties in-app billing, menu music and sound effects, the
 * remote game server connection, Facebook login and sharing, and account creation into one
 * lifecycle. onCreate pulls the shared game data, settings, bank and SKU list from GameApplication
 * and acquires the remote server. onResume and onPause register the purchase receiver, point
 * server callbacks at the visible activity, and hand music to a delayed stop that the next resumed
 * activity cancels. Purchases flow from prepareInAppData through the inventory listener, a server
 * hash check in preconsumeAsync and consumption, ending in addPurchasedCoins. Connection attempts
 * loop through tryGameServerConnection, the GameServerListener callbacks and a retry dialog, and
 * several dialogs and players are static so all activity instances share them.
 */
package com.zalveren.tambola.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mw.commonutils.ImageDownloader;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.GameStatistics;
import com.zalveren.tambola.TicketType;
import com.zalveren.tambola.android.common.Common;
import com.zalveren.tambola.android.common.Constants;
import com.zalveren.tambola.android.data.GameBank;
import com.zalveren.tambola.android.data.GameData;
import com.zalveren.tambola.android.data.Settingsdata;
import com.zalveren.tambola.android.game.MainGameActivity;
import com.zalveren.tambola.android.game.TournamentDialog;
import com.zalveren.tambola.android.inapp.utils.IabBroadcastReceiver;
import com.zalveren.tambola.android.inapp.utils.IabHelper;
import com.zalveren.tambola.android.inapp.utils.IabResult;
import com.zalveren.tambola.android.inapp.utils.Inventory;
import com.zalveren.tambola.android.inapp.utils.Purchase;
import com.zalveren.tambola.android.scoreloop.AndroidScoreListener;
import com.zalveren.tambola.android.scoreloop.ScoreloopSDKManager;
import com.zalveren.tambola.android.user.AccountManager;
import com.zalveren.tambola.android.user.AccountUser;
import com.zalveren.tambola.android.user.FacebookManager;
import com.zalveren.tambola.android.user.FacebookUser;
import com.zalveren.tambola.android.utils.BaseConnectionCallback;
import com.zalveren.tambola.android.utils.NetworkUtils;
import com.zalveren.tambola.android.utils.TextUtils;
import com.zalveren.tambola.server.FriendsRdsIdSender;
import com.zalveren.tambola.server.GameServer;
import com.zalveren.tambola.server.GameServerException;
import com.zalveren.tambola.server.GameServerListener;
import com.zalveren.tambola.server.RemoteChannelListener;
import com.zalveren.tambola.server.RemoteGameServer;
import com.zalveren.tambola.utils.ErrorHandler;
import com.sun.sgs.client.ClientChannel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses receive the GameServerListener, image download and billing broadcast callbacks
 * through this class; empty hooks such as updateCoinsUI, removeSpinningDialogs and dataChanged are
 * there for them to override.
 */
public abstract class AbstractMasterActivity extends  MWActivity implements GameServerListener, ImageDownloader.ImageDownloadCallback, IabBroadcastReceiver.IabBroadcastListener{

	/**
	 * Created on the UI thread in onCreate; server callbacks and the connect thread post through
	 * it so dialogs and toasts are touched on the main thread.
	 */
	protected Handler gameServerHandler;
	/**
	 * Per-activity reference to the shared server, set by accquireRemoteServer and cleared by
	 * releaseRemoteServer so a paused activity stops receiving server callbacks.
	 */
	protected RemoteGameServer remoteServer;
	
	protected GameApplication gameApplication;
	protected AccountManager userManager;
	public GameData gameData;
	public Settingsdata settingsData;
	
	/**
	 * Maximum consecutive connect attempts in tryGameServerConnection before the retry dialog is
	 * offered.
	 */
	public static final int RETRY_COUNT = 3;
	public static final String TAG = "INAPPPOKER";

	/**
	 * Filter for the billing purchases-updated broadcast, built in onCreate and used whenever
	 * mBroadcastReceiver is registered.
	 */
	IntentFilter broadcastFilter;
	protected IabBroadcastReceiver mBroadcastReceiver;
	/**
	 * The same list object GameApplication returns from getSkuList; prepareInAppData clears and
	 * refills it from config, and the inventory and consume listeners look SKUs up in it.
	 */
	protected ArrayList<MWSkuDetails> inAppProductsList;
	
	@Override
	public void receivedBroadcast() {
		// Purchases changed outside the app, so the inventory is queried again. The flag tells
		// mGotInventoryListener this query came from the broadcast, so it clears the flag instead
		// of storing the inventory on the application; if starting the query throws, the flag is
		// cleared so a later normal query is not mistaken for a broadcast one.
		try {
			queryInventoryOnReceivingBroadcastInProgress = true;
			getInAppHelper().queryInventoryAsync(mGotInventoryListener);
		}catch (Throwable t) {
			queryInventoryOnReceivingBroadcastInProgress = false;
			t.printStackTrace();
		}
	}
	
	public void updateCoinsUI() {
		
	}
	
	/**
	 * Id of the screen or button to return to after login; launchLastActivity switches on it.
	 */
	protected int lastActivityId;

	/**
	 * True from receivedBroadcast starting a query until mGotInventoryListener handles its result.
	 */
	protected boolean queryInventoryOnReceivingBroadcastInProgress = false;
	/**
	 * Keeps registerReceiver and unregisterReceiver paired so the receiver is registered at most
	 * once and only unregistered when registered.
	 */
	boolean purchaseBroadcastReceiverRegistered = false;

	/**
	 * Set while prepareInAppData loads products and queries the store; inventoryQueryStatus clears
	 * it, and while it is set further prepareInAppData calls return without doing anything.
	 */
	protected boolean inAppInventoryQueryProgress = false;
	
	protected ProgressDialog pdialog;
	
	/**
	 * True from onCreate or onResume until onPause; alert uses it to choose between a dialog and a
	 * toast.
	 */
	protected boolean active = false;
	
	/**
	 * Replaces any existing purchase dialog with a fresh non-cancelable one, so at most one
	 * pdialog is tracked. Because the back key cannot cancel it, the listener that finishes the
	 * activity runs only if cancel() is called on the dialog directly.
	 */
	public void showPurchaseProgressDialog() {

		try {
			if (pdialog != null) {
				pdialog.dismiss();
				pdialog = null;
			}
		} catch (Throwable t) {
		}
		
		try {
			pdialog = new ProgressDialog(this);	
			pdialog.setMessage("Please Wait!!!");
			pdialog.setCancelable(false);
			pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {						
				@Override
				public void onCancel(DialogInterface dialog) {
					try {
						if (pdialog != null) {
							pdialog = null;
							finish();
						}
					} catch (Throwable e) {
					}
				}
			});
			pdialog.show();
		} catch (Throwable z) {
			
		}
	}
	
	/**
	 * Dismisses pdialog but keeps the reference; the next showPurchaseProgressDialog call drops
	 * it.
	 */
	public void hidePurchaseProgressDialog(){
		
		try{
			if(pdialog != null){
				pdialog.dismiss();
			}
		}catch(Throwable t){
			
		}
		
	}

 
	/**
	 * Handles every inventory result, whether started by prepareInAppData or receivedBroadcast. On
	 * failure it only reports status. On success it stores the inventory on the application unless
	 * the query came from the broadcast, copies store details onto each known product, gathers
	 * owned consumable purchases and sends them to preconsumeAsync for verification and
	 * consumption, then clears the in-progress flag through inventoryQueryStatus(true).
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			try {
				
				Log.d(TAG, "Query inventory finished.");
				
				// A null helper means billing was torn down while the query ran, so nothing else
				// is touched and the in-progress flag stays set.
				if(getInAppHelper() == null ){
					return;
				}

				if (result.isFailure()) {
					inventoryQueryStatus(false);
					return;
				} else {
					Log.d(TAG, "Query inventory was successful.");
					
					try{
						if(queryInventoryOnReceivingBroadcastInProgress){
							queryInventoryOnReceivingBroadcastInProgress = false;
						}else{
							
							(GameApplication.getInstance()).setInventory(inventory);
							
						}

					}catch(Throwable t){
						
					}
				
					/*
					 * Check for items we own. Notice that for each purchase, we check
					 * the developer payload to see if it's correct! See
					 * verifyDeveloperPayload().
					 */
	
					List<Purchase> purchasedList = new ArrayList<Purchase>();
					// Only SKUs in inAppProductsList are checked; purchases of any other SKU
					// present in the inventory are ignored here.
					for (MWSkuDetails prod : inAppProductsList) {
						
						Purchase prodPurchase = inventory.getPurchase(prod.getSku());
						if (prodPurchase != null && verifyDeveloperPayload(prodPurchase)) {
							
							// Non-consumable purchases stay owned and are not credited by this
							// listener.
							if(prod.consumable()){
								Log.d(TAG, "We have " + prod.getSku() + ". Consuming it.");

								purchasedList.add(inventory.getPurchase(prod.getSku()));							
							}
						}
						// Store details such as price and title are attached even for products the
						// user does not own, so the purchase list can show them.
						if(inventory.hasDetails(prod.getSku())){
							prod.setSkuDetails(inventory.getSkuDetails(prod.getSku()));
						}
					}
					// One verification request covers the whole batch; see the list form of
					// preconsumeAsync.
					if(purchasedList.size() >= 1 ){
						preconsumeAsync(purchasedList , mConsumeMultiFinishedListener);
					}
					inventoryQueryStatus(true);
				}
			} catch (Throwable v) {

			}
		}
	};

	
	/**
	 * Runs after a batch consume; results and purchases are matched by index. For each successful
	 * result the SKU is looked up in inAppProductsList and that product's configured chip value is
	 * credited once through addPurchasedCoins; the break stops at the first match, so a SKU listed
	 * twice is credited from its first entry only. Failed results credit nothing.
	 */
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		public void onConsumeMultiFinished(List<Purchase> purchases,List<IabResult> results) {
			try{
				if(purchases.size() >= 1  && results.size() >= 1){
					for(int i = 0;i<results.size();i++){
						Purchase purchase = purchases.get(i);
						IabResult result = results.get(i);
						
						// Checked per item so a helper disposed mid-loop stops crediting the
						// remaining purchases.
						if(getInAppHelper() == null ){
							return;
						}
		
						if (result.isSuccess()) {									
							Log.d(TAG, "Consumption successful. Provisioning.");
							
							String sku = purchase.getSku();
						
							for(MWSkuDetails prod : inAppProductsList){								
								if(prod.getSku().equals(sku)){
									addPurchasedCoins(prod.getValue());
									break;
								}
							}													
						}
					}
				}
			}catch(Throwable t){
				
			}
		}
	};
	
	
	/**
	 * Ends the in-progress guard whether the query succeeded or not; an override that skips
	 * clearing the flag leaves prepareInAppData blocked for the rest of the activity's life.
	 */
	public void inventoryQueryStatus(boolean success){
		
		inAppInventoryQueryProgress = false;
		
	}

	protected boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return true;
	}
	
	/**
	 * Verifies one purchase with the profile server before consuming it. The server receives the
	 * SKU and purchase token and must answer with getHash of the purchase's developer payload;
	 * only an exact String match calls consumeAsync, after which the consume listener grants the
	 * coins. A mismatch is routed to connectionFailed, which shows a failure toast, logs a
	 * tracking event tagged with the SKU and hides the purchase dialog.
	 */
	public void preconsumeAsync(Purchase purchase, final IabHelper.OnConsumeFinishedListener listener){
		MWHttpConnection mWHttpConnection = new MWHttpConnection("http://profile.gameco.example/vfy?a=com.example.tambola.android&s="+ purchase.getSku() + "&t="+purchase.getToken(), new BaseConnectionCallback() {				
			@Override
			public void connectionSuccessful(MWHttpConnection conn, byte[] buf, int len) {
				
			}
			@Override
			public void connectionSuccessful(MWHttpConnection conn, String data) {	
				try{
					if(data.equals(getHash(purchase.getDeveloperPayload()))){
						getInAppHelper().consumeAsync(purchase, listener);
					}else{
						connectionFailed(conn, -1,"Hash MisMatch");
					}
				}catch(Exception e){										
				}
				
			}
			@Override
			public void connectionFailed(MWHttpConnection conn, int httpStatusCode, String message) {
				try{
					Toast.makeText(AbstractMasterActivity.this,"Purchase Failed!", Toast.LENGTH_LONG).show();
					
					GameApplication piApp = (GameApplication) getApplication(); 
					piApp.trackEvent("PurchaseActivity", "Show_Purchase_List", purchase.getDeveloperPayload(), purchase.getSku() + " Fail");
					hidePurchaseProgressDialog();
				}catch(Exception e){
					
				}
			}
		});		
		mWHttpConnection.fetch();
	}

	/**
	 * Batch form used by mGotInventoryListener. Only the first purchase's SKU and token are sent,
	 * and only its payload is hashed and compared; on a match the whole list is consumed with one
	 * consumeAsync call. purchases must be non-empty because get(0) is read before any request is
	 * built.
	 */
	public void preconsumeAsync(final List<Purchase> purchases, final IabHelper.OnConsumeMultiFinishedListener listener){
		
		final Purchase purchase = purchases.get(0);
		MWHttpConnection mWHttpConnection = new MWHttpConnection("http://profile.gameco.example/vfy?a=com.example.tambola.android&s="+ purchase.getSku() + "&t="+purchase.getToken(), new BaseConnectionCallback() {				
			@Override
			public void connectionSuccessful(MWHttpConnection conn, byte[] buf, int len) {
				
			}
			@Override
			public void connectionSuccessful(MWHttpConnection conn, String data) {	
				try{
					if(data.equals(getHash(purchase.getDeveloperPayload()))){
						getInAppHelper().consumeAsync(purchases, listener);
					}else{
						connectionFailed(conn, -1,"Hash MisMatch");
					}
				}catch(Exception e){										
				}
				
			}
			@Override
			public void connectionFailed(MWHttpConnection conn, int httpStatusCode, String message) {
				try{
					Toast.makeText(AbstractMasterActivity.this,"Purchase Failed!", Toast.LENGTH_LONG).show();
					
					GameApplication piApp = (GameApplication) getApplication(); 
					piApp.trackEvent("PurchaseActivity", "Show_Purchase_List", purchase.getDeveloperPayload(), purchase.getSku() + " Fail");
					hidePurchaseProgressDialog();
				}catch(Exception e){
					
				}
			}
		});		
		mWHttpConnection.fetch();
	}
	
	/**
	 * Builds a 55-character salt by taking, for i from 1 to 55, the key character at index
	 * key.length() % i, then returns the MD5 of the input followed by that salt. The index is
	 * always below i, so the largest index read is 54; for i = 1 the index is always 0. The server
	 * reply in preconsumeAsync is compared against this value.
	 */
	public static String getHash(String random) {
		// must be at least 55 characters long
		String key = "REPLACE_WITH_YOUR_HASH_KEY_000000000000000000000000000000000000000000000000000000000000";
		StringBuffer realKey = new StringBuffer();
		for (int i = 1; i < 56; i++) {
			realKey.append(key.charAt(key.length() % i));
		}

		return MWDeviceGlobals.MD5(random + realKey);
	}
	
	/**
	 * The same GameBank object as gameData's bank, cached in onCreate.
	 */
	public GameBank gameBank = null;
	
	public boolean isShowProgressDialog = false;
	
	/**
	 * Sends the current coin balance, truncated to a whole number, as the user's score. Nothing is
	 * sent while the stored sync timestamp is 0; a successful reply carrying a timestamp replaces
	 * the stored one, and failed requests are ignored.
	 */
	public void uploadScore() {
		try{
			if(gameData.getScoreSynchedTimeStamp() != 0){
				double totalScore = gameBank.getAvailableCoins();  
				
				String query = AccountManager.getInstance().buildSaveScoreQuery(gameData.getUser(), (long)totalScore);
				MWHttpConnection c = new MWHttpConnection(query , new MWHttpCallback() {
					@Override
					public void connectionSuccessful(MWHttpConnection conn, byte[] buf, int len) {
						
					}
					@Override
					public void connectionSuccessful(MWHttpConnection conn, String data) {
						try{
							JSONObject jsonobj = new JSONObject(data);
							if(jsonobj.has("timestamp")){
								gameData.setScoreSynchedTimeStamp(jsonobj.getLong("timestamp"));
							}
						}catch(Throwable t){
							ErrorHandler.handleException(t);
						}
					}
					@Override
					public void connectionFailed(MWHttpConnection conn, int httpStatusCode, String message) {
						
					}
				});	
				c.fetch();
			}
		}catch(Throwable t){
			ErrorHandler.handleException(t);
		}
	}
	
	/**
	 * Credits purchased chips: for a positive amount it shows a thank-you toast, adds the amount
	 * to the bank and raises the recorded highest coin level when the new balance beats it. The
	 * score upload, coin UI refresh and score listener update run for any amount, including zero
	 * or negative.
	 */
	public void addPurchasedCoins(long plus_coins) {
		try {
			if (plus_coins > 0) {
				
				Toast.makeText(this, "Thank you! Successfully purchased " + Utils.insertCommas(String.valueOf(plus_coins)) + " chips.", Toast.LENGTH_LONG).show();
				
				gameData.getGameBank().setAvailableCoins(gameData.getGameBank().getAvailableCoins() + plus_coins);
				
				try {
					GameStatistics gameStatistics = ((GameApplication) GameApplication.getInstance()).getGameData().getGameStatistics();
					// A failure reading statistics is swallowed so it never undoes the credit
					// already applied above.
					if (gameStatistics.isHighestCoinLevel(gameData.getGameBank().getAvailableCoins())) {
						gameStatistics.setHighestCoinLevel(gameData.getGameBank().getAvailableCoins());
					}
				} catch (Throwable t) {

				}
			}

			uploadScore();
			
			updateCoinsUI();

			AndroidScoreListener sl = ScoreloopSDKManager
					.getInstance().getScoreListener();
			if (sl != null) {
				sl.updateScore(gameBank.getAvailableCoins(), 0);
			}

		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	}
	
	void complain(String message,boolean finishActivity) {
		
	}
	
	/**
	 * Shows a modal OK dialog while the activity is active; once paused it falls back to a long
	 * toast on the last known resumed activity, and onClickListener is then never called.
	 */
	void alert(String message,final DialogInterface.OnClickListener onClickListener) {
		try{
			if(active){
				AlertDialog.Builder bld = null;
				
				// On API 14 and later the builder takes a theme argument; 0 lets the builder
				// resolve the default dialog theme from the context.
				if(Build.VERSION.SDK_INT >= 14){
					bld = new AlertDialog.Builder(this, 0);
				}else{
					bld = new AlertDialog.Builder(this);
				}
				
				bld.setMessage(message);
				bld.setNeutralButton("OK", onClickListener);
				
					
				AlertDialog d = bld.create();
				d.show();
				
			}else{
				Toast.makeText(getCurrentKnownActivity(), message,Toast.LENGTH_LONG).show();			}
			
		}catch(Throwable t){
			
		}
		
	}
	
	
	/**
	 * Static, so the choice to resume music applies to every activity deriving from this class.
	 */
	private static boolean allowMusicOnResume = true;
	/**
	 * Game-request dialog shared across instances; showGameReqPD replaces it and hideGameReqPD
	 * clears it.
	 */
	private static ProgressDialog gameReqPD = null;
	
	/**
	 * Set when the user cancels the retry dialog; while true, no activity of this class shows
	 * progress or retry dialogs. Only the cancel button in this class assigns it, and it assigns
	 * true.
	 */
	protected static boolean runInBackground = false;
	/**
	 * At most one retry dialog is tracked across all activities; showRetryExit and its own buttons
	 * dismiss and null it.
	 */
	private static Dialog retryDialog;

	public void setPrivate(boolean isprivate) {

	}

	public boolean isPrivate() {
		return false;
	}

	/**
	 * Returns false here, so onPause releases the server; a subclass returning true keeps
	 * receiving server callbacks while paused.
	 */
	public boolean fromGameScreen() {
		return false;
	}

	/**
	 * Closes any showing request dialog before creating a new one so only one is tracked in the
	 * static field.
	 */
	public void showGameReqPD() {
		try {
			if (gameReqPD != null && gameReqPD.isShowing()) {
				gameReqPD.dismiss();
			}
			gameReqPD = null;
		} catch (Throwable t) {
		}

		try {
			gameReqPD = new ProgressDialog(this);
			gameReqPD.show();
		} catch (Throwable t) {
		}
	}

	/**
	 * Can be called when no dialog exists: the exception from dismissing null is swallowed and the
	 * field still ends null.
	 */
	public void hideGameReqPD() {

		try {
			gameReqPD.dismiss();
		} catch (Throwable t) {
		}
		gameReqPD = null;
	}

	/**
	 * Fetches the server for the stored user's RDS id and server info only when this activity
	 * holds none, then always re-points its callback at this activity, so the most recent caller
	 * receives the connection events.
	 */
	protected RemoteGameServer accquireRemoteServer() {
		if (remoteServer == null)
			remoteServer = GameServer.getRemoteServer(GameApplication.getInstance().getGameData().getUser().getRdsId(), GameApplication.getInstance().getGameData().getUser().getRdsServerInfo(), GameServer.GAME_SERVER);

		remoteServer.setCallback(this);
		return remoteServer;
	}
	
	/**
	 * Copies the sound-effect and music flags from Common's stored values into the named
	 * preferences file, defaulting to true when nothing is stored.
	 */
	void loadDefaultGameSettings2() {

		// Basic Settings
		
		SharedPreferences settings = getSharedPreferences(Assets.PREFS_NAME, MODE_PRIVATE);
		 Resources res = getResources();
		
		// Store the accessSettings
		SharedPreferences.Editor editor = settings.edit();		
		
		editor.putBoolean(res.getString(R.string.keysfx), Common.getfromMemory(this, res.getString(
				R.string.keysfx), true));
		editor.putBoolean(res.getString(R.string.keymusic), Common.getfromMemory(this, res
				.getString(R.string.keymusic), true));
		editor.commit();
		
	}
	 
	/**
	 * With checkSettings the menu music starts only if the music setting is on; without it, it
	 * starts regardless. Either way startMenuMusic does nothing when a player already exists.
	 */
	public void startMusic(boolean checkSettings){
		try{
			if(checkSettings){
				if(settingsData.isGameMusicOn()){
					startMenuMusic();
				}
			}else{
				startMenuMusic();
			}
		}catch(Exception e){
			
		}
	}

	public boolean isAllowMusicOnResume() {
		return allowMusicOnResume;
	}

	public void setAllowMusicOnResume(boolean allowMusicOnResume) {
		AbstractMasterActivity.allowMusicOnResume = allowMusicOnResume;
	}

	/**
	 * Becomes true when the menu player actually starts, or in onCreate from the music setting;
	 * toggleMenuMusic reads it to choose between start and stop.
	 */
	private static boolean playingMenuMusic = false;
	/**
	 * One looping menu player shared by all activities; null means none is loaded.
	 */
	public static MediaPlayer menuMusicPlayer = null;
	/**
	 * Pending delayed stop created by stopAllSoundsDelayed; onResume cancels it so music continues
	 * across activity switches.
	 */
	public static TimerTask stopSoundTimerTask = null;
	public static java.util.Timer stopSoundTimer = null;
	
	public static void toggleMenuMusic() {
		if (playingMenuMusic) {
			stopMenuMusic();
		} else {
			startMenuMusic();
		}
	}
	
	
	/**
	 * Plays a raw resource once on a new MediaPlayer that is prepared asynchronously and started
	 * by preparedListener_n; the completion and error listeners clear its slot and release it.
	 * Returns 0 only when the resource descriptor is null and 1000 otherwise, including when setup
	 * throws.
	 */
	public int playSound(int resID) {
		try{
			
			MediaPlayer mp = new MediaPlayer();
			
			AssetFileDescriptor afd = getResources().openRawResourceFd(resID);
			
			if(afd == null) return 0;
			
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			
			afd.close();
		
			mp.setOnPreparedListener(preparedListener_n);
			mp.setOnCompletionListener(completeListener_n);
			mp.setOnErrorListener(errorListener_n);
			
			mp.prepareAsync();
			
			// The six slots form a ring: the count modulo 6 picks the slot, so the seventh sound
			// (count 6) lands in slot 0. An overwritten player still releases itself when it
			// finishes, because its listeners release whatever player they are given.
			soundEffectPlayers[soundEffectCount % soundEffectPlayers.length] = mp;
			
			soundEffectCount ++;
			
			
		}catch(Throwable th){
			
		}
		
		return 1000;
	}
	
	int soundEffectCount = 0;
	MediaPlayer[] soundEffectPlayers =  new MediaPlayer[6];
	
	/**
	 * Static so the static startMenuMusic can use it; marks menu music as playing only once
	 * playback has actually started.
	 */
	public static MediaPlayer.OnPreparedListener preparedListener_menu = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			try{
				mp.start();
				playingMenuMusic = true;
			}catch(Throwable t){
				
			}
		}
	};

	public MediaPlayer.OnPreparedListener preparedListener_n = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			try{
				mp.start();							
			}catch(Throwable t){
				
			}
		}
	};
	
	/**
	 * Clears every slot holding this player and releases it, so finished players do not pile up in
	 * the ring.
	 */
	public MediaPlayer.OnCompletionListener completeListener_n = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			try{
				for(int i=0;i<soundEffectPlayers.length;i++){
					if( soundEffectPlayers[i] == mp ){
						soundEffectPlayers[i] = null;
					}
				}
				
				mp.release();
			}catch(Throwable t){
				
			}
		}
	};
	
	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call the
	 * completion listener and the player is released only once.
	 */
	public MediaPlayer.OnErrorListener errorListener_n = new MediaPlayer.OnErrorListener() {		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			try{
				for(int i=0;i<soundEffectPlayers.length;i++){
					if( soundEffectPlayers[i] == mp ){
						soundEffectPlayers[i] = null;
					}
				}
				
				mp.release();
			}catch(Throwable t){
				
			}
			return true;
		}
	};
	
	/**
	 * Loads the looping menu track through the activity recorded in onResume, at 0.8 volume on
	 * both channels, preparing asynchronously so the UI thread is not blocked and
	 * preparedListener_menu starts it. Nothing happens while menuMusicPlayer is non-null, so
	 * repeated calls never stack players.
	 */
	public static void startMenuMusic() {
		try {
			if (menuMusicPlayer == null) {
				try {
					
					menuMusicPlayer = new MediaPlayer();				 
 
					AssetFileDescriptor afd = ((Activity) currentKnownBaseActivity).getResources().openRawResourceFd(R.raw.miniroulette);
					
					if(afd == null) return;
					
					menuMusicPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					
					afd.close();
					
					menuMusicPlayer.setLooping(true);
					
					menuMusicPlayer.setVolume(0.8f, 0.8f);
					menuMusicPlayer.setOnPreparedListener(preparedListener_menu);
					menuMusicPlayer.prepareAsync(); // prepare async to not block main thread
					
				} catch (Exception x) {
					
					ErrorHandler.handleException(x);
				}
			}
		} catch (IllegalStateException e) {
			
			ErrorHandler.handleException(e);
			
		} catch (Exception wx) {
			
			ErrorHandler.handleException(wx);
			
		}
	}

	@Override
	public void stopAllSoundsNOW() {
		stopMenuMusic();
	}

	
	/**
	 * Releases and forgets the menu player; with no player the release throws, the exception goes
	 * to ErrorHandler, and both fields are still reset.
	 */
	public static void stopMenuMusic() {
		try {
			
			menuMusicPlayer.release();
			
		} catch (IllegalStateException e) {
			
			ErrorHandler.handleException(e);
			
		} catch (Exception e) {
			
			ErrorHandler.handleException(e);
			
		}
		menuMusicPlayer = null;
		playingMenuMusic = false;
	}

	public static void stopAllSounds() {
		stopMenuMusic();
	}
	
	/**
	 * Schedules stopAllSounds 2000 ms later on a new Timer thread, replacing any pending stop.
	 * onPause calls this and the next onResume cancels it, so music keeps playing when one
	 * activity of this class hands over to another and stops only if none resumes within two
	 * seconds.
	 */
	public void stopAllSoundsDelayed() {

		cancelStopSoundTimer();
		stopSoundTimerTask = new TimerTask() {

			public void run() {
				stopAllSounds();
			}
		};
		stopSoundTimer = new java.util.Timer();
		stopSoundTimer.schedule(stopSoundTimerTask, 2000);
	}
	
    /**
     * Cancels and clears both the task and its timer; each is guarded separately so a failure on
     * one does not skip the other.
     */
    public void cancelStopSoundTimer(){
		
		try{
			
			if(stopSoundTimerTask!=null){
				
				stopSoundTimerTask.cancel();
				
				stopSoundTimerTask = null;
			}
			
		}catch(Exception e){
			
			ErrorHandler.handleException(e);
		}
		
		try{
			
			if(stopSoundTimer!=null){
				
				stopSoundTimer.cancel();
				
				stopSoundTimer = null;
			}
			
		}catch(Exception e){
			
			ErrorHandler.handleException(e);
		}	
		
	}
	
	
	/**
	 * Intent extra keys under which launchMultiplayer passes the game setup to MainGameActivity.
	 */
	public static final String GAMETYPE = "GAMETYPE";
	public static final String GAMETYPE_NUM_TICKETS = "GAMETYPE_NUM_TICKETS";
	public static final String GAMETYPE_PRIVATE = "GAMETYPE_PRIVATE";
	public static final String GAMETYPE_TICKET_PRICE = "GAMETYPE_TICKET_PRICE";
	public static final String GAMETYPE_PRIZES = "GAMETYPE_PRIZES";
	
	/**
	 * Charges the tickets up front and starts the game screen. The cost is the ticket count for
	 * ticketsID times ticketPrice, and the balance is clamped at zero: with 1000 coins, a count of
	 * 3 at 200 leaves 400, while a count of 6 leaves 0 instead of -200. The starting balance is
	 * stored in the global config, the tickets-played statistic for 75 or 90 ball is increased,
	 * and the game intent is sent.
	 */
	protected void launchMultiplayer(boolean finishThisActivity , TicketType ticketType , long ticketPrice , int ticketsID , JSONObject prizes , boolean privateRoom){

		double initialAvailCoins = gameBank.getAvailableCoins();
		double value = initialAvailCoins - MainGameActivity.getNumberOfTickets(ticketsID) * ticketPrice;
			
		if(value > 0){
			gameBank.setAvailableCoins(value);
		}else{
			gameBank.setAvailableCoins(0);
		}
					
		try {
			
			// Records the balance after the charge as the beginning score and resets the losing
			// score to 0.0 in the shared config map.
			MWDeviceGlobals.config.put("#s_ssbeginscore_s#" , GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins());
			MWDeviceGlobals.config.put("#s_sslosescore_s#", 0.0);
		} catch (Throwable t) {

		}
		
		if(ticketType == TicketType.Bingo_75_RANDOM){			
			GameStatistics gameStatistics = GameApplication.getInstance().getGameData().getGameStatistics();
			gameStatistics.setTicketsPlayed_T75(gameStatistics.getTicketsPlayed_T75() + MainGameActivity.getNumberOfTickets(ticketsID));
		}else if(ticketType == TicketType.Bingo_90_RANDOM){
			GameStatistics gameStatistics = GameApplication.getInstance().getGameData().getGameStatistics();
			gameStatistics.setTicketsPlayed_T90(gameStatistics.getTicketsPlayed_T90() + MainGameActivity.getNumberOfTickets(ticketsID));
		}
		
		Intent gameIntent_multiplayer = new Intent(	this,	MainGameActivity.class);
		gameIntent_multiplayer.putExtra(GAMETYPE,	ticketType.getTypeDescription());
		gameIntent_multiplayer.putExtra(GAMETYPE_NUM_TICKETS, ticketsID);
		gameIntent_multiplayer.putExtra(GAMETYPE_PRIVATE, privateRoom);
		gameIntent_multiplayer.putExtra(GAMETYPE_TICKET_PRICE, ticketPrice);
		if(prizes != null){
			gameIntent_multiplayer.putExtra(GAMETYPE_PRIZES, prizes.toString());
		}
		// The channel name is attached to one launch only and then cleared, so the next game does
		// not reuse it.
		if(chName!= null && chName.length() > 0){
			gameIntent_multiplayer.putExtra("channel", chName);
			chName = "";
		}
		startActivity(gameIntent_multiplayer);
		
		if(finishThisActivity){
			finish();
		}
	}
	
	/**
	 * Public-room form; privateRoom is passed as false.
	 */
	protected void launchMultiplayer(boolean finishThisActivity , TicketType ticketType , long ticketPrice , int ticketsID , JSONObject prizes){
		launchMultiplayer(finishThisActivity, ticketType , ticketPrice, ticketsID , prizes , false);
	}
	
	/**
	 * Callers asking for the UI handler get the Facebook response handler, not gameServerHandler.
	 */
	@Override
	public Handler getUIHandler() {
		return this.facebookResponseHandler;
	}
	
	public void removeSpinningDialogs() {
		
	}
	
	//Platform
	protected FacebookManager facebookManager;
	
	protected FacebookResponseHandler facebookResponseHandler;
	
	public CallbackManager callbackManager;
	
	/**
	 * Acts only on the first profile change after facebookNewLogin is set: the flag is reset to 0
	 * before querying the user, so later profile updates do not trigger another query.
	 */
	public void onProfileChanged() {
		if (facebookNewLogin == 1) {
			facebookNewLogin = 0;
			facebookManager.queryFacebookUser();
		}
	}
	
	/**
	 * The helper lives on GameApplication and can be null or replaced (prepareInAppData recreates
	 * it), so each use re-reads it instead of caching it.
	 */
	protected IabHelper getInAppHelper() {
		return GameApplication.getInstance().getIabHelper();
	}

	/**
	 * Registers only after billing setup has finished; onResume calls this, and prepareInAppData
	 * calls it again once setup succeeds.
	 */
	public void registerPurchaseBroadcastReceiver() {
		try {
			if (getInAppHelper() != null && getInAppHelper().setUpDone()) {
				if (!purchaseBroadcastReceiverRegistered) {
					registerReceiver(mBroadcastReceiver, broadcastFilter);
					purchaseBroadcastReceiverRegistered = true;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Unregisters only if this instance registered, so calling it twice or before registration
	 * does nothing.
	 */
	public void unRegisterPurchaseBroadcastReceiver() {
		try {
			if (purchaseBroadcastReceiverRegistered) {
				if (mBroadcastReceiver != null) {
					unregisterReceiver(mBroadcastReceiver);
				}
				purchaseBroadcastReceiverRegistered = false;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * True only when Play services report SUCCESS; any other code or an exception yields false,
	 * which makes prepareInAppData skip billing entirely.
	 */
	public boolean checkPlayServices() {
		try{
			GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
	      	int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
	      	if (resultCode == ConnectionResult.SUCCESS) {
	          	return true;
        	}else{
        		return false;
        	}
        }catch(Throwable t){
        	return false;
        }
	}

	/**
	 * requestWindowFeature has to run before any content view is set, so subclasses set their
	 * layout after calling super.onCreate. Shared state is pulled from GameApplication, the server
	 * is acquired only for a non-empty RDS id, the Facebook SDK, callback manager and trackers are
	 * set up, and the image downloader reports back to this activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		active = true;
		
		// Shares the application's list object, so prepareInAppData's clear and refill is seen by
		// the application too.
		inAppProductsList = (GameApplication.getInstance()).getSkuList();
		mBroadcastReceiver = new IabBroadcastReceiver(this);
		broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		gameServerHandler = new Handler();

		//Platform
		facebookManager = FacebookManager.getInstance();
		facebookManager.setContext(this);
		facebookResponseHandler = FacebookResponseHandler.getInstance();
		facebookResponseHandler.setActivity(this);
		//Platform
		FacebookSdk.sdkInitialize(getApplicationContext());
	    callbackManager = CallbackManager.Factory.create();
	    LoginManager.getInstance().registerCallback(callbackManager, facebookManager.loginResult);
	    // Profile changes are handled only while this activity is on top; a cleared profile
	    // removes spinners and a new one may trigger the Facebook user query.
	    profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
				if (isonTop) {
					if (currentProfile == null) {
						removeSpinningDialogs();
					} else {
						onProfileChanged();
					}
				}
			}
		};
		accessTokenTracker = new AccessTokenTracker() {
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				if (!isonTop) {
				}
			}
		};
		
		gameApplication = GameApplication.getInstance();
		
		userManager = AccountManager.getInstance();
		
		// Grab a reference to the game data
		gameData = gameApplication.getGameData();
		
		settingsData = gameApplication.getSettingsData();
		
		gameBank = GameApplication.getInstance().getGameData().getGameBank();
		
		rdsid = GameApplication.getInstance().getGameData().getUser().getRdsId();
		
		
		// Without a stored RDS id there is no server to connect to yet; connectToGameServer
		// acquires one later once the user is logged in.
		if(rdsid!= null && !"".equals(rdsid)){
			accquireRemoteServer();
		}
		
		
		// Mirrors the music setting so toggleMenuMusic treats music as already playing when the
		// setting is on.
		if (settingsData.isGameMusicOn()) {
			playingMenuMusic = true;
		} else {
			playingMenuMusic = false;
		}
		
		
		// Load the avatars
		
		try {
			imageDownloader = GameApplication.getInstance().getImageDownloader();
			imageDownloader.loadImageArr();
			
			try {
				imageDownloader.setImageDownloadCallback(this);	
			}catch (Throwable t){
				ErrorHandler.handleException(t);
			}
			
		}catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
	
	}
	
	
	public void dataChanged() {
		

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		
	}
	
	
	/**
	 * Rebuilds the product list from network config, then queries the store. Products come from
	 * cfg_net.cfg.inapp.chips: every entry of 'best', marked promoted, then every entry of
	 * 'unbest'; any missing field ends the call with inventoryQueryStatus(false). If Play services
	 * are available, the helper is created or recreated when missing or not set up, then set up
	 * and queried, or queried directly when already set up; results arrive in
	 * mGotInventoryListener.
	 */
	public void prepareInAppData() {
		
		try{
			
			if(!inAppInventoryQueryProgress){
			
				inAppInventoryQueryProgress = true;
							
				// Cleared before parsing, so a parse failure leaves the list holding only the
				// products read before the failing entry.
				inAppProductsList.clear();
				
				try{
					
					JSONObject inappcfgobject = MWDeviceGlobals.config.getJSONObject("cfg_net").getJSONObject("cfg").getJSONObject("inapp");
						
					JSONObject chips = inappcfgobject.getJSONObject("chips");
					
					
					JSONObject arr[] = new  JSONObject[] { chips };
					
					
					for (JSONObject in_purch_arr_obj : arr) {
						
						for (int k = 0; k < 2; k++) {
							
							JSONArray inappid_arr;
							
							if (k == 0) {						
								inappid_arr = in_purch_arr_obj.getJSONArray("best");					
							}else{
								inappid_arr = in_purch_arr_obj.getJSONArray("unbest");							
							}
							
							for (int i = 0; i < inappid_arr.length(); i++) {
								
								JSONObject jo = inappid_arr.getJSONObject(i);
								
								MWSkuDetails prod = new MWSkuDetails();
								prod.setSku(jo.getString("id"));
								prod.setValue(jo.getLong("chips"));
								prod.setConsumable(jo.getBoolean("consumable"));
								prod.setBestDeal(jo.getBoolean("bestmarker"));
								prod.abbr = jo.getString("abbr");
								prod.title = jo.getString("title");
								prod.short_desc = jo.getString("short_desc");
								prod.real_price_multiple = jo.getDouble("realprice_multiple");
								prod.promoted = (k == 0);
								inAppProductsList.add(prod);
							}
						}
					}
				}catch(Throwable t){
					inventoryQueryStatus(false);
					return;
				}


				try {
					// Purchases are always enabled here, and that flag is recorded on the
					// application.
					boolean enablePurchases = true;
					(GameApplication.getInstance()).setAllowPurchases(enablePurchases);	
					
					if(enablePurchases){
						
						if(checkPlayServices()){
							
							IabHelper mHelper = getInAppHelper();
							
							// A helper that exists but never finished setup is disposed and
							// replaced, so startSetup runs on a fresh instance.
							if(mHelper == null || !mHelper.setUpDone()){
								
								if(mHelper != null){
									try{
										mHelper.dispose();
									}catch(Throwable t){
										
										
									}
								}
								
								(GameApplication.getInstance()).createIabHelper();
							}
							
							mHelper = getInAppHelper();
		
							if(!mHelper.setUpDone()){
								
								mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
									public void onIabSetupFinished(IabResult result) {
										try {
											if (!result.isSuccess()) {
												
												
												inventoryQueryStatus(false);

												
											} else if (getInAppHelper() == null) {

												
												inventoryQueryStatus(false);
												
												
											} else {
												
												// Receiver registration waits for successful setup,
												// matching the setUpDone check inside
												// registerPurchaseBroadcastReceiver.
												registerPurchaseBroadcastReceiver();
												
												Log.d(TAG,"Setup successful. Querying inventory.");
												ArrayList<String> skuList = new ArrayList<String> ();
												
												
												for (MWSkuDetails prod : inAppProductsList) {
													// Entries without an id are left out of the store
													// query.
													if(prod.getSku() != null){
														skuList.add(prod.getSku());
													}
												}
												
												// true asks for SKU details along with purchases,
												// which the listener copies onto the products.
												getInAppHelper().queryInventoryAsync(true, skuList,mGotInventoryListener);
												
											}
										} catch (Throwable t) {
											
											inventoryQueryStatus(false);
											
											t.printStackTrace();						
										}
									}
								});
								
							}else{
								
								ArrayList<String> skuList = new ArrayList<String> ();
								
								for (MWSkuDetails prod : inAppProductsList) {
									if(prod.getSku() != null){
										skuList.add(prod.getSku());
									}
								}
								mHelper.queryInventoryAsync(true, skuList,mGotInventoryListener);
								
							}
						}
					}
					
				} catch (Throwable s) {		
					
					inventoryQueryStatus(false);
				}
				
				
			}
			
			
		}catch(Throwable t){
			
			inventoryQueryStatus(false);
		}
		
	}
	
	/**
	 * Makes this activity current for the shared resources: billing receiver, Facebook context,
	 * the activity used to load menu music, and cancelling the delayed sound stop left by the
	 * previous activity's onPause. Music restarts only if resuming music is allowed and the
	 * setting is on; with an RDS id, friend-id sending is posted after one second, and
	 * notifications are turned off while the app is in front.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		
		isonTop = true;

		active = true;
		
		updateCoinsUI();
		
		registerPurchaseBroadcastReceiver();
		
		facebookManager.setContext(this);
		facebookResponseHandler.setActivity(this);

		try{
			// onPause dismissed any busy dialog but left the flag set; it is reset here so
			// startBusyDialog can show a new one.
			if(isBusyDialogShowing){
				isBusyDialogShowing = false;
			}
			
			currentKnownBaseActivity = this;
			
			cancelStopSoundTimer();
			
		} catch(Exception e){
			
		}
		
		try{
			if(allowMusicOnResume){
				startMusic(true);
			}
		}catch(Exception e){}
			
		
		try {
			rdsid = GameApplication.getInstance().getGameData().getUser().getRdsId();
			
			if(rdsid!= null && !"".equals(rdsid)){
				try{
					gameServerHandler.postDelayed(sendFriendsRDSIdsRunnable, 1000);
				}catch(Throwable t){
					
				}
			}
			
			GameApplication.getInstance().setAllowNotifications(false);
			
		}catch(Exception e){
			ErrorHandler.handleException(e);					
		}
	}

	private boolean isonTop = false;
	
	/**
	 * Undoes onResume: stops billing broadcasts, marks the activity inactive, drops the server
	 * callback unless fromGameScreen is true, closes a busy dialog with dismiss, cancel and hide
	 * as fallbacks, schedules the delayed sound stop and re-allows notifications before
	 * super.onPause.
	 */
	@Override
	public void onPause() {
		
		unRegisterPurchaseBroadcastReceiver();
		
		active = false;
			
		isonTop = false;
		
		if(!fromGameScreen()){			
			releaseRemoteServer();			
		}

		if(isBusyDialogShowing){
			try{
				if(busyProgressDialog != null)
					busyProgressDialog.dismiss();
			}catch(Throwable t){
				try{
					busyProgressDialog.cancel();
				}catch(Throwable t2){					
					try{
						busyProgressDialog.hide();					
					}catch(Throwable t3){
						
					}
				}
			}
			
			busyProgressDialog = null;
		}		
		
		stopAllSoundsDelayed();
		
		GameApplication.getInstance().setAllowNotifications(true);
		
		super.onPause();
	}

	
	/**
	 * Starts the friends-id sender for the logged-in user; onResume posts it with a delay and
	 * onStop removes it so it cannot run after the activity stops.
	 */
	Runnable sendFriendsRDSIdsRunnable = new Runnable() {
		@Override
		public void run() {
			try{
				if (GameApplication.getInstance().isLoggedIn()) {
					FriendsRdsIdSender.getInstance(gameData.getGameBank(), GameApplication.getInstance().getGameData().getUser().getRdsId()).start( 0);
				}
			}catch(Throwable t){
				ErrorHandler.handleException(t);
			}
		}
	};
	
	AccessTokenTracker accessTokenTracker;
	ProfileTracker profileTracker;
	
	/**
	 * Stops any sending the runnable started and removes the runnable if it has not run yet.
	 */
	@Override
	protected void onStop() {
		
		try{		
			if (GameApplication.getInstance().isLoggedIn()) {			
				FriendsRdsIdSender.getInstance(gameData.getGameBank(), GameApplication.getInstance().getGameData().getUser().getRdsId()).stopSending();			
			}
		}catch(Throwable t){
			
		}
		
		
		try{		
			gameServerHandler.removeCallbacks(sendFriendsRDSIdsRunnable);
		}catch (Throwable t){
			ErrorHandler.handleException(t);
		}
		super.onStop();
	}

	/**
	 * The trackers created in onCreate stop here so they no longer report profile and token
	 * changes to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		accessTokenTracker.stopTracking();
		profileTracker.stopTracking();
		super.onDestroy();
	}
	
	/**
	 * Attempts made in the current connect round; reset on success in connected, when the round is
	 * exhausted, and before launchLastActivity reconnects.
	 */
	public int loginRetryCount = 0;
	
	protected String rdsid = null;
	
	/**
	 * One step of the connect-retry loop, re-entered whenever a connect fails or the server
	 * disconnects. It does nothing with no server or a connected one. Otherwise it connects again
	 * while fewer than RETRY_COUNT attempts were made, showing a progress dialog on the first;
	 * counts 0, 1 and 2 each connect, and the next failure sees 3, resets the count and offers the
	 * retry dialog unless the user chose to run in the background.
	 */
	protected synchronized void tryGameServerConnection(String rdsServer) {

		if (remoteServer != null && !remoteServer.isConnected()) {

			if (loginRetryCount < RETRY_COUNT && !remoteServer.isConnected()) {
				if (loginRetryCount == 0) {
					showProgressDialog("Connecting to server..");
				}
				connectToGameServer(rdsServer);
				loginRetryCount++;
			} else {
				loginRetryCount = 0;
				if (!runInBackground) {
					showRetryExit(rdsServer);
					hideProgressDialog();
				}
			}
		}
	}

	/**
	 * Only for a logged-in user: acquires the server when the RDS id is non-empty and clears
	 * disconnectPending so a later disconnectToGameServer can run. connect blocks, so it runs on a
	 * new thread; the progress dialog is posted to the UI handler, and a GameServerException is
	 * reported and offers the retry dialog.
	 */
	protected void connectToGameServer(final String rdsServer) {

		if (GameApplication.getInstance().isLoggedIn()) {

			rdsid = GameApplication.getInstance().getGameData().getUser()
					.getRdsId();
			if(rdsid!= null && !"".equals(rdsid)){
				accquireRemoteServer();
			}

			// connect
			disconnectPending = false;
			new Thread(new Runnable() {
				public void run() {
					try {
						if (!remoteServer.isConnected()) {
							gameServerHandler.post(new Runnable() {
								public void run() {
									showProgressDialog("Connecting to game server..");
								}
							});
							remoteServer.connect(rdsServer);
						}
					} catch (GameServerException e) {
						errorOccured(e);
						if (!runInBackground) {
							showRetryExit(rdsServer);
							hideProgressDialog();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Static, so one connection progress dialog is shared and replaced across activities.
	 */
	public static ProgressDialog progressDialog = null;

	/**
	 * Every touch on the dialog is consumed and reported as handled.
	 */
	private ProgressDialog buildProgressDialog(String message) {
		ProgressDialog progressDialog = new ProgressDialog(this,R.style.NewDialog) {
			@Override
			public boolean onTouchEvent(MotionEvent me) {
				return true;
			}
		};
		progressDialog.setMessage(message);
		
		
		return progressDialog;
	}

	
	/**
	 * Full-width retry dialog for connection failures. Retry closes it and re-enters
	 * tryGameServerConnection, which starts a fresh round because the count was reset before the
	 * dialog appeared. Cancel closes it and sets runInBackground, suppressing later progress and
	 * retry dialogs, and on the login screen also finishes the activity. Both buttons act on the
	 * static retryDialog, so they close whichever retry dialog is currently tracked.
	 */
	private Dialog buildRetryDialog(final String rdsServer) {

		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Translucent);

		dialog.setContentView(R.layout.retrydialoglayout);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);

		TextView tv = (TextView) dialog.findViewById(R.id.title);
		tv.setText("" + getString(R.string.networkError));

		TextView tv1 = (TextView) dialog.findViewById(R.id.message);
		tv1.setText("" + getString(R.string.checkInternetConnection));

		Button btn_retry = (Button) dialog.findViewById(R.id.btn_retry);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);

		btn_retry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					retryDialog.dismiss();
				} catch (Throwable t) {
					try {
						retryDialog.cancel();
					} catch (Throwable t2) {
						try{
							retryDialog.hide();
						}catch(Throwable t3){
							
						}
					}
				}
				retryDialog = null;
				tryGameServerConnection(rdsServer);
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					retryDialog.dismiss();
				} catch (Throwable t) {
					try {
						retryDialog.cancel();
					} catch (Throwable t2) {
						try{
							retryDialog.hide();
						}catch(Throwable t3){
							
						}
					}
				}
				retryDialog = null;
				runInBackground = true;
				if (AbstractMasterActivity.this instanceof LoginActivity) {
					finish();
				}
			}
		});

		ViewGroup dilogParent = (ViewGroup) dialog.findViewById(R.id.retrydialogParent);
		TextUtils.applyGameScreenFont(this, dilogParent);
		
		return dialog;
	}

	/**
	 * Posted to the UI handler because the connect thread also calls it. Any tracked retry dialog
	 * is closed before a new one is built, so at most one shows.
	 */
	protected void showRetryExit(final String rdsServer) {
		gameServerHandler.post(new Runnable() {
			public void run() {
				
				try {
					if (retryDialog != null && retryDialog.isShowing()) {
						retryDialog.dismiss();
					}
				} catch (Throwable t) {
					try {
						retryDialog.cancel();
					} catch (Throwable t2) {
						try{
							retryDialog.hide();
						}catch(Throwable t3){		
							
						}
					}
				}
				
				retryDialog = null;
				
				if (!runInBackground) {
					try {
						retryDialog = buildRetryDialog(rdsServer);
						retryDialog.show();
					} catch (Throwable t) {
					}
					
				}
				
			}
		});
	}

	public ProgressDialog busyProgressDialog;

	/**
	 * Shows a cancelable, indeterminate please-wait dialog once; the flag blocks duplicates.
	 * Cancelling it stops any in-flight account creation request and clears the flag.
	 */
	protected void startBusyDialog() {

		if (!isBusyDialogShowing) {
			
			isBusyDialogShowing = true;
			
			busyProgressDialog = ProgressDialog.show(AbstractMasterActivity.this, "", getString(R.string.please_wait), true, true);
			
			busyProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								
				@Override
				public void onCancel(DialogInterface dialog) {
					
					try {
						if (accountCreationConnection != null) {
							accountCreationConnection.stopAndCleanup();
						}
					} catch (Exception e) {

					}
					
					busyProgressDialog = null;
					
					isBusyDialogShowing = false;
					
				}
			});
		
		}
		
		
	}

	/**
	 * Acts only while the flag says a dialog is showing; falls back from dismiss to cancel to hide
	 * if one throws, then clears both the field and the flag.
	 */
	protected void removeBusyDialog() {

		try {
			if (busyProgressDialog != null && isBusyDialogShowing) {
				try {
					busyProgressDialog.dismiss();
				} catch (Throwable t) {
					try {
						busyProgressDialog.cancel();
					} catch (Throwable t2) {
						
						try{
							busyProgressDialog.hide();
						}catch(Throwable t3){							
							
						}
						
					}
				}
				busyProgressDialog = null;
				isBusyDialogShowing = false;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Replaces the shared progress dialog with a new one showing message; while runInBackground is
	 * set the field is left null instead. The custom layout is set after show because
	 * ProgressDialog installs its own content when first shown. If building or showing fails, the
	 * partial dialog is closed and the field nulled.
	 */
	public void showProgressDialog(String message) {

		try {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Throwable t) {
				try {
					progressDialog.cancel();
				} catch (Throwable t2) {					
					try{
						progressDialog.hide();
					}catch(Throwable t3){
						
					}				}
			}
			progressDialog = null;

			try {
				if (!runInBackground) {
					progressDialog = buildProgressDialog(message);
					progressDialog.show();
					progressDialog.setContentView(R.layout.my_progress_bar);
				}
			} catch (Throwable t) {
				
				
				try {
					progressDialog.dismiss();
				} catch (Throwable t2) {					
					try {
						progressDialog.cancel();
					} catch (Throwable t3) {
						try{
							progressDialog.hide();
						}catch(Throwable t4){
							
						}
					}
				}
				progressDialog = null;
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Closes the shared dialog with the dismiss, cancel, hide fallbacks; the field ends null even
	 * if nothing was showing.
	 */
	protected void hideProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Throwable t) {			
			try {
				progressDialog.cancel();
			} catch (Throwable t2) {				
				try{
					progressDialog.hide();
				}catch(Throwable t3){
					
				}			}
		}
		progressDialog = null;
	}

	/**
	 * Detaches this activity from server callbacks and forgets the server; the shared server
	 * object itself is not disconnected here.
	 */
	protected void releaseRemoteServer() {
		if (remoteServer != null) {
			remoteServer.setCallback(null);
		}
		remoteServer = null;
	}

	/**
	 * Detaches this activity and clears GameServer's shared reference before disconnecting, so the
	 * next acquire builds a new server. The disconnect runs on its own thread; disconnectPending
	 * stops a second call from starting another disconnect and is reset if the disconnect throws
	 * or by the next connectToGameServer.
	 */
	protected void disconnectToGameServer() {
		final com.zalveren.tambola.server.GameServer tempServer = remoteServer;
		releaseRemoteServer();
		GameServer.remoteServer = null;
		if (tempServer.isConnected() && !disconnectPending) {
			disconnectPending = true;
			new Thread(new Runnable() {
				public void run() {
					try {
						tempServer.disconnect();
					} catch (Throwable t) {
						disconnectPending = false;
					}
				}
			}).start();
		}
	}

	/**
	 * Game parameters kept so launchLastActivity and connected can start a game once the server is
	 * reached.
	 */
	protected long ticket_price = -1;
	protected boolean privateRoom = false;
	protected JSONObject prizes = null;
	protected int numTickets_ID = -1;
	
	protected void hideProgressDialog_communicatingServer() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Throwable t) {
			try {
				progressDialog.cancel();
			} catch (Throwable t2) {				
				try{
					progressDialog.hide();
				}catch(Throwable t3){
					
				}
			}
		}
		progressDialog = null;
	}

	/**
	 * Handles a finished game-server connection on the UI thread and resets the retry count.
	 * Ticket-select and login screens do nothing more; other screens hide the progress dialog and,
	 * when the callback's connectionId equals lastConnectionId, start a 90-ball game with the
	 * one-ticket id at the stored price and prizes. Returns true for every server type.
	 */
	public boolean connected(RemoteGameServer remoteServer2, final RemoteGameServer.SimpleCallbacks scb) {
		
		if (remoteServer2.serverType == GameServer.GAME_SERVER) {
			gameServerHandler.post(new Runnable() {
				public void run() {

					loginRetryCount = 0;
					
					if (AbstractMasterActivity.this instanceof TicketSelectActivity) {
						 	
					} else if (AbstractMasterActivity.this instanceof LoginActivity) {

					}else{
						
						hideProgressDialog();
						
						if (remoteServer2.serverType == GameServer.GAME_SERVER && lastConnectionId ==scb.connectionId ) {
						
							launchMultiplayer(false, TicketType.Bingo_90_RANDOM, ticket_price, R.id.oneticket, prizes);	
						}
					}		
				}
			});
		}
		return true;
	}

	/**
	 * Failures and disconnects of the game server both feed back into tryGameServerConnection on
	 * the UI thread, which closes the retry loop.
	 */
	public boolean connectionFailed(RemoteGameServer remoteServer2, String reason, final String rdsServer) {
		if (remoteServer2.serverType == GameServer.GAME_SERVER) {
			gameServerHandler.post(new Runnable() {
				public void run() {
					tryGameServerConnection(rdsServer);
				}
			});
		}
		return true;
	}

	public boolean disconnected(RemoteGameServer remoteServer2,
			String disconnectReason, final String rdsServer) {
		if (remoteServer2.serverType == GameServer.GAME_SERVER) {

			// reconnect
			gameServerHandler.post(new Runnable() {
				public void run() {
					tryGameServerConnection(rdsServer);
				}
			});

		}
		return true;
	}

	public boolean joinedChannel(final ClientChannel clientChannel, final RemoteChannelListener rcl) {
		return true;
	}

	public boolean rawRequest(final String message) {
		return true;
	}

	public boolean rawResponse(final String message) {
		return true;
	}

	public void joinFailed(JSONObject jo) {

	}

	/**
	 * Posted so the dialog change and toast happen on the UI thread; the toast uses the
	 * application context, which outlives this activity.
	 */
	public boolean errorOccured(final String message) {
		gameServerHandler.post(new Runnable() {
			public void run() {
				
				hideProgressDialog();
				
				Toast.makeText(GameApplication.getInstance(), "Some error occured!\n Details: " + message, Toast.LENGTH_LONG).show();
								
			}
		});
		return true;
	}

	public boolean errorOccured(final Exception exception) {
		gameServerHandler.post(new Runnable() {
			public void run() {

			}
		});
		return true;
	}

	public boolean isBusyDialogShowing = false;

	protected MWHttpConnection accountCreationConnection = null;

	
	public boolean responseJSON(JSONObject jsonobj){
		return false;
	}
	
	public GameBank getGameBank() {
		return GameApplication.getInstance().getGameData().getGameBank();
	}
	
	public void showAccountCreationFail() {

		Toast.makeText(this,"Logging in failed", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Applies the dismiss, cancel, hide fallback chain to any dialog; null is ignored.
	 */
	public static void dismissDialog(Dialog d) {
		
		if (d != null) {
			try {
				d.dismiss();
			} catch (Throwable t) {
				try {
					d.cancel();
				} catch (Throwable t2) {
					try {
						d.hide();
					} catch (Throwable t3) {

					}
				}
			}
		}
	}
	
	 public boolean dialogEnabled = false;  

	 /**
	  * Copies the Facebook id and name onto the stored account user.
	  */
	 public void applyFacebookValues(FacebookUser facebookUser) {

		 AccountUser accountUser = gameData.getUser();
		 accountUser.setFacebookId(facebookUser.getId());
		 accountUser.setDisplayName(facebookUser.getName());

	 }

	 /**
	  * Resumes where the user was headed before logging in. The multiplayer entries start a game
	  * with the stored ticket settings when the server is connected, or else reset the retry count
	  * and connect with a null server address, leaving this activity open; the other entries open
	  * their screen and finish this one, and an unknown id just finishes.
	  */
	 public void launchLastActivity() {

		 switch (lastActivityId) {
		 case R.id.multiplayer_playnow_75:
			 if (accquireRemoteServer().isConnected()) {
				 launchMultiplayer(true, TicketType.Bingo_75_RANDOM, ticket_price, numTickets_ID, prizes , privateRoom);
			 }else{
				 loginRetryCount = 0;
				 tryGameServerConnection(null);
			 }
			 break;
		 case R.id.multiplayer_playnow_90:
			 if (accquireRemoteServer().isConnected()) {
				 launchMultiplayer(true, TicketType.Bingo_90_RANDOM, ticket_price, numTickets_ID, prizes , privateRoom);
			 }else{
				 loginRetryCount = 0;
				 tryGameServerConnection(null);
			 }
			 break;
		 case R.id.play_with_friends:
			 Intent intent11 = new Intent(this,FriendsActivity.class);
			 startActivity(intent11);
			 finish();
			 break;
		 case Constants.PROFILE_BUTTON:
			 Intent intent = new Intent(this,AccountActivity.class);
			 startActivity(intent);
			 finish();
			 break;
		 case Constants.MAIN_ACTIVITY:
			 Intent intent1 = new Intent(this,HomeActivity.class);
			 startActivity(intent1);
			 finish();
			 break;
		 default:
			 finish();
			 break;
		 }

	 }

	 /**
	  * Post-login steps: sync the account, sync Scoreloop upward for Facebook logins or downward
	  * otherwise when its agreement was accepted, save, switch the avatar to the Facebook picture
	  * for Facebook logins, and return to the last screen when the Facebook manager is bound to
	  * the login screen.
	  */
	 private void completeLogin(AccountUser createdUser,boolean isUsingFB) {
		 
		 try {			
			 	AccountManager.getInstance().syncAccount(GameApplication.getInstance().getGameData().getUser());
		 } catch (Throwable t) {
			 ErrorHandler.handleException(t);
		 }

		 try {

			 ScoreloopSDKManager scoreloopManager = ScoreloopSDKManager.getInstance();
			 
			 if (scoreloopManager.userAcceptedServiceAgreement()) {
				 
				 if (createdUser.isFacebookLogin()) {
					 ScoreloopSDKManager.getInstance().upSyncAccount(createdUser,null);
				 } else {
					 ScoreloopSDKManager.getInstance().downSyncAccount(createdUser,null);
				 }
			 }
		 } catch (Exception e) {

		 }
		 
		 commitData();

		 if (isUsingFB) {
			 gameData.setPlayerAvatarId(-1);
			 gameData.setUseFacebookImage(true);
		 }

		 if (facebookManager.act instanceof LoginActivity) {
			 launchLastActivity();
		 }
	 }
	 
	 /**
	  * Builds the add-friends request on the UI thread. Friend ids are collected into a JSON
	  * object that is URL-encoded into the fbids parameter: ids 11 and 22 give
	  * {"fbids":["11","22"]}, and an empty array gives {"fbids":[]}. A successful reply marks the
	  * friends as added; failures are ignored.
	  */
	 protected void updateFriends(JSONArray friendsArray) {
			
		 try {
			 runOnUiThread(new Runnable() {
				 @Override
				 public void run() {
					 try {
						 StringBuilder addBuddiesQuery = new StringBuilder(
								 "https://profile.gameco.example:442/gameserver_bingo?websocket=1");
						 addBuddiesQuery.append("&action=add_fb_friends&req_sender=").append(
								 gameData.getUser().getRdsId()).append("&fbids=");
			
						 StringBuilder temp = new StringBuilder();
						 temp.append("{\"fbids\":[");
			
						 for (int i = 0; i < friendsArray.length(); i++) {
							 JSONObject jsonObject = friendsArray.getJSONObject(i);
							
							 temp.append("\"");
							 temp.append(jsonObject.getString("id"));
							
							 if (i == friendsArray.length() - 1) {
								 temp.append("\"");
							 } else {
								 temp.append("\",");
							 }
			
						 }
			
						 temp.append("]}");
						
						 addBuddiesQuery.append(URLEncoder.encode(temp.toString()));
						
						 MWHttpConnection addBuddiesConnection = new MWHttpConnection(addBuddiesQuery.toString(), new MWHttpCallback() {									
							 @Override
							 public void connectionSuccessful(MWHttpConnection conn, byte[] buf, int len) {
								
							 }
							
							 @Override
							 public void connectionSuccessful(MWHttpConnection conn, String data) {
								
								 try {
									 gameData.setFacebookFriendsAddedAsBuddies(true);
								 } catch (Throwable t) {
									 ErrorHandler.handleException(t);
								 }
							
							 }
											
							
							 @Override
							 public void connectionFailed(MWHttpConnection conn, int httpStatusCode, String message) {
			
							 }
						 });
						 
						 addBuddiesConnection.fetch();
						 
					 } catch (Throwable t) {
						 ErrorHandler.handleException(t);
					 }
				 }
			 });
		 } catch (Exception e) {
			 ErrorHandler.handleException(e);
		 }
	 }
	 
	 
	 /**
	  * When the internet is reachable, asks the Graph API for the user's friends with id, name and
	  * picture fields and passes the list to updateFriends.
	  */
	 public void fetchInstalledFacebookFriends() {
			
		 try {
			
			 if(NetworkUtils.isInternetWorking(this)){
		
				 GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
					 @Override
					 public void onCompleted(JSONArray arr, GraphResponse response) {
						 try {
								
							 updateFriends(arr);
						 } catch (Throwable t) {
							 ErrorHandler.handleException(t);
						 }
					 }
				 });
				
				 Bundle parameters = new Bundle();
				 parameters.putString("fields", "id,name,picture");
				 request.setParameters(parameters);
				
				 request.executeAsync();
			 }
		 } catch (Throwable t) {
				
			 ErrorHandler.handleException(t);
		 }
	 }
	 
	 
	 
	 /**
	  * Counts account creation requests; createUser adds one and each failed attempt adds one
	  * before retrying.
	  */
	 public int connectionAttempts = 0;
	 
	 
	 public String accountCreationQuery;
	 
	 
	 /**
	  * Sends accountCreationQuery; createUser sets it and counts the first attempt beforehand. On
	  * success the parsed user replaces the stored one, Scoreloop sync is marked undone, login is
	  * completed, and the Firebase token is saved and registered if not yet sent. On failure it
	  * retries until connectionAttempts reaches 3, then removes the busy dialog and shows a
	  * network alert.
	  */
	 public void connect(final boolean isUsingFB) {

		 accountCreationConnection = new MWHttpConnection(accountCreationQuery, new BaseConnectionCallback() {				
			 @Override
			 public void connectionSuccessful(MWHttpConnection conn, byte[] buf, int len) {
				 removeBusyDialog();
			 }

			 @Override
			 public void connectionSuccessful(MWHttpConnection conn, String data) {

				 AccountUser createdUser = AccountManager.parseAccountResponse(data);

				 removeBusyDialog();
				
				 GameApplication.getInstance().getGameData().setUser(createdUser);
				 GameApplication.getInstance().getGameData().setScoreloopSyncDone(false);

				 completeLogin(createdUser, isUsingFB);
				 
				 try {
					
					 String gcmToken = FirebaseInstanceId.getInstance().getToken();
					 
					 try {
						 GameApplication.getInstance().getGameData().setGoogleCloudMessagingId(gcmToken);
					 } catch (Throwable t) {

					 }
					 
					 if (gcmToken != null && !GameApplication.getInstance().getGameData().getRegidSent()) {
						 MyFirebaseInstanceIDService.sendRegistrationToServer(gcmToken);
					 }
					 
				 } catch (Throwable t) {
				
				 }
			 }

			 @Override
			 public void connectionFailed(MWHttpConnection conn, int httpStatusCode, String message) {

				 if (connectionAttempts >= 3) {
					 removeBusyDialog();
					 NetworkUtils.buildNetworkAlertDialogWithOKButton(AbstractMasterActivity.this, getString(R.string.networkError), getString(R.string.checkInternetConnection)).show();
				 } else {
					 connectionAttempts++;
					 connect(isUsingFB);
				 }
			 }
		 });
				
		 // Each retry waits longer than the connection's current timeouts: at attempt 1 nothing is
		 // added, at 2 the socket timeout grows by 2000 and the connect timeout by 1000, at 3 by
		 // 4000 and 2000. Starting from 0, createUser sends attempt 1, two failures retry at 2 and
		 // 3, and the third failure gives up.
		 accountCreationConnection.SO_TIMEOUT = accountCreationConnection.SO_TIMEOUT + (connectionAttempts-1) * 2000;
		 accountCreationConnection.CONN_TINEOUT = accountCreationConnection.CONN_TINEOUT + (connectionAttempts-1) * 1000;
		 
		 accountCreationConnection.fetch();
		
		 
	 }
	 
	 /**
	  * Only the login and account screens show the busy dialog for an update.
	  */
	 public void startUpdate() {

		 if (this instanceof LoginActivity || this instanceof AccountActivity) {
			 startBusyDialog();
		 }		
		 
	 }

	 /**
	  * Stores the query for retries, shows the busy dialog on the login and account screens,
	  * counts the first attempt and sends it.
	  */
	 public void createUser(String query,final boolean isUsingFB) {
		
		 accountCreationQuery = query;
		
		 if (this instanceof LoginActivity || this instanceof AccountActivity) {
		 	startBusyDialog();
		 }
		
		 connectionAttempts++;

		 connect(isUsingFB);
		 
	 }
	
	 /**
	  * After account creation, switches to the Facebook picture, refreshes the account screen and
	  * removes its busy dialog, then saves the Firebase token and registers it if it has not been
	  * sent.
	  */
	 public void onAccountCreationDone() {

		 gameData.setPlayerAvatarId(-1);
		 gameData.setUseFacebookImage(true);


		 if (this instanceof AccountActivity) {
			 AccountActivity act = (AccountActivity) this;

			 gameData.setScoreloopSyncDone(false);
			 act.applyValues();

			 act.resetNewVars();
			 act.toggleFacebookButton();
			 removeBusyDialog();
		 }

		 // register for notifications
		 
		 try {	
			 String gcmToken = FirebaseInstanceId.getInstance().getToken();
			 
			 try {
				 GameApplication.getInstance().getGameData().setGoogleCloudMessagingId(gcmToken);
			 } catch (Throwable t) {

			 }
			 
			 if (gcmToken != null && !GameApplication.getInstance().getGameData().getRegidSent()) {
				 MyFirebaseInstanceIDService.sendRegistrationToServer(gcmToken);
			 }
			 
		 } catch (Throwable t) {
		
		 }

	 }

	 /**
	  * Unsuccessful and failed creation are handled alike: the account screen logs out of
	  * Facebook, resets its button and removes the busy dialog; other screens ignore both.
	  */
	 public void onAccountCreationDoneButUnsuccessful() {
		
		 if (this instanceof AccountActivity) {
			 AccountActivity act = (AccountActivity) this;
			 act.logoutFromFacebook();
			 act.toggleFacebookButton();
			 removeBusyDialog();
		 }
	 }

	 public void onAccountCreationFailed() {

		 if (this instanceof AccountActivity) {
			 AccountActivity act = (AccountActivity) this;
			 act.logoutFromFacebook();
			 act.toggleFacebookButton();
			 removeBusyDialog();
		 }

	 }

	 /**
	  * Requests a timestamp update for the user on the server; the reply and any failure are
	  * ignored.
	  */
	 public void sendUpdateTimeStampQuery() {

		 try {
			 
			 String queryUrl = AccountManager.getInstance().getUpdateTimeStampQuery(gameData.getUser().getRdsId());
				
			 MWHttpConnection mwHttpConnection = new MWHttpConnection(queryUrl, new MWHttpCallback() {
				 @Override
				 public void connectionSuccessful(MWHttpConnection conn, byte[] buf, int len) {
						
				 }
				 
				 @Override
				 public void connectionSuccessful(MWHttpConnection conn, String data) {
						
				 }
						
				@Override
				public void connectionFailed(MWHttpConnection conn,
							int httpStatusCode, String message) {
				}
			 });
			 mwHttpConnection.fetch();
		 } catch (Throwable e) {
			
			 ErrorHandler.handleException(e);
		 }
	 }
	 
	 protected boolean launchFriend = false;
	 
	 protected boolean iminloginscreen = false;
	 public boolean launchChat = false;
	 public String frndsRdsId = "";
	 public String frndsPicUrl = "";
	 public String frndsName = "";
	 public String msgHeading = "";
	 public String currentChatFrndsRdsId = "";
	 
	 private ImageDownloader imageDownloader;
 	 
 	 public static final String ACT = "act";
	 public static final String FRIENDS_RDS_ID = "frndsRdsId";
	 public static final String FRIENDS_PIC_URL = "frndsPicUrl";
	 public static final String FRIENDS_NAME = "frndsName";
 	 
 	 /**
 	  * Channel to join with the next launchMultiplayer; cleared after that launch.
 	  */
 	 public String chName = "";
 	 
 	 public TicketType ticketType = TicketType.Bingo_90_RANDOM;
 
  	  /**
  	   * Share text and its link, filled by getShareMsg.
  	   */
  	  public class ShareMsg {
 	    	 public String msg = "";
 	    	 public String url = "";
 	     }
 	    
 	     /**
 	      * SHARE_MSG is first set to the short text, then replaced by the full message. The link
 	      * carries the user's id from Utils.getMwId when logged in, or the text null otherwise,
 	      * followed by three random characters; if building it throws, both fields of the returned
 	      * message stay empty strings.
 	      */
 	     public ShareMsg getShareMsg() {					
 		  
			 SHARE_MSG = "Play and Challenge with me Online.";
			 
 	    	 ShareMsg msg = new ShareMsg();
 	    	 
 	    	 try {
 	    		 msg.url = "http://profile.gameco.example/b?i=BGO&s=" + (GameApplication.getInstance().isLoggedIn() ? Utils.getMwId(GameApplication.getInstance().getGameData().getUser().getRdsId()) : "null") + Utils.getRandomThreeCharacterString();
						
 	    		 SHARE_MSG = "Hey! Quick Bingo - Tambola | Acme Play game? Just Install to play. We will receive 2000 coins FREE! " + msg.url;
 	    		 msg.msg = SHARE_MSG;
 	    		
 	    	 } catch (Throwable t) {
						
 	    	 }
 	    	 
 	    	 return msg;
 	     }
	 
 	     /**
 	      * Adds a fixed 500 coins and raises the highest coin level record when the new balance
 	      * beats it.
 	      */
 	     public void addBonus() {					
			
 	    	 try {
 	    		 
 	    		 gameData.getGameBank().setAvailableCoins(gameData.getGameBank().getAvailableCoins() + 500);
 					
 	    		 GameStatistics gameStatistics = GameApplication.getInstance().getGameData().getGameStatistics();
 	    		 
 	    		 if (gameStatistics.isHighestCoinLevel(gameData.getGameBank().getAvailableCoins())) {
 	    			 gameStatistics.setHighestCoinLevel(gameData.getGameBank().getAvailableCoins());
 	    		 }
										
 	    	 } catch (Throwable t) {
 	    		 ErrorHandler.handleException(t);
 	    	 }
	     }
 	     
 	    /**
 	     * Shares the game page link only if the share dialog can show link content; otherwise
 	     * nothing happens.
 	     */
 	    public void shareOnlyOnFB(ShareDialog shareDialog) {
 	    	// try to show the dialog
 			
 			boolean canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
 			ShareLinkContent linkContent = null;
				linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://page.gameco.example/bingo-tambola")).build();					

				if (canPresentShareDialog) {
				    shareDialog.show(linkContent);
				}
			
		 }
	     
	     /**
	      * Prefers an app invite with the game link and preview image, whose callback ignores
	      * every outcome; when invites cannot be shown it falls back to shareOnlyOnFB.
	      */
	     public void postOnFB(ShareDialog shareDialog) {

			if (AppInviteDialog.canShow()) {

			    AppInviteDialog aid = new AppInviteDialog(this);
			    
			    
			    // Included callback for tracking results.
			    aid.registerCallback(callbackManager,
			                         new FacebookCallback<AppInviteDialog.Result>() {
			    
			                                 @Override
			                                 public void onCancel() {
			                                 }
			    
			                                 @Override
			                                 public void onError(FacebookException error) {
			                                 }
			    
			                                 @Override
			                                 public void onSuccess(AppInviteDialog.Result result) {
			                                 }
			                         });
			    
			    AppInviteContent aic = new AppInviteContent.Builder()
			            .setApplinkUrl("http://web.gameco.example/game/bingo-tambola")
			            .setPreviewImageUrl("http://profile.gameco.example/im/and_bingo.png")
			            .build();
			    	
			    aid.show(aic);
			         
			    return;
			    
			    }
			    
			
				 shareOnlyOnFB(shareDialog);
			}
	  
	 /**
	  * When 1, the next profile change makes onProfileChanged query the Facebook user and reset
	  * this to 0.
	  */
	 public int facebookNewLogin = 0;

	 public TournamentDialog tournamentDialog = null;
	 
	 public ViewGroup tournamentDialogContainer;

	/**
	 * Needs a layout containing tournamentPanelContainer; the new dialog is built inside that
	 * container, which is then made visible, and killParent is passed on to the dialog.
	 */
	public void showTournamentDialog(TicketType ticketsType, boolean killParent) {

		tournamentDialogContainer = (ViewGroup) findViewById(R.id.tournamentPanelContainer);
		
		tournamentDialog = new TournamentDialog(this,tournamentDialogContainer, ticketsType);
		tournamentDialog.setKillParentActivity(killParent);
		
		tournamentDialogContainer.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Opens ticket selection with the button id for the ticket type: 90-ball and 30-ball both map
	 * to the 90 id, 75-ball to the 75 id, and any other type sends no GAMETYPE extra. Price,
	 * prizes, privacy and channel follow as extras, and an open tournament panel is closed after
	 * the screen starts.
	 */
	public void launchTicketSelectActivity(TicketType ticketsType, long ticket_price, JSONObject prizes, boolean privateRoom, String channelName) {

		Intent i1 = new Intent(this, TicketSelectActivity.class);		

		if (ticketsType == TicketType.Bingo_90_RANDOM) {
			i1.putExtra(GAMETYPE, R.id.multiplayer_playnow_90);
		} else if(ticketsType == TicketType.Bingo_75_RANDOM){
			i1.putExtra(GAMETYPE, R.id.multiplayer_playnow_75);
		} else if (ticketsType == TicketType.Bingo_30_RANDOM) {
			i1.putExtra(GAMETYPE, R.id.multiplayer_playnow_90);
		}
		
		i1.putExtra("TICKET_PRICE", ticket_price);
		if(prizes != null){
			i1.putExtra("PRIZE", prizes.toString());
		}				
		i1.putExtra("PRIVATE_ROOM", privateRoom);
		i1.putExtra("channel", channelName);
		
		startActivity(i1);
		
		try{
			if(tournamentDialogContainer != null && tournamentDialogContainer.getChildCount() > 0 && tournamentDialog != null){
				tournamentDialog.removeDialog(true);
				dialogEnabled = false;
			}
		}catch(Exception e){
			
		}
	}

    /**
     * Logs a tracking event with src as its label, then opens the purchase screen with fromgame
     * under ACT and the best-deal flag off; any failure is swallowed.
     */
    public void launchPurchaseActivity(final boolean fromgame , String src){
    	 	try {
    	 		
				GameApplication.getInstance().trackEvent("PurchaseActivity", "Show_Purchase_List" , src , "Success");
		   		 		   		 
				Intent i1 = new Intent(this,PurchaseActivity.class);
				i1.putExtra("BEST_DEAL", false);
				i1.putExtra(ACT, fromgame);
				startActivity(i1);
			 
    	 	} catch (Throwable e) {
    	 		
    	 	}
	
	}
}
