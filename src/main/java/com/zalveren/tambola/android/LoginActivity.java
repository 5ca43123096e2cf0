/*
 * Login screen that reads game parameters from its launching intent, lets the user log in as a
 * guest or through Facebook, and starts a multiplayer game once a game server connection is
 * reported. A Handler loop shows an ad in the bottom-right container and re-posts itself every 30
 * seconds while the stopped flag is false. onResume clears the flag, copies saved preferences into
 * in-memory settings and starts the loop; onPause sets the flag and detaches the ad. Both login
 * buttons share one click timestamp, so a second tap on either within one second is dropped.
 */
package com.zalveren.tambola.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.mw.commonutils.PAdwhirlLayout;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.TicketType;
import com.zalveren.tambola.android.common.Common;
import com.zalveren.tambola.android.utils.NetworkUtils;
import com.zalveren.tambola.server.GameServer;
import com.zalveren.tambola.server.RemoteGameServer;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginActivity extends AbstractMasterActivity{
    
    /**
     * Time of the last accepted login click, shared by both buttons; -1 makes the first click
     * always pass the one-second check.
     */
    long lastbuttonclickmillis = -1;
    
    /**
     * Ad view currently shown; null makes the next handler run fetch a new ad from adMgr instead
     * of moving the existing one.
     */
    public View nextAdView = null;
    
    /**
     * Set in onPause and cleared in onResume; while true the ad handler returns at once and does
     * not reschedule itself.
     */
    boolean stopped = false;
    
    /**
     * Ad container found at the end of onCreate; the handler adds the ad view here, and any
     * failure while doing so is swallowed by the handler's outer catch.
     */
    RelativeLayout layout = null;
    /**
     * Each message places an ad and then queues a new message 30 seconds later, forming a
     * repeating loop that ends once stopped is true.
     */
    private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(stopped)
                return;
            try{
                // With no ad yet, a fresh one is fetched and the shared adwhirlLayout is detached
                // from any earlier parent, since a view that still has a parent cannot be added to
                // another layout.
                if (nextAdView == null) {
                    nextAdView = adMgr.getAd(LoginActivity.this);
                    
                    final float scale = getResources().getDisplayMetrics().density;
                    // 320x50 dp converted to pixels; at density 2.0 this gives 640x100, and the
                    // added 0.5 rounds to the nearest pixel instead of truncating.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(320 * scale + 0.5f), (int)(50 * scale + 0.5f));
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    
                    try{
                        ViewGroup parent = (ViewGroup)adMgr.adwhirlLayout.getParent();
                        if(parent != null){
                            parent.removeView(adMgr.adwhirlLayout);
                        }
                    }catch (Exception e){
                        
                    }
                    
                    layout.addView(nextAdView, lp);
                    layout.invalidate();
                    
                } else {
                    // An existing ad is moved rather than refetched: it is removed from its
                    // current parent first so addView does not fail on a view that already has
                    // one.
                    final float scale = getResources().getDisplayMetrics().density;
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(320 * scale + 0.5f), (int)(50 * scale + 0.5f));
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    
                    try{
                        final ViewGroup parent = (ViewGroup)nextAdView.getParent();
                        if(parent != null){
                            parent.removeView(nextAdView);
                        }
                    }catch (Exception e){}
                    layout.addView(nextAdView, lp);
                    layout.invalidate();
                }
            }catch (Exception ex){
                
            }
            // Checked again because stopped may have been set while this message was handled; no
            // new message means the loop ends.
            if(!stopped){
                Message m = new Message();
                adHandler.sendMessageDelayed(m, 30000);
            }
        }
    };
    
    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the ad on start and stop makes the first handler run after returning fetch a
        // new ad.
        nextAdView = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        nextAdView = null;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Setting stopped before removing the view means a still-queued message returns without
        // re-adding the ad.
        stopped = true;
        try{
            if(nextAdView != null){
                layout.removeView(nextAdView);
                ((PAdwhirlLayout)adMgr.adwhirlLayout).stopAds();
            }
        }catch (Exception e){
            
        }
    }

    /**
     * Copies each game setting from SharedPreferences into Common's memory store. Number settings
     * are stored as strings and parsed with "1" as default; boolean settings default to true. A
     * stored value that is not a number makes parseInt throw, which ends the copy at that key;
     * onResume catches it.
     */
    void loadDefaultGameSettings() {
      SharedPreferences p = getSharedPreferences(Assets.PREFS_NAME, 0);
      Resources r = getResources();
      Common.saveToMemory(this, r.getString(R.string.keydeckSizes),
          Integer.parseInt(p.getString(r.getString(R.string.keydeckSizes), "1")));
      Common.saveToMemory(this, r.getString(R.string.keycountinfo), 
          Integer.parseInt(p.getString(r.getString(R.string.keycountinfo), "1")));
      Common.saveToMemory(this, r.getString(R.string.keycountsystem), 
          Integer.parseInt(p.getString(r.getString(R.string.keycountsystem), "1")));
      Common.saveToMemory(this, r.getString(R.string.keysfx), 
          p.getBoolean(r.getString(R.string.keysfx), true));
      Common.saveToMemory(this, r.getString(R.string.keymusic), 
          p.getBoolean(r.getString(R.string.keymusic), true));
      Common.saveToMemory(this, r.getString(R.string.keyinsurance), 
          p.getBoolean(r.getString(R.string.keyinsurance), true));
      Common.saveToMemory(this, r.getString(R.string.keyshowhands), 
          p.getBoolean(r.getString(R.string.keyshowhands), true));
      Common.saveToMemory(this, r.getString(R.string.keysurrender), 
          p.getBoolean(r.getString(R.string.keysurrender), true));
      Common.saveToMemory(this, r.getString(R.string.keygamestyle), 
          Integer.parseInt(p.getString(r.getString(R.string.keygamestyle), "1")));
      Common.saveToMemory(this, r.getString(R.string.keydealerhit), 
          Integer.parseInt(p.getString(r.getString(R.string.keydealerhit), "1")));

      Common.saveToMemory(this, r.getString(R.string.keycounting), 
          p.getBoolean(r.getString(R.string.keycounting), true));

      Common.saveToMemory(this, r.getString(R.string.keysummary), 
          p.getBoolean(r.getString(R.string.keysummary), true));
    }
    
    private SharedPreferences sharedPreferences;

    /**
     * Both loaders run before super.onResume, each in its own try, so a failure in one skips
     * neither the other nor the ad start.
     */
    @Override
    protected void onResume() {
        try{
            loadDefaultGameSettings2();
        }catch(Exception ex){}
        try {
          loadDefaultGameSettings();
        } catch (Exception e) {
          // ignore exception
        }
        super.onResume();
        // Cleared before the first message is sent so the handler does not return at once; from
        // here the handler keeps rescheduling itself.
        stopped = false;
        Message adMsg = new Message();
        adHandler.sendMessage(adMsg);
        try{
            ((PAdwhirlLayout)adMgr.adwhirlLayout).startAds();
        }catch (Exception e){
            
        }
    }
    
    /**
     * Keys for intent extras read in onCreate; the caller must put values under these names.
     */
    public static final String LAST_ACTIVITY = "LAST_ACTIVITY";
    public static final String NUM_TICKETS_ID = "NUM_TICKETS_ID";
    public static final String TICKET_PRICE = "TICKET_PRICE";
    public static final String PRIVATE_ROOM = "PRIVATE_ROOM";
    public static final String PRIZES = "PRIZES";
    
    public static final String FIRST_LAUNCH = "FIRST_LAUNCH";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; this id picks the ticket type below, and keys
        // absent from the bundle read as 0, false or null.
        lastActivityId = extras.getInt(LAST_ACTIVITY);
        try{
            numTickets_ID = extras.getInt(NUM_TICKETS_ID);
        }catch (Throwable th){
            ErrorHandler.handleException(th);
        }
        
        try{
            ticket_price = extras.getLong(TICKET_PRICE);
        }catch (Throwable th){
            ErrorHandler.handleException(th);
        }
        
        try{
            privateRoom = extras.getBoolean(PRIVATE_ROOM);
        }catch (Throwable th){
            ErrorHandler.handleException(th);
        }
        
        try{
            chName = extras.getString("channel");
        }catch (Throwable th){
            ErrorHandler.handleException(th);
        }
        
        try{
            // PRIZES arrives as a JSON string; a missing or malformed value throws into the
            // handler and leaves prizes unchanged.
            prizes = new JSONObject(extras.getString(PRIZES));
        }catch (Throwable th){
            ErrorHandler.handleException(th);
        }

        // 90-ball is the default; only the 75-ball play button id switches the type.
        ticketType = TicketType.Bingo_90_RANDOM;
        if(lastActivityId == R.id.multiplayer_playnow_75){
        	ticketType = TicketType.Bingo_75_RANDOM;
        }else if(lastActivityId == R.id.multiplayer_playnow_90){
        	ticketType = TicketType.Bingo_90_RANDOM;
        }
        
        findViewById(R.id.guestLoginButton).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // The timestamp is updated only for accepted clicks: after an accepted click at
                // time t, a tap at t+800 ms is ignored and one at t+1200 ms is accepted.
                if(System.currentTimeMillis() - lastbuttonclickmillis > 1000){
                onGuestLogin(view);
                lastbuttonclickmillis = System.currentTimeMillis();
                }
            }
        });
        
        findViewById(R.id.facebookLoginButton).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                if(System.currentTimeMillis() - lastbuttonclickmillis > 1000){
                onFacebookLogin(view);
                lastbuttonclickmillis = System.currentTimeMillis();
                }
            }
        });
        
        layout = (RelativeLayout)findViewById(R.id.gameActivityAdContainer);
    }

    @Override
    public boolean connected(RemoteGameServer server, RemoteGameServer.SimpleCallbacks callbacks) {
        super.connected(server, callbacks);
        gameServerHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if(server.serverType == GameServer.GAME_SERVER){
                    launchMultiplayer(true, ticketType, ticket_price, numTickets_ID, prizes, privateRoom);
                }                
            }
        });
        return true;
    }

    public void onGuestLogin(View view) {
        if(GameApplication.getInstance().getSettingsData().isSoundEffectsOn()){
            try {
                playSound(R.raw.button_pressed);
            } catch (IllegalStateException e) {
                ErrorHandler.handleException(e);
            } catch (Exception e){
        	        
            }
        }
        // Resets the attempt counter so each tap starts counting connection attempts from zero.
        connectionAttempts = 0;
        
        if (!NetworkUtils.isInternetWorking(this)) {
          NetworkUtils.buildNetworkAlertDialogWithOKButton(this, getString(R.string.networkError), getString(R.string.checkInternetConnection)).show();
        } else{
            // Guest accounts are keyed on the device id held in gameData; createUser sends the
            // resulting query.
            String connectionstr = userManager.getCreateUserQuery(gameData.getUdid());
            createUser(connectionstr, false);
        }
    }
    
    public void onFacebookLogin(View view) {
        if(GameApplication.getInstance().getSettingsData().isSoundEffectsOn()){
            try {
                playSound(R.raw.button_pressed);
            } catch (IllegalStateException e) {
                ErrorHandler.handleException(e);
            } catch (Exception e){
                        
            }
        }
        connectionAttempts = 0;
        if (!NetworkUtils.isInternetWorking(this)) {
          NetworkUtils.buildNetworkAlertDialogWithOKButton(this, getString(R.string.networkError), getString(R.string.checkInternetConnection)).show();
        } else {
            // Without a cached token the Facebook login flow is started and facebookNewLogin marks
            // it as new, with the result arriving through onActivityResult; with a token the user
            // is queried directly.
            if(AccessToken.getCurrentAccessToken() == null) {
                facebookNewLogin = 1;
                LoginManager.getInstance().logInWithReadPermissions(
                        LoginActivity.this, 
                        Arrays.asList("public_profile","email","user_friends"));
            }else{
                facebookManager.queryFacebookUser();
            }
        }
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to callbackManager lets the Facebook login started in onFacebookLogin
        // complete.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back while an account creation connection exists stops it and drops the reference; the
    	// key is still passed to super, so normal back handling follows.
    	if(keyCode == KeyEvent.KEYCODE_BACK && this.accountCreationConnection != null){
            try{
                this.accountCreationConnection.stopAndCleanup();
                this.accountCreationConnection = null;
            }catch (Exception e){
                ErrorHandler.handleException(e);
            }
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
}
