/*
 * Runs the game screen by embedding a libGDX PokerGame view. onCreate reads the ticket type,
 * price, prize table, ticket count and room flag from the launching intent, obtains a game server,
 * and builds PlayerInfo and GameParams for the game. onResume starts the interstitial loader, the
 * 30-second banner handler, the three-minute timestamp countdown and menu music. onPause cancels
 * or stops each of these and saves data through commitData. The Facebook login, invite and share
 * flows share the pendingSharing, facebookNewLogin and INVITE_OR_SHARE fields, and their results
 * arrive only through callbackManager, which onActivityResult feeds.
 */
package com.zalveren.tambola.android.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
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
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdView;
import com.mw.activity.AppInterface;
import com.mw.activity.DownloadManager;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWAdMgr;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;
import com.mw.commonutils.PAdwhirlLayout;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.ChatSenderInterface;
import com.zalveren.tambola.GameParams;
import com.zalveren.tambola.GameStatistics;
import com.zalveren.tambola.PlayerInfo;
import com.zalveren.tambola.PokerGame;
import com.zalveren.tambola.TicketType;
import com.zalveren.tambola.android.AbstractMasterActivity;
import com.zalveren.tambola.android.FacebookResponseHandler;
import com.zalveren.tambola.android.GameApplication;
import com.zalveren.tambola.android.NewShareActivity;
import com.zalveren.tambola.android.PurchaseActivity;
import com.zalveren.tambola.android.R;
import com.zalveren.tambola.android.common.MoreConstants;
import com.zalveren.tambola.android.data.GameBank;
import com.zalveren.tambola.android.data.GameData;
import com.zalveren.tambola.android.scoreloop.AndroidScoreListener;
import com.zalveren.tambola.android.scoreloop.ScoreloopSDKManager;
import com.zalveren.tambola.android.user.AccountManager;
import com.zalveren.tambola.android.user.AccountUser;
import com.zalveren.tambola.android.user.FacebookManager;
import com.zalveren.tambola.android.user.FacebookUser;
import com.zalveren.tambola.android.utils.BaseConnectionCallback;
import com.zalveren.tambola.android.utils.NetworkUtils;
import com.zalveren.tambola.server.FriendsRdsIdSender;
import com.zalveren.tambola.server.GameServer;
import com.zalveren.tambola.server.RdsServerInfo;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Activity that runs the game inside a libGDX AndroidApplication and adds Facebook, ad and sound
 * handling around it; most fields are public and this activity is handed to AndroidSpecific, which
 * can reach them.
 */
public class MainGameActivity extends AndroidApplication{

	/**
	 * Created in onCreate and stopped in onDestroy; only the profile tracker acts, and only while
	 * isonTop is true.
	 */
	AccessTokenTracker accessTokenTracker;
	ProfileTracker profileTracker;
	protected FacebookManager facebookManager;
	protected FacebookResponseHandler facebookResponseHandler;
	/**
	 * Receives activity results from onActivityResult and dispatches them to the login callback
	 * and to the share and invite dialog callbacks registered against it.
	 */
	public CallbackManager callbackManager;

	/**
	 * Main-thread handler created in onCreate; onStop removes sendFriendsRDSIdsRunnable from it.
	 */
	protected Handler gameServerHandler;



	private RelativeLayout libgdxParent;
	public AndroidSpecific androidSpecific;
	/**
	 * Count from 1 to 3, derived in onCreate by getNumberOfTickets from a radio button id carried
	 * in the intent.
	 */
	public int numTickets;
	public PokerGame pokerGame;
	public boolean privateRoom;
	private View libgdxView;

	/**
	 * Maps the id of the ticket-count radio button to a count: twotickets gives 2, threetickets
	 * gives 3, and any other id, including 0 when the extra is absent, gives 1.
	 */
	public static int getNumberOfTickets(int buttonid){
		// Check which radio button was clicked
		int numberOfTickets=1;
		switch(buttonid) {
		case R.id.twotickets:
			numberOfTickets = 2 ;
			break;
		case R.id.threetickets:
			numberOfTickets =3 ;
			break;
		default:
			numberOfTickets= 1;
			break;
		}
		return numberOfTickets;
	}

	/**
	 * Buckets a coin worth into levels 1 to 5 at thresholds 26000, 50000, 100000 and 1000000 with
	 * inclusive lower bounds, so 26000 gives 2, 75000 gives 3 and anything below 26000, negatives
	 * included, stays 1.
	 */
	public int getLevel(double worth){
		int level =1;
		if(worth<26000) level = 1;
		else if(worth<50000 && worth>=26000) level =2;
		else if(worth<100000 && worth>=50000) level = 3;
		else if(worth<1000000 && worth>=100000) level = 4;
		else if(worth>=1000000) level = 5;
		return level;
	}

	/**
	 * Set from the intent in onCreate, with fallbacks when extras are missing or malformed, then
	 * passed into GameParams.
	 */
	public TicketType ticketType;
	public long ticketPrice;

	public JSONObject prizes;
	public MWAdMgr adMgr;

	private final int SHOW_ADS = 1;
	private final int HIDE_ADS = 0;

	/**
	 * Shared game objects, filled in onCreate from the GameApplication singleton.
	 */
	public GameParams params = null;
	public GameData gameData = null;
	public GameBank gameBank = null;
	public GameStatistics gameStats = null ;
	public int loginRetryCount = 0;
	RdsServerInfo serverInfo = null ;

	private GameServer remoteServer ;


	/**
	 * Order matters here: game data and the remote server come first, intent extras are parsed
	 * with per-field fallbacks, window flags are set before setContentView, and only then is the
	 * libGDX view built from GameParams and placed in the layout.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on for the whole game session.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );


		DownloadManager.getInstance(this) ;
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useGL20 = false;







		gameData = GameApplication.getInstance().getGameData();
		String rdsid = NetworkUtils.getCurrentRDSId();
		String name = gameData.getUser().getDisplayName();
		String imgurl = gameData.getUser().getImageUrl();
		serverInfo = gameData.getUser().getRdsServerInfo();
		gameServerHandler = new Handler();
		try{
			// finish() only marks the activity to close; the rest of onCreate still runs with this
			// server object.
			remoteServer = GameServer.getRemoteServer(rdsid, serverInfo, GameServer.GAME_SERVER);
			if(!(remoteServer.isConnected())){
				finish();
			}
		}catch(Exception e){
			ErrorHandler.handleException(e);
		}
		adMgr = MWAdMgr.getInstance(MWDeviceGlobals.config);
		gameBank = gameData.getGameBank();
		gameStats = gameData.getGameStatistics();

		accountManager = AccountManager.getInstance();
		facebookManager = FacebookManager.getInstance();
		facebookResponseHandler = FacebookResponseHandler.getInstance();

		// The SDK is initialised before the CallbackManager is created and the login callback
		// registered, all before postOnFacebook or shareOnFacebook can start a login.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager, facebookManager.loginResult);

		// Acts only while the activity is in front: a null profile clears dialogs, and a new
		// profile continues any pending share through onProfileChanged.
		profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
				if(isonTop ){
					if(currentProfile == null){
						removeSpinningDialogs();
					}else{
						onProfileChanged();
					}
				}
			}
		};

		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken,
					AccessToken currentAccessToken) {
				if(!isonTop ){

				}
			}
		};
		// A non-negative avatar id replaces the image URL with the id as text; -1, set after a
		// Facebook relink in onProfileChanged, keeps the user's image URL.
		int avatarID = gameData.getPlayerAvatarId();
		gameData.isUseFacebookImage();
		if(avatarID>=0){
			imgurl = String.valueOf(avatarID);
		}
		GameStatistics stats = gameData.getGameStatistics();
		try{
			// If this lookup throws or returns null, the Bingo_90_RANDOM default below applies.
			ticketType = TicketType.getGameType(getIntent().getStringExtra("GAMETYPE"));
		}catch(Throwable tex){
			ErrorHandler.handleException(tex);
		}
		if(ticketType==null){
			ticketType = TicketType.Bingo_90_RANDOM;
		}

		try{
			// Falls back to 1000 only when reading throws, for example when the intent has no
			// extras; a present bundle without this key yields 0.
			ticketPrice = getIntent().getExtras().getLong("GAMETYPE_TICKET_PRICE");
		}catch(Throwable err){
			ticketPrice=1000;
			ErrorHandler.handleException(err);
		}
		try{
			// A missing or unparsable prize string ends in an empty JSONObject, so GameParams
			// never receives null here.
			prizes = new JSONObject(getIntent().getExtras().getString("GAMETYPE_PRIZES"));
		}catch(Throwable err){
			prizes = new JSONObject();
			ErrorHandler.handleException(err);
		}

		try{
			// The extra holds a radio button id, not a count; getNumberOfTickets converts it.
			numTickets = getNumberOfTickets(getIntent().getExtras().getInt("GAMETYPE_NUM_TICKETS"));
		}catch(Throwable err){
			numTickets=1;
			ErrorHandler.handleException(err);
		}

		try{
			// A bundle without this key yields false.
			privateRoom = getIntent().getExtras().getBoolean("GAMETYPE_PRIVATE");
		}catch(Throwable err){
			numTickets=1;
			ErrorHandler.handleException(err);
		}
		Display display = this.getWindowManager().getDefaultDisplay();
		// Global width and height are taken from the default display before the libGDX view is
		// created.
		MWDeviceGlobals.setWidth(display.getWidth());
		MWDeviceGlobals.setHeight(display.getHeight());
		// The 50 dp banner height is converted to pixels and handed to the game through Assets.
		int i = MoreConstants.convertDipToPixels(this, 50);
		Assets.AD_HEIGHT = i ;
		// Window features such as hiding the title must be requested before setContentView, which
		// is why these calls come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		AndroidScoreListener scoreListener =ScoreloopSDKManager.getInstance().getScoreListener()  ;
		setContentView(R.layout.playingscreenlandscape);
		String chName ="";
		try{
			if(getIntent().hasExtra("channel")){
				chName = getIntent().getStringExtra("channel");
			}
		}catch(Throwable err){
			ErrorHandler.handleException(err); 
		}
		boolean maleSounds  =  GameApplication.getInstance().getSettingsData().isSoundsGenderMale();
		// The level comes from the highest coins level, so a high of 60000 gives level 3; the
		// current balance is passed separately.
		PlayerInfo playerInfo = new PlayerInfo(gameData.getUser().getRdsId(), rdsid, name, imgurl, gameBank.getAvailableCoins(),gameStats.getHighestCoinsLevel(),getLevel(gameStats.getHighestCoinsLevel()),numTickets);
		// The last argument is the negation of the male-sounds setting.
		params = new GameParams(ticketType,ticketPrice,prizes,remoteServer, playerInfo,stats,scoreListener,GameApplication.getInstance().getImageDownloader(),chName,privateRoom,!maleSounds);
		libgdxParent = (RelativeLayout) findViewById(R.id.libgdxParent);
		androidSpecific   = new AndroidSpecific(this);
		pokerGame = new PokerGame(params,androidSpecific);
		// initializeForView creates the libGDX view running pokerGame; it is added into
		// libgdxParent instead of replacing the content view, so the rest of the layout, including
		// the ad container, stays.
		libgdxView = initializeForView(pokerGame,false);
		libgdxParent.addView(libgdxView);
		// Ad container used by adHandler; assigned here, before onResume sends the first ad
		// message.
		layout = (RelativeLayout) findViewById(R.id.gameActivityAdContainer);   

		// First timestamp update; the countdown started in onResume repeats it every three
		// minutes.
		sendUpdateTimeStampQuery();
	}

	public void removeSpinningDialogs(){
	}

	/**
	 * Continues a share started while logged out: when facebookNewLogin is 1 it first requests the
	 * new user's id, name, email and picture and stores them on the account and the server, then
	 * opens the dialog without waiting for that request.
	 */
	public void onProfileChanged(){
		if(pendingSharing ){
			if(facebookNewLogin==1){
				// Reset before the request so a later profile change does not fetch again.
				facebookNewLogin = 0 ;
				// Facebook ID has changed ... we need to re-store this
				GraphRequest request = GraphRequest.newMeRequest(
						AccessToken.getCurrentAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject user, GraphResponse response) {

								if (user != null) {
									try{
										FacebookManager.getInstance().facebookUser = FacebookManager.getInstance().parseResponse(response.getJSONObject());
										FacebookUser facebookUser = FacebookManager.getInstance().facebookUser ;
										// Save this facebook user id to my account ..
										AccountUser accountUser = GameApplication.getInstance().getGameData().getUser();
										// The Facebook id and name replace the account's values
										// locally before the server update is sent.
										accountUser.setFacebookId(facebookUser.getId());
										accountUser.setDisplayName(facebookUser.getName());
										String query = AccountManager.getInstance().getUpdateFacebookQuery(GameApplication.getInstance().getGameData().getUdid(), "", FacebookManager.getInstance().facebookUser.getId(), FacebookManager.getInstance().facebookUser.getPicture(), GameApplication.getInstance().getGameData().getUser());
										MWHttpConnection accountCreationConnection = new MWHttpConnection(query, new BaseConnectionCallback(){
											@Override
											public void connectionSuccessful(MWHttpConnection conn, String data) {
												AccountUser accountUser = AccountManager.parseAccountResponse(data);
												// The server's reply replaces the stored user, and
												// avatar id -1 with the Facebook-image flag makes
												// onCreate use the image URL next time.
												GameApplication.getInstance().getGameData().setUser(accountUser);
												// Make the facebook picture to be the currently selected pic ..
												GameApplication.getInstance().getGameData().setPlayerAvatarId(-1);
												GameApplication.getInstance().getGameData().setUseFacebookImage(true);
											}

											@Override
											public void connectionSuccessful(MWHttpConnection conn, byte[] buf, int len) {
											}

											@Override
											public void connectionFailed(MWHttpConnection conn, int code, String msg) {
											}
										});
										accountCreationConnection.fetch();
									}catch(Exception e){
										//Ignore
									}
								}
							}
						});
				Bundle parameters = new Bundle();
				// Only these fields are requested from the Graph API.
				parameters.putString("fields", "id,name,email,picture");
				request.setParameters(parameters);
				request.executeAsync();
			}
			// Runs right after queuing the request, so the dialog opens whether or not the account
			// update succeeds.
			handleSharing();
			pendingSharing = false ;
		}
	}

	private ShareDialog shareDialog;
	/**
	 * The dialog is created once and reused, while the share callback is registered on each call;
	 * INVITE_OR_SHARE, set by postOnFacebook or shareOnFacebook, picks the invite or plain link
	 * path.
	 */
	public void handleSharing(){
		pendingSharing = false ;
		if(shareDialog==null)
			shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager,shareCallback);

		if(INVITE_OR_SHARE==INVITE ){
			postOnFB(shareDialog);
		}else{
			shareOnlyOnFB(shareDialog);
		}
	}

	/**
	 * Starts NewShareActivity with src as its origin tag; any failure to start is swallowed.
	 */
	public void launchNewShareActivity(int src){
		try{

			Intent intent = new Intent(this, NewShareActivity.class);
			intent.putExtra("##intent_from##",src);
			intent.putExtra("act", true);
			startActivity(intent);
		}catch(Throwable err){
			
		}
	}
	/**
	 * Logs a tracking event with source, then opens PurchaseActivity with isBestDealScreen under
	 * "act"; failures are swallowed.
	 */
	public void launchPurchaseActivity(boolean isBestDealScreen, String source){
		try{
			GameApplication.getInstance().trackEvent("PurchaseActivity","Show_Purchase_List",source,"Success");
			Intent intent = new Intent(this, PurchaseActivity.class);
			intent.putExtra("BEST_DEAL", false);
			intent.putExtra("act", isBestDealScreen);
			startActivity(intent);
		}catch(Throwable err){
			
		}
	}
	/**################################################### ADD BONUS *****************************/
	public void addBonus(){
		// Adds 500 coins to the bank balance, so 1200 becomes 1700; errors go to ErrorHandler.
		try {
			gameData.getGameBank().setAvailableCoins(gameData.getGameBank().getAvailableCoins()+500);
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}
	/**
	 * Shows a link share only when the share dialog can handle link content; otherwise nothing
	 * appears.
	 */
	public void shareOnlyOnFB(ShareDialog shareDialog){



		boolean canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
		ShareLinkContent linkContent = null ;
		linkContent = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse("https://www.facebook.com/example-game-page"))
				.build();

		if (canPresentShareDialog) {
			shareDialog.show(linkContent);
		}

	}

	/**
	 * Uses the app invite dialog when it can show, with callbacks that do nothing; otherwise falls
	 * back to the plain link share.
	 */
	public void postOnFB( ShareDialog shareDialog){





		if (AppInviteDialog.canShow()) {
			AppInviteDialog aid = new AppInviteDialog(this);
			aid.registerCallback(callbackManager,
					new FacebookCallback<AppInviteDialog.Result>() {
				@Override
				public void onSuccess(AppInviteDialog.Result result) {
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onError(FacebookException e) {
				}
			});
			AppInviteContent aic = new AppInviteContent.Builder()
					.setApplinkUrl("http://game.example/invite")
					.setPreviewImageUrl("http://img.example/invite.png")
					.build();
			aid.show(aic);
		}else{
			shareOnlyOnFB(shareDialog);
		}


	}


	protected AccountManager accountManager;
	/**
	 * True between onResume and onPause; gates the profile tracker.
	 */
	private boolean isonTop = false;
	/**
	 * Set to 1 when a share or invite request starts a login; onProfileChanged resets it to 0 and
	 * fetches the new user.
	 */
	public int facebookNewLogin = 0;
	/**
	 * Which dialog handleSharing opens: INVITE (1) or SHARE (2).
	 */
	private int INVITE_OR_SHARE = 1;
	private final int INVITE = 1;
	private final int SHARE = 2;
	/** Post on facebook */
	public void postOnFacebook(){
		// Without internet an alert is shown; without an access token a login starts and the
		// invite resumes in onProfileChanged once the profile arrives; otherwise the dialog opens
		// at once.
		INVITE_OR_SHARE = INVITE;

		if (!NetworkUtils.isInternetWorking(this)) {
			NetworkUtils.buildNetworkAlertDialogWithOKButton(this,
					getString(R.string.networkError), getString(R.string.checkInternetConnection)).show();
		} else if (AccessToken.getCurrentAccessToken() == null) {
			pendingSharing  = true ;
			facebookNewLogin = 1 ;
			LoginManager.getInstance().logInWithReadPermissions(
					this, Arrays.asList("public_profile", "email", "user_friends"));
		}else{
			handleSharing();
		}
	}

	public void shareOnFacebook(){
		// Same three-way flow as postOnFacebook, but for a plain link share.
		INVITE_OR_SHARE = SHARE;
		if (!NetworkUtils.isInternetWorking(this)) {
			NetworkUtils.buildNetworkAlertDialogWithOKButton(this,
					getString(R.string.networkError), getString(R.string.checkInternetConnection)).show();
		} else if (AccessToken.getCurrentAccessToken() == null) {
			pendingSharing  = true ;
			facebookNewLogin = 1 ;
			LoginManager.getInstance().logInWithReadPermissions(
					this, Arrays.asList("public_profile", "email", "user_friends"));
		}else{
			handleSharing();
		}
	}
	/**
	 * Set when a share waits for login; cleared by handleSharing, onProfileChanged and every share
	 * callback outcome.
	 */
	boolean pendingSharing = false ;



	/**
	 * Result of the share dialog; every outcome only clears pendingSharing.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			pendingSharing = false ;
		}

		@Override
		public void onError(FacebookException error) {
			pendingSharing = false ;
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			pendingSharing = false ;
		}

	};

	private ChatSenderInterface callback;






	public void setCallback(ChatSenderInterface callback) {

		this.callback = callback;

	}

	/**
	 * Vibrates for 500 ms through the system vibrator service; any error, such as a missing
	 * service or permission, goes to ErrorHandler.
	 */
	public void vibrateDevice(){

		try {
			Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate for 500 milliseconds
			v.vibrate(500);
		} catch (Throwable e) {

			ErrorHandler.handleException(e);
		}

	}

	/**
	 * Gives focus back to the libGDX view before default key handling, so later key events reach
	 * the game.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {

			libgdxView.requestFocus();
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Posts the toast through a Handler bound to the calling thread's looper.
	 */
	public void showToast(final String msg) {
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(MainGameActivity.this,msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	protected AdView adView;

	/**
	 * Forwarding to callbackManager is what delivers login and share results to the callbacks
	 * registered in onCreate and handleSharing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Saves game data through the application when it implements AppInterface, then writes the
	 * device config as a string to private preferences; commit writes synchronously. Called from
	 * onPause, onStop and onDestroy.
	 */
	public void commitData(){
		try{
			if(getApplication() instanceof AppInterface){
				AppInterface ai = (AppInterface)getApplication();
				ai.saveGameData();
			}
			SharedPreferences prefs = this.getSharedPreferences("_SurrogateActivityFile_", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("_SurrogateActivityFile_", MWDeviceGlobals.config.toString());
			editor.commit();
		}catch(Exception e){
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Does nothing while the score sync timestamp is 0; otherwise sends the coin balance,
	 * truncated to a long, as the score and stores the server's new timestamp when the reply has
	 * one.
	 */
	public void uploadScore(){
		try{
			if(gameData.getScoreSynchedTimeStamp()==0){
				return;
			}
			double totalScore = gameBank.getAvailableCoins();
			String query = AccountManager.getInstance().buildSaveScoreQuery(gameData.getUser(), (long)totalScore);
			MWHttpConnection connection = new MWHttpConnection(query, new MWHttpCallback(){

				@Override
				public void connectionSuccessful(
						MWHttpConnection conn, byte[] buf, int len) {
				}

				@Override
				public void connectionSuccessful(
						MWHttpConnection conn, String data) {
					// Now we need to parse the JSON ...
					try{
						JSONObject json = new JSONObject(data);
						if(json.has("timestamp")){
							gameData.setScoreSynchedTimeStamp(json.getLong("timestamp"));
						}
					}catch(Throwable err){
						ErrorHandler.handleException(err);
					}
				}

				@Override
				public void connectionFailed(
						MWHttpConnection conn, int code, String msg) {
				}

			});
			connection.fetch();
		}catch(Throwable err){
			ErrorHandler.handleException(err);
		}

	}



	/**
	 * Set in onPause and cleared in onResume; adHandler checks it before placing an ad and before
	 * rescheduling, which ends the 30-second cycle.
	 */
	boolean stopped = false ;
	/**
	 * Clears the ad reference so the next adHandler pass fetches a fresh ad from adMgr.
	 */
	@Override 
	protected void onStart(){
		super.onStart();
		nextAdView = null ;
	}
	/**
	 * Stops the friends id sender when logged in, removes its runnable from gameServerHandler, and
	 * saves data before the default stop.
	 */
	@Override
	protected void onStop(){
		try{
			if(GameApplication.getInstance().isLoggedIn()){
				
				FriendsRdsIdSender.getInstance(gameBank,gameData.getUser().getRdsId()).stopSending();
			}
		}catch(Throwable err){
			
		}
		
		try{
			gameServerHandler.removeCallbacks(sendFriendsRDSIdsRunnable);
		}catch(Throwable err){
			ErrorHandler.handleException(err);
		}
		
		
		commitData();

		nextAdView = null ;
		super.onStop();

	}

	/**
	 * Stops both Facebook trackers so they no longer call into this activity, saves data again and
	 * drops the countdown timer reference.
	 */
	protected void onDestroy() {
		try{

			accessTokenTracker.stopTracking();
			profileTracker.stopTracking();
		}catch(Throwable err){
			
		}
		commitData();
		countDownTimer = null ;
		super.onDestroy();
	
	}
	/**
	 * Banner currently placed by adHandler; null means the next pass fetches a new one.
	 */
	public View nextAdView = null ;
	// Places the banner ad at the bottom of the ad container and repeats every 30 seconds
	private Handler adHandler = new Handler(){

		// With no current ad, fetches one from adMgr and adds it at the bottom left; later passes
		// move the same ad to the bottom right. Unless stopped, it then queues itself again in 30
		// s.
		public void handleMessage(Message msg){
			if(stopped){
				return ;
			}

			try{
				if( nextAdView ==null){
					nextAdView  = adMgr.getAd(MainGameActivity.this);
					float scale = getResources().getDisplayMetrics().density;
					// 320x50 dp in pixels with rounding: at density 1.5 that is 480.5 and 75.5,
					// truncated to 480x75.
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(320 * scale + 0.5f), (int)(50 * scale + 0.5f));
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					try{
						// adMgr's layout is detached from any parent it has before the new ad is
						// added.
						ViewGroup parent =(ViewGroup) adMgr.adwhirlLayout.getParent();
						if( parent!=null){
							parent.removeView(adMgr.adwhirlLayout);
						}
					}catch(Exception e){}

					layout.addView(nextAdView,lp);
					layout.invalidate();

				}else{
					float scale = getResources().getDisplayMetrics().density;
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(320 * scale + 0.5f), (int)(50 * scale + 0.5f));
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					try{
						// Android allows a view only one parent, so the ad is removed from its
						// current container before being added again with new rules.
						ViewGroup parent =(ViewGroup)  nextAdView.getParent();
						if( parent!=null){
							parent.removeView( nextAdView);
						}
					}catch(Exception e){}

					layout.addView( nextAdView,lp);
					layout.invalidate();

				}
			}catch(Exception ne){
				 
			}

			// A new delayed message is queued only while not stopped.
			if(!stopped){
				Message m = new Message();
				adHandler.sendMessageDelayed(m,30000);
			}


		}

	}; 

	RelativeLayout layout = null ;

	/**
	 * Starts the friends id sender from 0 when logged in; onStop removes this runnable from
	 * gameServerHandler.
	 */
	Runnable sendFriendsRDSIdsRunnable = new Runnable(){

		@Override
		public void run() {
			try{
				if(GameApplication.getInstance().isLoggedIn()){
					FriendsRdsIdSender.getInstance(GameApplication.getInstance().getGameData().getGameBank(),GameApplication.getInstance().getGameData().getUser().getRdsId()).start(0);
				}
			}catch(Throwable err){
				ErrorHandler.handleException(err);
			}

		}

	};

	Handler interstitialuihandler = new Handler();
	private CountDownTimer countDownTimer;
	private Timer interstitialtimer = null; 
	private TimerTask interstitialtimerTask = null ;

	/**
	 * Stores the last interstitial time in the shared device config, which commitData writes to
	 * preferences.
	 */
	public void setLastInter(long timestamp) {
		try {
			MWDeviceGlobals.config.put("#s_lastinterst_s#",timestamp);
		}  catch (Exception e) {}
	}

	/**
	 * Returns 0 when the key is absent or unreadable, which makes the last interstitial look long
	 * past.
	 */
	public long getLastInter() {
		long returnValue = 0;
		try {
			returnValue = MWDeviceGlobals.config.getLong("#s_lastinterst_s#");
		} catch (Exception e) {}
		return returnValue;
	}

	/**
	 * Creates the timer only when none exists; onPause cancels and nulls it so each resume makes a
	 * fresh one. It first fires after 5 s and then every 3 s, and each tick moves to the main
	 * thread to load an interstitial that is enabled but not yet loaded.
	 */
	public void setupInterstitialTimer(){
		if(interstitialtimer ==null){
			interstitialtimer = new Timer();
			interstitialtimerTask = new TimerTask(){
				public void run(){
					interstitialuihandler.post(new Runnable(){

						@Override
						public void run() {
							try{
								if(adMgr  !=null){




									if(adMgr.interstitial_not_loaded()   && adMgr.interstitial){
										adMgr.loadInterstitial(MainGameActivity.this,0);

									}
								}
							}catch(Throwable err){
								
							}

						}
					});
				}
			};
			interstitialtimer.schedule(interstitialtimerTask, 5000,3000);
		}
	}

	/**
	 * Swallows anything showInterstitalForce throws.
	 */
	public void showAd(){
		try{
			showInterstitalForce();
		}catch(Throwable err){
			
		}
	}

	/**
	 * Shows a loaded, enabled interstitial only if at least waittime ms have passed since the last
	 * one, then records the new time; otherwise it sets the best-deal flag. With waittime 60000
	 * and the last show 45000 ms ago, no ad is shown.
	 */
	public void showInterstitalForce(){


		if(adMgr !=null && adMgr.interstitial_loaded()  && adMgr.interstitial){
			long currentTimeStamp =System.currentTimeMillis();
			long lastInterTimeStamp = getLastInter();
			if((currentTimeStamp - lastInterTimeStamp)>=(adMgr.waittime)){
				adMgr.lastInterstitialTime = System.currentTimeMillis();
				setLastInter(adMgr.lastInterstitialTime);
				adMgr.showInterstitial();
			}else{
				MWActivity.ShowBestDeal  = true; 
			}
		}else{
			MWActivity.ShowBestDeal  = true; 
		}



	}

	/**
	 * Re-arms what onPause stopped: interstitial loader, music, the banner cycle, the rotating ad
	 * layout and the three-minute timestamp countdown.
	 */
	protected void onResume() {
		super.onResume();
		isonTop = true;
		if(adMgr!=null) {
			// After more than 600000 ms (10 minutes) without an interstitial, the last time is
			// backdated to now - a_time + b_time with waittime a_time, so the next one is allowed
			// b_time after this resume; with a_time 120000 and b_time 30000 the elapsed time
			// starts at 90000 and reaches 120000 after 30 s.
			if((System.currentTimeMillis() - getLastInter())>600000) {
				adMgr.waittime = adMgr.a_time;
				adMgr.lastInterstitialTime = System.currentTimeMillis() - adMgr.a_time + adMgr.b_time;
				setLastInter(adMgr.lastInterstitialTime);
			}
		}

		setupInterstitialTimer();

		if(adMgr!=null)
			adMgr.cleanupinterstital();

		Assets.activityPaused = false;
		androidSpecific.onResume();
		// Cancels the delayed stop scheduled by onPause, so a quick pause and resume keeps music
		// going.
		cancelStopSoundTimer();
		startMusic(true);
		try{
			// Menu music is lowered to half volume while in the game.
			if(AbstractMasterActivity.menuMusicPlayer!=null)
				AbstractMasterActivity.menuMusicPlayer.setVolume(0.5f, 0.5f);
		}catch (Exception e) {
			
		}

		stopped = false;
		Message adMsg = new Message();
		adHandler.sendMessage(adMsg);
		try{
			((PAdwhirlLayout)adMgr.adwhirlLayout).startAds();
		}catch(Exception ne){
			
		}		
		// Interval and length are both 180000 ms, so onFinish fires every three minutes; it sends
		// the update and restarts the same timer until onPause cancels it.
		try{
			// Sends the time stamp update every 3 minutes
			countDownTimer = new CountDownTimer(180000,180000){



				@Override
				public void onFinish() {
					try{
						sendUpdateTimeStampQuery();
						start();
					}catch(Throwable err){
						
					}
				}
				@Override
				public void onTick(long millisUntilFinished) {

				}

			};
			countDownTimer.start();
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}



	}

	/**
	 * Sends a timestamp update for the current user id; every response is ignored.
	 */
	public void sendUpdateTimeStampQuery() {
		String rdsId = gameData.getUser().getRdsId();
		String queryUrl = accountManager.getUpdateTimeStampQuery(rdsId);
		MWHttpConnection mwHttpConnection = new MWHttpConnection(queryUrl, new MWHttpCallback() {
			
			@Override
			public void connectionSuccessful(MWHttpConnection conn, byte[] buf, int len) {/* Nothing to be done here */}
			
			@Override
			public void connectionSuccessful(MWHttpConnection conn, String data) {/* Nothing to be done here */}
			
			@Override
			public void connectionFailed(MWHttpConnection conn, int code, String msg) { /* Nothing to be done here  */}
		});
		mwHttpConnection.fetch();
	} 



	/**
	 * With true, starts menu music only if the music preference is on (on when unset); with false,
	 * starts it regardless. Errors are ignored.
	 */
	public void startMusic(boolean val){
		try{
			if(val) {
				SharedPreferences prefs = this.getSharedPreferences(Assets.PREFS_NAME, Context.MODE_PRIVATE);
				boolean on = prefs.getBoolean(this.getResources().getString(R.string.keymusic), true);
				if(on)
					AbstractMasterActivity.startMenuMusic();
			}
			else
				AbstractMasterActivity.startMenuMusic();
		}catch (Exception e) {}
	}

	/**
	 * Cancels and clears the shared static stop-sound task and timer, each in its own try so one
	 * failure does not leave the other running.
	 */
	public void cancelStopSoundTimer() {
		try{
			if (AbstractMasterActivity.stopSoundTimerTask != null) {
				AbstractMasterActivity.stopSoundTimerTask.cancel(); // stops any pending sound timer
				AbstractMasterActivity.stopSoundTimerTask = null;
			}
		}catch(Exception e){
			ErrorHandler.handleException(e);
		}
		try{
			if (AbstractMasterActivity.stopSoundTimer != null) {
				AbstractMasterActivity.stopSoundTimer.cancel();
				AbstractMasterActivity.stopSoundTimer = null;
			}
		}catch(Exception e){
			ErrorHandler.handleException(e);
		}		
	}

	/**
	 * Replaces any pending stop with a new one that stops every sound 2000 ms later on the timer's
	 * thread.
	 */
	public void stopAllSoundsDelayed() {
		cancelStopSoundTimer(); // Cancels if any
		// start a new sound timer
		AbstractMasterActivity.stopSoundTimerTask = new TimerTask() {
			public void run() {
				AbstractMasterActivity.stopAllSounds(); // stops all sounds
			}
		};
		AbstractMasterActivity.stopSoundTimer = new Timer(); // java.util timer
		AbstractMasterActivity.stopSoundTimer.schedule(AbstractMasterActivity.stopSoundTimerTask, 2000); // stop sound after 2000 ms
	}

	/**
	 * Marks the activity as not on top, saves data, and tears down what onResume started: the
	 * interstitial timer and task (nulled so setupInterstitialTimer recreates them), sound after a
	 * delay, the banner cycle, any visible busy dialog and the countdown.
	 */
	protected void onPause() {
		isonTop = false;
		commitData();
		try{

			interstitialtimerTask.cancel();
		}catch(Throwable err){
			
		}
		try{
			
			interstitialtimer.cancel();
		}catch(Throwable err){
			
		}
		interstitialtimer = null;
		interstitialtimerTask = null ;
		Assets.activityPaused = true;
		stopAllSoundsDelayed();
		// Stops adHandler at its next message; removing the banner and stopping the rotating
		// layout happen only when a banner was placed.
		stopped = true;
		try{
			if(nextAdView !=null){

				layout.removeView( nextAdView);
				((PAdwhirlLayout) adMgr.adwhirlLayout ).stopAds();
			}
		}catch(Exception ne){
			 
		}

		try{
			if( androidSpecific!=null){
				if(androidSpecific.busyDialog!=null){
					if(androidSpecific.busyDialogVisible()){
						androidSpecific.busyDialog.dismiss();
						androidSpecific.busyDialog = null ;
					}
				}
			}
		}catch(Exception e){
			
		}

		try {
			if(countDownTimer!=null)
				countDownTimer.cancel();
			countDownTimer = null ; 
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		super.onPause();

	}


	/**
	 * Returns the activity MWActivity currently tracks, cast to Activity, or null when there is
	 * none.
	 */
	public Activity getKnownActivity(){
		if(MWActivity.getCurrentKnownActivity()!=null)
			return (Activity) MWActivity.getCurrentKnownActivity();
		else return null;

	}

	

}
