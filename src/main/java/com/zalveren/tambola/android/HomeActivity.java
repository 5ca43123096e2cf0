/*
 * Drives the game's home screen: it wires the menu buttons to other activities, keeps the coin
 * balance shown in the top bar, and manages the overlays that open on top of the menu. On creation
 * it fetches remote configuration and stores it in MWDeviceGlobals.config under "cfg_net". That
 * configuration then drives server-side cash resets, ad timing and the best-deal popup. Each
 * onResume repairs or tops up the bank balance, restarts the invite-button and ad message loops,
 * and runs yourDailyBonus. yourDailyBonus chooses between the daily bonus panel, a download offer
 * and the best-deal dialog. onPause stops those loops, releases the player bitmap and schedules
 * the menu drawables to be freed.
 */
package com.zalveren.tambola.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mw.activity.MWBitmap;
import com.mw.commonutils.ImageDownloader;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;
import com.mw.commonutils.PAdwhirlLayout;
import com.mw.commonutils.DollarConstants;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.GameStatistics;
import com.zalveren.tambola.TicketType;
import com.zalveren.tambola.android.common.Common;
import com.zalveren.tambola.android.common.Constants;
import com.zalveren.tambola.android.common.MoreConstants;
import com.zalveren.tambola.android.trace.ExceptionHandler;
import com.zalveren.tambola.android.user.AccountManager;
import com.zalveren.tambola.android.user.AccountUser;
import com.zalveren.tambola.android.user.FacebookManager;
import com.zalveren.tambola.android.user.FacebookUser;
import com.zalveren.tambola.android.utils.BaseConnectionCallback;
import com.zalveren.tambola.android.utils.LoadStateListDrawbles;
import com.zalveren.tambola.android.utils.MyHorizontalScrollView;
import com.zalveren.tambola.android.utils.RollingDigitsTextHandler;
import com.zalveren.tambola.android.utils.TextUtils;
import com.zalveren.tambola.server.GameServer;
import com.zalveren.tambola.utils.ErrorHandler;
import com.zalveren.tambola.utils.StringsHelper;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from dialogEnabled, which onClick sets before launching a screen and which is cleared
 * again on resume or when a tournament dialog closes, the shared state here lives in static fields
 * and in MWDeviceGlobals.config.
 */
public class HomeActivity extends AbstractMasterActivity implements View.OnClickListener 
 {
	/**
	 * Intent extra keys read by PurchaseActivity. BEST_DEAL is true only when the purchase screen
	 * is opened from the best-deal dialog, and BEST_DEAL_SKU then carries the SKU that the dialog
	 * chose.
	 */
	public static final String BEST_DEAL = "BEST_DEAL";
	public static final String BEST_DEAL_SKU = "BEST_DEAL_SKU";
	/**
	 * onResume passes this amount to yourDailyBonus, which credits it through bonusCoins at most
	 * once per GMT calendar date.
	 */
	public static final int BONUS_ON_INVITE = 500;
	public static int RESETVAL_SCORE = 500;//when balance is low, new balance
	public static int MIN_RESETVAL_SCORE = 50;//min balance to be available at any given time for player to play
	/**
	 * Static, so it is shared across instances. showBestDealDialog dismisses any previous dialog
	 * before building a new one, and both button handlers set it back to null once the dialog is
	 * closed.
	 */
	protected static Dialog bestDealDialog = null;
	private ImageDownloader imageDownloader;
	/**
	 * Message code for scrollArrowsHandler. onResume sends it 500 ms after resuming so the scroll
	 * view has been measured before the arrows are updated.
	 */
	public static int DRAW_ARROWS = 100;
    private SharedPreferences preferences;
    
    private ImageView playerImage;
    private Bitmap playerBitmap;
    private ViewGroup homeContainer;
    public LoadStateListDrawbles loadStateDrawables=null;
    private String playerImageUrl;
    /**
     * Holds the update-data request in flight. fetchNewUpdateData stops and replaces any previous
     * request, and each callback sets this back to null when it finishes.
     */
    private MWHttpConnection download_connection=null;
    /**
     * Counts consecutive failed update fetches. A success resets it to 0, and the third failure in
     * a row stops the retries and also resets it to 0.
     */
    private int updateFetchFailures=0;
    private boolean recycleBitmapOnExit=true;
    private int avatarID;
    /**
     * Set from cfg.multi in the remote config when that key is present, and left at 1 otherwise.
     */
    int multi=1;
    CurrentDownload cd = null;
    /**
     * Delay in ms before the invite bubble pops back in. The two codes below tell
     * inviteButtonHandler which action to take, so they must stay distinct.
     */
    public final int INVITE_BUTTON_SHOW_DELAY = 1500;
    public final int SHOW_INVITE_BUTTON = 1024;
    public final int HIDE_INVITE_BUTTON = 1025;

    // shows the invite button, or hides it and shows it again after a delay
    private Handler inviteButtonHandler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
        	try{
	            if( msg.what == SHOW_INVITE_BUTTON )
	            {
	            	startInviteButtonAnim();
	            }
	            else if( msg.what == HIDE_INVITE_BUTTON )
	            {
	            	hideInviteButtonAnim( true );
	            	
	            	// A fresh Message is built because the Looper recycles msg once handleMessage
	            	// returns. Posting msg again would hand over an object that is already back in
	            	// the pool.
	            	Message newMsg = new Message();
	            	newMsg.what = SHOW_INVITE_BUTTON;
	            	inviteButtonHandler.sendMessageDelayed( newMsg, INVITE_BUTTON_SHOW_DELAY );
	            }
        	}catch( Throwable t ){
        		ErrorHandler.handleException( t );
        	}
        }; 
    };

    /**
     * The ad view currently attached to layout. onStart and onStop clear it so adHandler obtains a
     * new ad from adMgr. onPause removes it from the layout only when it is non-null.
     */
    public View nextAdView = null;
    /**
     * Checked by adHandler before and after each pass. onPause sets it to true to end the
     * 30-second ad refresh loop, and onResume sets it back to false before restarting the loop.
     */
    boolean stopped = false;
    
	@Override
    public boolean onTouchEvent(MotionEvent me) {
		if(progressDialog!=null&&progressDialog.isShowing()){
			return true;
		}
		return false;
	}
	@Override
	public Dialog onCreateDialog(int dialogid) {
		if(dialogid==500){
			try{
				AlertDialog dialog = new AlertDialog.Builder(this)
	    		.create();
	    		dialog.setTitle("Resetting Credits on Request");
	    		double coins=GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins();
	    		String coinstr=Utils.insertCommas(String.valueOf((long)coins));
	    		dialog.setMessage("Your cash is reset to "+DollarConstants.dollarSignCopy+coinstr+""
	    		+ " on request.");
	    		dialog.setButton("Ok",new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    		try{
	    		// removeDialog discards the managed instance, so the next showDialog(500) runs
	    		// onCreateDialog again and shows the current balance rather than a cached one.
	    		removeDialog(dialogid);
	    		}catch(Exception e){
	    		}
	    		}
	    		});
	    		dialog.setCancelable(true);
	    		return dialog;
			}catch(Throwable t){
		  }
	   }
		return null;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
   	    // The result is also passed to callbackManager, which is inherited from the superclass,
   	    // after super has handled it.
   	    callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onProfileChanged(){
		super.onProfileChanged();
		// A tournament dialog that is open gets the profile change as well, so it can refresh what
		// it shows.
		if(tournamentDialog!=null){
			tournamentDialog.onProfileChanged();
		}
	}
	/**
	 * Picks the product by walking inAppProductsList in order and stopping at the first entry
	 * whose SKU equals inapp.maxfollowthru or whose value exceeds the current coins. If neither
	 * condition ever matches, the last product is used. Example: with coins 1200, values 500, 1000
	 * and 5000, and no SKU match, the 5000 pack is chosen.
	 */
	public void showBestDealDialog()
    {
    	try{
    		if( bestDealDialog!=null )
    		{
    			dismissDialog( bestDealDialog );
    		}
    	}catch( Throwable t ){
    		
    	}
    	
    	MWSkuDetails prod = null;
    	
    	try
        {
        	// Without the store inventory there are no prices to show, so this only starts loading
        	// the in-app data and returns without opening a dialog.
        	if( GameApplication.getInstance().getInventory() == null )
        	{
        		prepareInAppData();
        		
        		return;
        	}

        	// Let's figure out what to show!
        	String maxfollowthru;
			try {
				// Any missing key along cfg_net.cfg.inapp throws here and the method returns, so
				// the dialog never opens before the remote config has been stored. An empty
				// product list leaves prod null, which also returns.
				maxfollowthru = MWDeviceGlobals.config.getJSONObject("cfg_net").getJSONObject("cfg").getJSONObject( "inapp" ).getString( "maxfollowthru" );
			
        	for( int i=0; i < inAppProductsList.size(); i++ )
        	{
        		prod = inAppProductsList.get( i );
        		
        		if( prod.getSku().equals( maxfollowthru ) )
        			break;
        		else if( prod.getValue() > GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins() )
        			break;
        	}
        	
        	if( prod==null )
        		return;
			} catch (Throwable e) {
				return;
			}
        	
        }catch( Throwable t ){
        	return;
        }
        
        final MWSkuDetails bestprod = prod;
        
    	// The dialog uses a translucent theme. Its window is then stretched to full width while
    	// its height wraps the content.
    	bestDealDialog = new Dialog( this, R.style.Theme_Dialog_Translucent );
		
		bestDealDialog.setContentView( R.layout.best_deal_dialog_layout );
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(bestDealDialog.getWindow().getAttributes());
		
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		bestDealDialog.getWindow().setAttributes( lp );
		
		TextView tv = (TextView)bestDealDialog.findViewById(R.id.title);
		tv.setText("HOT DEAL"+" - "+prod.title);
		tv = (TextView)bestDealDialog.findViewById(R.id.message);
		tv.setText(prod.short_desc+" for "+prod.getSkuDetails().getPrice()+" only!");
		
		Button btn_retry = (Button)bestDealDialog.findViewById(R.id.btn_retry);
		Button btn_cancel = (Button)bestDealDialog.findViewById(R.id.btn_cancel);
		
		btn_retry.setOnClickListener(new View.OnClickListener() {
	    	
    		@Override
    		public void onClick(View v) {
    			
    			// Closing is tried in the order dismiss, cancel, hide. Each fallback runs only if
    			// the previous call threw, and the last failure is ignored.
    			try
    			{
    				bestDealDialog.dismiss();
        		}catch( Throwable t ){
        			
        			try
        			{
        				bestDealDialog.cancel();
            		}catch( Throwable t1 ){
            			
            			try
            			{
            				bestDealDialog.hide();
                		}catch( Throwable t2 ){
                		}
            		}
        		}
    			
    			try {
    				// Cleared before the purchase screen starts, so the next showBestDealDialog
    				// does not try to dismiss a dialog that is already closed.
    				bestDealDialog = null;
					
        			// When purchases are not yet allowed, no screen is launched. The tap is
        			// tracked as "Fail" and a toast asks the user to retry.
        			if(GameApplication.getInstance().allowPurchases())
        			{
        				
        				((GameApplication)getApplication()).trackEvent("PurchaseActivity",
    	                        		"Show_Purchase_List", "GET DEAL", "Success");
        				
        				// Start In-App Purchase activity
        				Intent purchaseIntent = new Intent(HomeActivity.this, PurchaseActivity.class);
        				
        				purchaseIntent.putExtra( BEST_DEAL, true );
        				purchaseIntent.putExtra( BEST_DEAL_SKU, bestprod.getSku() );
        				purchaseIntent.putExtra("act", false);
        				startActivity(purchaseIntent);
        			}
        			else
        			{
        				((GameApplication)getApplication()).trackEvent("PurchaseActivity",
        	                    		"Show_Purchase_List", "GET DEAL", "Fail");
        				
        				Toast.makeText(HomeActivity.this, 
        						"In Progress! Getting Available Packs of Chips... Please try again in a moment.", 
        						Toast.LENGTH_LONG).show();
        			}
        		} catch (Throwable e) {
        			ErrorHandler.handleException(e);
        		}

    			
    		}// end onClick
    		
    	});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
	    	
    		@Override
    		public void onClick(View v) {
    			
    			try
    			{
    				bestDealDialog.dismiss();
        		}catch( Throwable t ){
        			
        			try
        			{
        				bestDealDialog.cancel();
            		}catch( Throwable t2 ){
            			
            			try
            			{
            				bestDealDialog.hide();
                		}catch( Throwable t3 ){
                		}
            		}
        		}

    			try {
    				// Closing the dialog is tracked under the same "Fail" label as a tap made
    				// before purchases are allowed.
    				bestDealDialog = null;
    				((GameApplication)getApplication()).trackEvent("PurchaseActivity",
                            		"Show_Purchase_List", "GET DEAL", "Fail");
    			}catch (Throwable e) {
    	    			ErrorHandler.handleException(e);
    	    	}
    		}// end onClick
    		
    	});
		
		ViewGroup dilogParent = (ViewGroup)bestDealDialog.findViewById(R.id.gameRequestDialogParent);
		
		TextUtils.applyGameScreenFont(this,dilogParent);		
		bestDealDialog.show();
		// Records when the dialog was shown. bestDialogRequired compares against this time and
		// requires a gap of more than 90 seconds before another popup.
		PurchaseActivity.setbestdealshowntime();
    }// end show best deal 
	
	/**
	 * Makes the invite bubble visible and grows it from zero to full size around its center over
	 * 200 ms.
	 */
	public void startInviteButtonAnim()
	{
		try
		{
			final BragButton invite = (BragButton)HomeActivity.this.findViewById( R.id.btnInviteBubble );
			invite.setVisibility( View.VISIBLE );
			
			ScaleAnimation anim = new ScaleAnimation( 0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
			anim.setDuration( 200 );
			invite.startAnimation( anim );
		}catch( Throwable t ) {
			ErrorHandler.handleException( t );
		}
	}
	
	/**
	 * With animate set, the bubble shrinks to zero about its center and becomes INVISIBLE only in
	 * onAnimationEnd, so it stays on screen while it shrinks. Without animate, onPause hides it at
	 * once.
	 */
	public void hideInviteButtonAnim( boolean animate )
	{
		try
		{
			final BragButton invite = (BragButton)HomeActivity.this.findViewById( R.id.btnInviteBubble );
			
			if( animate )
			{
				ScaleAnimation anim = new ScaleAnimation( 1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
				anim.setDuration( 200 );
				anim.setAnimationListener( new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
						try
						{
							invite.setVisibility( View.INVISIBLE );
						}catch( Throwable t ){
							ErrorHandler.handleException( t );
						}
						
					}
				});
				
				invite.startAnimation( anim );
			}
			else
			{			
				invite.setVisibility( View.INVISIBLE );
			}
		}catch( Throwable t ) {
			ErrorHandler.handleException( t );
		}
	}

	@Override
	public void updateCoinsUI() {
		try {
			double coins = GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins();
			setCoinsText(((long) coins));
		} catch (Exception e) {

		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permits a single best-deal popup for this activity instance. yourDailyBonus sets the
        // flag back to false on every path that reaches its end.
        MWActivity.ShowBestDeal=true;
        
        //try to get various timing and option information		
		cd = new CurrentDownload(this);
		
		// Called once here and again after the remote config arrives, because the inapp block of
		// that config can change which products apply.
		prepareInAppData();
			
		// The random query value makes every request URL distinct, so no HTTP cache can return
		// stale configuration. The reply is handled asynchronously in the callback below.
		MWHttpConnection mh=new MWHttpConnection("https://configservice.example/config?appid=YOUR_APP_ID&cv="+MWDeviceGlobals.CLIENT_VERSION+"&rand="+(Math.random()),new MWHttpCallback() {
					
					public void connectionSuccessful(MWHttpConnection mc,
							byte[] data,int length) {
						
					}
					public void connectionSuccessful(MWHttpConnection mc,
							String data) {
						try {
	        	
						try{
	        		
							JSONObject obj = null;
							try {
								// If the body is not valid JSON, obj stays null. The net_cfg reads
								// that follow then throw into the catch around them, so neither
								// the cash reset nor the ad settings are applied.
								obj = new JSONObject(data);
							} catch (JSONException e) {
								
							}
							if (obj != null)//parsed
								try {
									// Stored under "cfg_net", where showBestDealDialog,
									// bestDialogRequired and the ad settings below read it.
									MWDeviceGlobals.config.put("cfg_net", obj);
								} catch (JSONException e) {
								}
							
						
							try {
											    
								JSONObject net_cfg = null;
										    
								net_cfg = obj;
											    
								try {
									multi = net_cfg.getJSONObject("cfg").getInt("multi");
								} catch ( Throwable e ){
								}
						    
								JSONObject push_cfg = net_cfg.getJSONObject("cfg").getJSONObject("push");
							    JSONObject uuid_cfg = null;
							    try{
							    	// The cfg.push object is keyed by the user's RDS id, so only
							    	// an entry addressed to this player is considered.
							    	uuid_cfg = push_cfg.getJSONObject(gameData.getUser().getRdsId());
							    } catch (Exception e) {}
							    int curr_ver = 0;
								try {
							    	curr_ver=MWDeviceGlobals.config.getInt("pkr_cpv_pkr");
							    } catch (Exception e) {}
									    
								// A version gate makes each server reset apply only once. Example:
								// stored version 3 and server version 4 sets the cash and stores
								// 4, and a later fetch that still says 4 is skipped. If no version
								// is stored yet, 0 is used.
								if ( uuid_cfg != null && curr_ver < uuid_cfg.getInt("ver")) {
									MWDeviceGlobals.config.put("pkr_cpv_pkr", uuid_cfg.getInt("ver"));
									GameApplication.getInstance().getGameData().getGameBank().setAvailableCoins(uuid_cfg.getDouble("cash"));
									// Update chips in the bank
									try {
										double coins = GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins();
										setCoinsText(((long) coins));
									} catch (Exception e) {
									}
									// Shows dialog id 500 to tell the player that the balance was
									// replaced.
									showDialog(500);
								}
							} catch (Exception e2) {}
							try{
								// Ad timing is copied only when adMgr exists. The cfg_net copy is
								// read again here, so this block does not depend on how far the
								// version block above got before it threw. waittime starts from
								// a_time.
								JSONObject cfg=MWDeviceGlobals.config.getJSONObject("cfg_net").getJSONObject("cfg");
								if(HomeActivity.this.adMgr!=null){
	    	  	  				HomeActivity.this.adMgr.interstitial=(cfg.getString("interstitialo").equals("Y"));
	    	  	  				HomeActivity.this.adMgr.a_time=cfg.getInt("a_time");
	    	  	  				HomeActivity.this.adMgr.b_time=cfg.getInt("b_time");
	    	  	  				HomeActivity.this.adMgr.c_time=cfg.getInt("c_time");
	    	  	  				HomeActivity.this.adMgr.waittime=HomeActivity.this.adMgr.a_time;
	    				}	
							}catch(Throwable t){
    		
							}
	    	
							
							prepareInAppData();
						}catch(Throwable t){
							
						}
	    	
					} catch (Throwable e) {
						
					}
					}
					// A failed fetch is ignored, so whatever config was stored before stays in
					// use.
					public void connectionFailed(MWHttpConnection mc,int reason,
							String message) {
					}
				});
        	
        mh.fetch();

		try {
		
			ExceptionHandler.register(this);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
        // The layout must be set before any findViewById call below. Otherwise those lookups
        // return null.
        setContentView(R.layout.activity_home);
        try{
        	homeContainer = (ViewGroup) findViewById(R.id.homeContainer);
        	TextUtils.applyGameScreenFont(this,homeContainer);
        }catch(Exception e){}
        
        gameApplication = GameApplication.getInstance();
		userManager = AccountManager.getInstance();
		gameData = gameApplication.getGameData();

		try
		{
			// The Firebase token is always stored in the game data. It is sent to the server only
			// when it is non-null and has not been sent before.
			String token = FirebaseInstanceId.getInstance().getToken();
			try {
				GameApplication.getInstance().getGameData().setGoogleCloudMessagingId(token);
			} catch (Throwable e1) {
			}
			if( token != null && 
				!GameApplication.getInstance().getGameData().getRegidSent() ) {
				
				// send registration to the server
				MyFirebaseInstanceIDService.sendRegistrationToServer(token);
			}
		} catch (Throwable e2) {
		}
		
        imageDownloader = gameApplication.getImageDownloader();
        // Registers this activity as the download callback. Once an image arrives, dataChanged is
        // expected to swap in the player picture.
        imageDownloader.setImageDownloadCallback(this);
        
        playerImage = (ImageView) findViewById(R.id.imgPlayer);
        

        findViewById(R.id.leaderboardButton).setOnClickListener(this);
        findViewById(R.id.settingsButton).setOnClickListener(this);
        findViewById(R.id.statisticsButton).setOnClickListener(this);
        findViewById(R.id.multiplayer_playnow_75).setOnClickListener(this);
        findViewById(R.id.multiplayer_playnow_90).setOnClickListener(this);
        findViewById(R.id.play_with_friends).setOnClickListener(this);
        findViewById(R.id.helpButton).setOnClickListener(this);
        findViewById(R.id.shopButton).setOnClickListener(this);
        findViewById(R.id.shareButton).setOnClickListener(this);
        findViewById(R.id.bragButton).setOnClickListener(this);
        ((BragButton)findViewById( R.id.btnInviteBubble )).setOnClickListener(this);
        ((BragButton)findViewById( R.id.btnChipsBubble )).setOnClickListener(this);
        
        try
		{
            Bundle bundle = getIntent().getExtras();
        
        	// "NEW" is read once and then overwritten with false on the intent, so a recreated
        	// activity does not fetch the update offer again. Missing extras make bundle null, and
        	// the exception is swallowed without a fetch.
        	boolean newDownload = bundle.getBoolean("NEW");
        
        	getIntent().putExtra("NEW", false);
        
        	if(newDownload) {
        		fetchNewUpdateData("https://profile.example/gameserver_bj?action=get_new_update");
        	}
        }catch( Exception e ){}
        
       
        
        layout = (RelativeLayout)this.findViewById(R.id.gameActivityAdContainer);
        
        // Must exist before onResume runs, because onResume locks on its freeImagesLock.
        loadStateDrawables = new LoadStateListDrawbles(this);
		try{
		    // The Graph request runs only when the game reports a login and the SDK holds both an
		    // access token and a profile. It asks for id, name, email and picture.
		    if(GameApplication.getInstance().isLoggedIn() && AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null){
		    	GraphRequest request = GraphRequest.newMeRequest(
					    AccessToken.getCurrentAccessToken(),
					    new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject user, GraphResponse response) {
								if(user != null){
									try {
										FacebookUser facebookUser = FacebookManager.getInstance().parseResponse(response.getJSONObject());
										// The server account is updated only when the picture URL
										// from the Graph response differs from the stored image
										// URL. The parsed reply then replaces the stored user and
										// onAccountCreationDone runs.
										if(!GameApplication.getInstance().getGameData().getUser().getImageUrl().equals(facebookUser.getPicture())){
											String query = userManager.getUpdateFacebookQuery(gameData.getUdid(), "", facebookUser.getId(), facebookUser.getPicture(), gameData.getUser());
											MWHttpConnection conn = new MWHttpConnection(query, new BaseConnectionCallback() {
												@Override
												public void connectionSuccessful(MWHttpConnection mc, String paramString) {
													try {
														AccountUser user = AccountManager.parseAccountResponse(paramString);
														GameApplication.getInstance().getGameData().setUser(user);
														onAccountCreationDone();
													}catch (Throwable t){
													}
												}

												@Override
												public void connectionSuccessful(MWHttpConnection mc, byte[] buf, int len) {
												}

												@Override
												public void connectionFailed(MWHttpConnection mc, int reason, String message) {
												}
											});
											conn.fetch();
										}
									} catch (Exception fe) {
									}
								}
							}
						});
		
					Bundle parameters = new Bundle();
					parameters.putString("fields", "id,name,email,picture");
					request.setParameters(parameters);
					request.executeAsync();
					
		    	}
			} catch(Throwable e){}
	}
    @Override
	protected void onStart() {
		super.onStart();
		
		// Clearing the field forces adHandler to ask adMgr for a new ad view instead of re-adding
		// the old one.
		nextAdView = null;
		
		}
	RelativeLayout layout = null;
	@Override
	protected void onStop() {
		super.onStop();
		nextAdView = null;
		
	}
	/**
	 * Shows the balance with the dollar sign and comma grouping, reapplies the game font and
	 * forces a relayout so the new width is measured. If that fails, the fallback writes the
	 * grouped number without the dollar sign.
	 */
	public void setCoinsText(long coins){
		try{
			TextView tv=((TextView)findViewById(R.id.playerCoins_home_topbar));
			
			tv
 .setText(DollarConstants.dollarSign
					+ Utils.insertCommas(String.valueOf(coins)));
			TextUtils.applyGameScreenFont(this,tv);
			((RelativeLayout)findViewById(R.id.homeactivitylayout)).forceLayout();
			((RelativeLayout)findViewById(R.id.homeactivitylayout)).invalidate();
			tv.forceLayout();
			tv.invalidate();
		}catch(Throwable t){
			((TextView)findViewById(R.id.playerCoins_home_topbar)).setText(Utils.insertCommas(String.valueOf(coins)));
			ErrorHandler.handleException( t );
		}
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		try
    	{
    		// Show the invite button after a short delay so that it attracts attention
        	Message msg = new Message();
        	msg.what = SHOW_INVITE_BUTTON;
        	inviteButtonHandler.sendMessageDelayed( msg, INVITE_BUTTON_SHOW_DELAY );	
    	}catch( Throwable t ) {
    	}
		
		try
		{
			// Under the lock, any pending recycling is cancelled. The drawables are reloaded only
			// when neither a free timer nor a free task is pending, and then any pending timer is
			// cancelled.
			synchronized (loadStateDrawables.freeImagesLock) {
	    		loadStateDrawables.needRecycling=false;
		    	if(loadStateDrawables.freeImagesTimer == null && loadStateDrawables.freeImagesTask == null)
	    		{
	    			loadStateDrawables.fillHomeButtonsArray();
	    			loadStateDrawables.loadDrawables();	
	    		}
	    		loadStateDrawables.cancelFreeImagesTimer();
	    	}
		}catch(Throwable t){}
		
		// Assigns a random id in the range 0 to 499,999,999 for the connection opened after this
		// resume.
		MWActivity.lastConnectionId=((int)(Math.random()*500000000));
		try {
			accquireRemoteServer();
			disconnectToGameServer();
			} catch (Throwable t){}
		
    	
			// The static server reference is cleared on every resume. It is rebuilt only for a
			// user with a non-empty RDS id, and guests also skip the account sync, friends fetch
			// and timestamp query.
			GameServer.remoteServer=null;
			try {
	    	rdsid=GameApplication.getInstance().getGameData().getUser().getRdsId();
	    	
	    	if(rdsid!=null&&!rdsid.equals("")){
    	 AccountManager.getInstance().syncAccount(
                 GameApplication.getInstance().getGameData().getUser());
    	remoteServer = GameServer.getRemoteServer(rdsid,
                GameApplication.getInstance().getGameData().getUser()
                        .getRdsServerInfo(), GameServer.GAME_SERVER);
    	
        try {
        // Installed friends are fetched only when an access token exists, they have not yet been
        // added as buddies, and the token grants the user_friends permission.
        if(AccessToken.getCurrentAccessToken() != null &&
        		!gameData.areFacebookFriendsAddedAsBuddies() && AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")) {
			fetchInstalledFacebookFriends();
			}
        } catch (Throwable t1) {
        	ErrorHandler.handleException( t1 );
        }
        
        try
        {
        	sendUpdateTimeStampQuery();
        }catch(Throwable t)
        {
        	
        }
        
        
	    	}
			}catch(Exception e){}
    	
		// top up the cash when it goes below the minimum
		try
        {
				// Example: a balance of 30, which is below 50, is replaced by 500 and a toast
				// explains the top-up. A balance of 50 or more is left unchanged.
				if( GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins() < MIN_RESETVAL_SCORE )
				{
					GameApplication.getInstance().getGameData().getGameBank().setAvailableCoins(RESETVAL_SCORE);
					
					//let the user know that cash reset has happened
					Toast.makeText(HomeActivity.this, 
							"Your Cash Stack has gone below $"+MIN_RESETVAL_SCORE+". "+
							"You are given additional $"+RESETVAL_SCORE+" to enjoy "
									+ "yourself playing!", 
							Toast.LENGTH_LONG).show();	
				}
		}catch(Exception e){}
    	
    	try
        {
    		// if single player score was reset
    		// return it to the bank
    		try
    		{
	    		// If the single-player begin score plus the lose score exceeds the bank, the bank
	    		// is raised to their sum and both keys are zeroed. Example: begin 1000, lose 200,
	    		// bank 700 gives a bank of 1200. If either key is missing, getDouble throws and
	    		// the step is skipped.
	    		if( MWDeviceGlobals.config.getDouble("#s_ssbeginscore_s#") + 
	    			MWDeviceGlobals.config.getDouble("#s_sslosescore_s#") > 
	    	GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins() )
		    	{
		    		GameApplication.getInstance().getGameData().getGameBank().setAvailableCoins(
		    				MWDeviceGlobals.config.getDouble("#s_ssbeginscore_s#") + 
		    		    	MWDeviceGlobals.config.getDouble("#s_sslosescore_s#"));
		    		
		    		MWDeviceGlobals.config.put("#s_ssbeginscore_s#", 0.0d);
		    		MWDeviceGlobals.config.put("#s_sslosescore_s#", 0.0d);
		    	}
    		}catch(Throwable t1){}
    		
    		try
    		{
	    		// The synced profile score can only raise the bank, never lower it. The key is
	    		// zeroed afterwards in every case, so a value is applied at most once.
	    		if( MWDeviceGlobals.config.getDouble("#s_ssyncscoreprofile_s#") >
	    			GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins() )
		    	{
	    			GameApplication.getInstance().getGameData().getGameBank().setAvailableCoins(
		    				MWDeviceGlobals.config.getDouble("#s_ssyncscoreprofile_s#"));
		    	}
    		}catch(Throwable t1){}

    		MWDeviceGlobals.config.put("#s_ssyncscoreprofile_s#", 0.0d);
        }catch(Exception e){
        	ErrorHandler.handleException(e);
        }
    	try
        {
	    	// Re-enables the click guard only when no tournament dialog is present. If one is
	    	// still open, launches stay blocked until it is closed.
	    	if(tournamentDialogContainer==null&&tournamentDialog==null){
	    		dialogEnabled=false;
	    	}
	    	
    	}catch(Exception e){}
    	try
        {
			loadDefaultGameSettings2();
    	}catch(Exception e){}
    	
		try
        {
			loadDefaultGameSettings();
		}catch(Exception e){}
		// Runs on every resume, but yourDailyBonus credits the bonus at most once per GMT date.
		yourDailyBonus(BONUS_ON_INVITE);
		
		
		// On this path the returned bitmap is ignored. When the avatar id is negative,
		// buildPlayerImage goes through fetchPlayerFbImage, which sets the view itself.
		if(gameData.isUseFacebookImage()){
			buildPlayerImage();
		} else {
			playerBitmap=buildPlayerImage();
			if(playerBitmap!=null){
				playerImage.setImageBitmap(playerBitmap);
				playerImage.invalidate();
			}
		}
		
		try
        {
			String dpname=GameApplication.getInstance().getGameData().getUser().getDisplayName();
			
			// An empty result after defaulting and capitalizing falls back to "Guest".
			dpname=StringsHelper.capitalizeFirstCharacter(StringsHelper.displayNameOrDefault(dpname));
			
			if(dpname!=null&&dpname.length()>0){
				((TextView)findViewById(R.id.playerName_home_topbar)).setText(dpname);
			} else {
				((TextView)findViewById(R.id.playerName_home_topbar)).setText("Guest");
			}
			
			
		}catch(Exception e){}
		try
        {
			double coins = GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins();
    		setCoinsText(((long)coins));
    	}catch(Exception e){
    	}
		
    	homeContainer.invalidate();
    	stopped=false;
    	Message m1= new Message();
    	// An empty message starts the adHandler loop, which then schedules itself again every 30
    	// seconds until stopped is set.
    	adHandler.sendMessage(m1);
    	
    	try
    	{
    		((PAdwhirlLayout)adMgr.adwhirlLayout).startAds();
    	}catch(Exception e){
    	}
    	
    	((MyHorizontalScrollView) findViewById(R.id.scrollView)).setActivity(this);
    	Message msg = new Message();
    	msg.what = DRAW_ARROWS;
    	scrollArrowsHandler.sendMessageDelayed(msg, 500);
    }
   
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the picture cache, so the next start shows the pictures without downloading them.
		GameApplication.getInstance().clearImageDownloader();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		try
    	{
    		// Hidden without animation, and every queued invite message is removed, so the bubble
    		// starts hidden on the next resume.
    		hideInviteButtonAnim( false );
    		inviteButtonHandler.removeCallbacksAndMessages( null );
    		
    	}catch( Throwable t ){
    		
    	}
		
		try
		{
			// The view is detached before recycle, so it never draws a bitmap whose pixels have
			// been released.
			playerImage.setImageBitmap(null);
			if(playerBitmap!=null)
		    playerBitmap.recycle();
			playerBitmap=null;
				}catch(Throwable t){
			
		}
		
		
		
		stopped=true;
		try{
			if(nextAdView!=null){
		    	layout.removeView(nextAdView);
		    	((PAdwhirlLayout)adMgr.adwhirlLayout).stopAds();
			}
	    	}catch(Exception e){}
		try
		{
			// Marks the drawables for recycling and starts the delayed free. onResume cancels that
			// timer if the user comes back in time.
			loadStateDrawables.needRecycling=true;
	    	loadStateDrawables.freeImagesDelayed();
		}catch(Throwable t){}
	}
	/**
	 * A cached bitmap is shown directly and playerImage is added to its imViews map so later
	 * updates can reach this view. Otherwise the URL is queued, a fetch starts, and the fbtmp
	 * placeholder is shown until dataChanged runs.
	 */
	public void fetchPlayerFbImage(){
		playerImageUrl = gameData.getUser().getImageUrl();
    	
		MWBitmap mw_bitmap = imageDownloader.getBitmap(playerImageUrl);
		if (mw_bitmap != null && mw_bitmap.bitmap != null) {
			if(!mw_bitmap.imViews.containsKey(playerImage))
        		mw_bitmap.imViews.put(playerImage,playerImage);
			playerImage.setImageBitmap(mw_bitmap.bitmap);
        } else {
            if ( playerImageUrl != null && playerImageUrl.length() > 0 ) {
          		
        		imageDownloader.insertIntoIms(playerImageUrl);
          		
            	imageDownloader.startImageFetch(0);
                
            }
            playerImage.setImageResource(R.drawable.fbtmp);
        }
        
        playerImage.invalidate();
	}

	/**
	 * A negative avatar id means the remote picture. In that case this returns whatever
	 * playerBitmap already holds, which is null after onPause released it.
	 */
	public Bitmap buildPlayerImage() {
		recycleBitmapOnExit=true;
		avatarID=gameData.getPlayerAvatarId();
		if(avatarID<0){
			fetchPlayerFbImage();
		} else {
			playerBitmap=getAvatarBitmap(avatarID);
		}
    	return playerBitmap;
    }
	
	/**
	 * Avatar ids 0 to 8 map to avatar_1 through avatar_9, for example 4 to avatar_5. Any other id
	 * falls back to avatar_1. If decoding throws, null is returned.
	 */
	private Bitmap getAvatarBitmap(int avatarId) {
			
		int id;
		
		switch(avatarId) {
		
		case 0:	id = R.drawable.avatar_1;		break;
		case 1:	id = R.drawable.avatar_2;		break;
		case 2: id = R.drawable.avatar_3;		break;
		case 3:	id = R.drawable.avatar_4;		break;
		case 4: id = R.drawable.avatar_5;		break;
		case 5: id = R.drawable.avatar_6;		break;
		case 6: id = R.drawable.avatar_7;		break;
		case 7: id = R.drawable.avatar_8;		break;
		case 8: id = R.drawable.avatar_9;		break;
		
		default: id = R.drawable.avatar_1;		break;
		
		}
			
			Bitmap bitmap = null;
			
			try
			{
				bitmap = BitmapFactory.decodeResource(MWActivity.getCurrentKnownActivity().getResources(), id);
			}catch(Throwable t){}
			
			return bitmap;
	}
	
	/**
	 * Copies the saved preferences into Common's memory store. Numeric options are stored as
	 * strings and parsed, defaulting to 1, and flags default to true. A stored value that cannot
	 * be parsed throws NumberFormatException and stops the remaining copies, which the caller
	 * swallows.
	 */
	void loadDefaultGameSettings() {
        preferences = getSharedPreferences(Assets.PREFS_NAME, 0);
        Resources res = getResources();
       
        Common.saveToMemory(this, res.getString(R.string.keydeckSizes),Integer.parseInt(preferences.getString(res.getString(R.string.keydeckSizes), "1") ));        
        Common.saveToMemory(this, res.getString(R.string.keycountinfo), Integer.parseInt(preferences.getString(res.getString(R.string.keycountinfo),  "1") ));        
        Common.saveToMemory(this, res.getString(R.string.keycountsystem),  Integer.parseInt(preferences.getString(res.getString(R.string.keycountsystem),  "1") ));
        Common.saveToMemory(this, res.getString(R.string.keysfx), preferences.getBoolean(res.getString(R.string.keysfx), true));
        Common.saveToMemory(this, res.getString(R.string.keymusic), preferences.getBoolean(res.getString(R.string.keymusic), true));
        Common.saveToMemory(this, res.getString(R.string.keyinsurance), preferences.getBoolean(res.getString(R.string.keyinsurance), true));
        Common.saveToMemory(this, res.getString(R.string.keyshowhands), preferences.getBoolean(res.getString(R.string.keyshowhands), true));
        Common.saveToMemory(this, res.getString(R.string.keysurrender), preferences.getBoolean(res.getString(R.string.keysurrender), true));
        Common.saveToMemory(this, res.getString(R.string.keygamestyle),  Integer.parseInt(preferences.getString(res.getString(R.string.keygamestyle), "1") ));
        Common.saveToMemory(this, res.getString(R.string.keydealerhit),  Integer.parseInt(preferences.getString(res.getString(R.string.keydealerhit), "1") ));
        Common.saveToMemory(this, res.getString(R.string.keycounting), preferences.getBoolean(res.getString(R.string.keycounting), true));
        Common.saveToMemory(this, res.getString(R.string.keysummary), preferences.getBoolean(res.getString(R.string.keysummary), true));
	}
	
	/**
	 * When the remote server is not connected, only a toast is shown. Otherwise only the 90-ball
	 * play button is enabled and given this activity as its click listener again.
	 */
	public void setMultiplayerButtonStatus(){
      	if(!(remoteServer.isConnected())){
	    	Toast multiplayerButtonDisabledToast = Toast.makeText(this, 
	    			"Multiplayer mode is disabled because of no Internet connection", 
	    			Toast.LENGTH_LONG);
	    	multiplayerButtonDisabledToast.show();
	    }
	    else {
	      	findViewById(R.id.multiplayer_playnow_90).setEnabled(true);
	      	
	      	findViewById(R.id.multiplayer_playnow_90).setOnClickListener(this);
	    }
	}
	
	/**
	 * LAST_ACTIVITY carries the view id or constant that asked for login, so LoginActivity can
	 * tell where the request came from.
	 */
	private void launchLogin(int val) {
		Intent loginIntent = new Intent(this, LoginActivity.class);
		loginIntent.putExtra("LAST_ACTIVITY", val);
		startActivity(loginIntent);
	}
	
    @Override
    public void onClick(View v) {

    	try {
			// The click sound plays only while no launch is pending. Most cases below set
			// dialogEnabled before starting a screen, so a second quick tap is ignored until
			// onResume or the back key clears the flag.
			if (!dialogEnabled) {
				if (GameApplication.getInstance().getSettingsData().isSoundEffectsOn()) 
				{
					try
					{
						playSound(R.raw.button_pressed);
					}catch(IllegalStateException e1){
						ErrorHandler.handleException(e1);
						
					} catch (Exception e) {
						
					}
				}
			}

        switch (v.getId()) {
        
       
        case R.id.bragButton:
        	
        	// Opens this app's page in the store app. Unlike most other buttons, this case is not
        	// guarded by dialogEnabled.
        	Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.zalveren.tambola.android"));
			startActivity(goToMarket);
        	
        	break;
        	
        case R.id.shareButton:
        	if (!dialogEnabled) {
				dialogEnabled = true;
				
				Intent i1 = new Intent(this, NewShareActivity.class);
				// The share button passes INVITE and the invite bubble passes SHARE as
				// "##intent_from##". NewShareActivity branches on this value.
				i1.putExtra("##intent_from##", AppUtilsCallBack.INVITE);
				i1.putExtra("act", false);
				startActivity(i1);
			}
        	
        	break;
        	
        case R.id.helpButton:	
        	
	        if (!dialogEnabled) 
	        {
				dialogEnabled = true;
				Intent helpIntent = new Intent(this, HelpActivity.class);
				startActivity(helpIntent);
			}
	        break;        
	        
        // The coin text, the coin icon and the chips bubble all share the unguarded path to the
        // purchase screen. BEST_DEAL is false here, so no SKU is preselected.
        case R.id.playerCoins_home_topbar:
        case R.id.imgCoin:
        case R.id.btnChipsBubble:
        	
        	if(GameApplication.getInstance().allowPurchases())
    		{
    			((GameApplication)getApplication()).trackEvent("PurchaseActivity",
                        		"Show_Purchase_List", "+CHIPS", "Success");
    			// Start In-App Purchase activity
        		Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
        		purchaseIntent.putExtra( BEST_DEAL, false );
        		purchaseIntent.putExtra("act", false);
        		startActivity(purchaseIntent);
    			
    		}
    		else
    		{
    			((GameApplication)getApplication()).trackEvent("PurchaseActivity",
                    		"Show_Purchase_List", "+CHIPS", "Fail");
    			
    			Toast.makeText(this, 
						"In Progress! Getting Available Packs of Chips... Please try again in a moment.", 
						Toast.LENGTH_LONG).show();
    		}
	        break;
	        
        case R.id.multiplayer_playnow_75: //play now
        	if (!dialogEnabled) 
        	{
				dialogEnabled = true;
				
				// Both play buttons open the tournament dialog in this activity and differ only in
				// ticket type, 75 or 90. dialogEnabled stays set until that dialog is removed.
				showTournamentDialog( TicketType.Bingo_75_RANDOM, false);
			}
        	
        	break;
        	
        case R.id.multiplayer_playnow_90: //play now
        	if (!dialogEnabled) 
        	{
				dialogEnabled = true;
				
				showTournamentDialog( TicketType.Bingo_90_RANDOM, false);
			}
        	
        	break;
        
        case R.id.play_with_friends: //play with friends
        	
        	if (!dialogEnabled) 
        	{
				dialogEnabled = true;
        		
				// Playing with friends needs a server account. Without an RDS id, login is
				// launched and passed this button's id.
				if(rdsid!=null&&!rdsid.equals("")){
					
					Intent friendsIntent = new Intent(this, FriendsActivity.class);
					startActivity(friendsIntent);
					
				} else {
					launchLogin(R.id.play_with_friends);
				}
			}
    		break;        
    	
        case R.id.leaderboardButton:
        		
	        if (!dialogEnabled) 
	        {
				dialogEnabled = true;
				Intent leaderboardIntent = new Intent(this, LeaderboardActivity.class);
				startActivity(leaderboardIntent);
			}
	        break;        
	        
        case R.id.shopButton:
	        if (!dialogEnabled) 
	        {
				dialogEnabled = true;
				Intent shopIntent = new Intent(this, ShopActivity.class);
				startActivity(shopIntent);
			}
        	break;
        	
        case R.id.settingsButton:
	    	if (!dialogEnabled) 
	    	{
				dialogEnabled = true;
				Intent settingsIntent = new Intent(this, SettingsActivity.class);
				startActivity(settingsIntent);
			}
	    	break;        

        case R.id.statisticsButton:
	    	if (!dialogEnabled) 
	    	{
		    	dialogEnabled = true;
		    	Intent statsIntent = new Intent(this, StatisticsActivity.class);
		    	startActivity(statsIntent);
			}
	    	break;        

        case R.id.imgPlayer:
	    	if (!dialogEnabled) 
	    	{
		    	dialogEnabled = true;
		    	startActivity(new Intent(this, ChooseAvatarActivity.class));
			}
	    	break;

        case R.id.playerName_home_topbar:
	    	if (!dialogEnabled) 
	    	{
		    	dialogEnabled = true;
		    	// A logged-in user opens the account screen. Otherwise login opens with
		    	// PROFILE_BUTTON as the origin.
		    	if (GameApplication.getInstance().isLoggedIn()) {
		    		startActivity(new Intent(this, AccountActivity.class));
		    	} else {
		    		launchLogin(Constants.PROFILE_BUTTON);
		    	}
			}
	    	break;
    	 
        case R.id.btnInviteBubble:
        	if (!dialogEnabled) 
	    	{
		    	dialogEnabled = true;
		    	
		    	Intent i1 = new Intent(this, NewShareActivity.class);
				i1.putExtra("##intent_from##", AppUtilsCallBack.SHARE);
				i1.putExtra("act", false);
				startActivity(i1);
			}
        	break;
        	
        default:
            break;
        }
		} catch (Exception e1) {
		}
    }
    /**
     * Each pass shows an ad in the bottom-right corner, sized at 320 by 50 dp and converted to
     * pixels with rounding. Example: at density 1.5 the box is 480 by 75 px. The first pass
     * obtains the view from adMgr, and later passes re-add the same view.
     */
    private Handler adHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(stopped)
				return;
			try{
				
			if(nextAdView==null){
				
				nextAdView=adMgr.getAd(HomeActivity.this);
				
				float scale = HomeActivity.this.getResources().getDisplayMetrics().density;

	        	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams((int) (320 * scale + 0.5f), (int) (50 * scale + 0.5f));
	        	lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        	
	        	try{
	    	    	// Android refuses to add a view that still has a parent, so the ad layout is
	    	    	// detached from any previous parent first.
	    	    	ViewGroup vp =(ViewGroup)adMgr.adwhirlLayout.getParent();
	    	    	if(vp!=null)
	    	    		vp.removeView(adMgr.adwhirlLayout);
	    	    	}catch(Exception e){}
	    	       	layout.addView(nextAdView,lp);
	    	    	
	    	    	layout.invalidate();
	    	
	    	
			} else {
		    	float scale = HomeActivity.this.getResources().getDisplayMetrics().density;

	        	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams((int) (320 * scale + 0.5f), (int) (50 * scale + 0.5f));
	        	lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        		try{
		    	    	ViewGroup vp =(ViewGroup)nextAdView.getParent();
		    	    	if(vp!=null)
		    	    		vp.removeView(nextAdView);
		    	    	}catch(Exception e){}
		    	       	// The current view is detached from wherever it sits before being added
		    	       	// again with the fresh layout params.
		    	       	layout.addView(nextAdView,lp);
	    	    	
	    	    	layout.invalidate();
			}
			}catch(Exception e){}
			if(stopped)
				return;
        	// A new Message is needed because msg is recycled after dispatch. The 30000 ms delay
        	// sets the refresh period, and the stopped checks end the loop.
        	msg=new Message();
        	adHandler.sendMessageDelayed(msg, 30000);
		}
    	
    };
    public Handler scrollArrowsHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
        	
        	if( msg.what == DRAW_ARROWS )
        	{
        		ImageView leftArrow = (ImageView) findViewById(R.id.leftArrow);
            	ImageView rightArrow = (ImageView) findViewById(R.id.rightArrow);
            	
            	MyHorizontalScrollView scrollView = (MyHorizontalScrollView)findViewById(R.id.scrollView);
        		
        		// The right-hand limit is the content width minus the viewport width. Example:
        		// content 1200 px in an 800 px view gives 400. Each arrow is hidden only when the
        		// scroll position exactly equals its end.
        		int maxScrollX = scrollView.getChildAt(0).getMeasuredWidth() - scrollView.getMeasuredWidth();
        		
            	if( scrollView.getScrollX() == 0 )
            	{
            		leftArrow.setVisibility(View.INVISIBLE);
            	}
            	else
            	{
            		leftArrow.setVisibility(View.VISIBLE);	
            	}
            	
            	if( scrollView.getScrollX() == maxScrollX )
            	{
            		rightArrow.setVisibility(View.INVISIBLE);
            	}
            	else
            	{
            		rightArrow.setVisibility(View.VISIBLE);
            	}
        	}
        } 
    };
    @Override
    public boolean rawResponse(String responseMessage) {
            // Every raw response is reported as handled, and its content is ignored.
            return true;
    }
    
    
    @Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
    {
    	boolean rtrn_value; 
    	if( keyCode == KeyEvent.KEYCODE_BACK )
    	{
    		try {
    			if (tournamentDialogContainer != null
    					&& tournamentDialogContainer.getChildCount() > 0 &&
    					tournamentDialog != null) {
    				if( tournamentDialog != null )
    				{
	    				tournamentDialog.removeDialog( true );
	    				dialogEnabled = false;
    				}
    				return true;
    			}
    		} catch (Exception e) {
			}
    		
    		try
    		{
	    		// The overlay counts as open exactly while dailyGiftDialogParent is VISIBLE, which
	    		// is the state yourDailyBonus sets and emptyDailyBonusDialog clears.
	    		RelativeLayout parent = (RelativeLayout) findViewById(R.id.dailyGiftDialogParent);
	        	
	        	if( parent.getVisibility() == View.VISIBLE )
	        	{
	        		emptyDailyBonusDialog();
	       
	        		return true;
	        	}
    		}catch(Exception e){
    	    	
    	    }
    		
    	}
    	if( keyCode == KeyEvent.KEYCODE_BACK )
    	{
    		AlertDialog.Builder alertDialogBuilder;
    		
    		if(Build.VERSION.SDK_INT >= 14) 
    		{
	            alertDialogBuilder = new AlertDialog.Builder(this, 0);
	        } 
	        else 
	        {
	        	alertDialogBuilder = new AlertDialog.Builder(this);
	        }
    		
        	alertDialogBuilder.setTitle("Leaving Application");
 
        	// set dialog message
        	alertDialogBuilder
        		.setMessage("Would you like to leave now?")
        		.setPositiveButton("Rate Game",new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog,int id) {
        				
        				try
        				{
                    		Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                    		.setData(Uri.parse("market://details?id=com.zalveren.tambola.android"));
                    		startActivity(goToMarket);
                    	}catch(Exception e){
                    		
                    	}
        				
        			}
        		  })
        		.setNeutralButton("Yes",new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog,int id) {
        				// Only "Yes" finishes the activity. "Rate Game" opens the store page and
        				// leaves the home screen running beneath it.
        				HomeActivity.this.finish();
        			}
        		  })		
        		.setNegativeButton("No",new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog,int id) {
        				
        				dialog.cancel();
        			}
        		});
        	
        	// create alert dialog
        	AlertDialog quitAlert = alertDialogBuilder.create();
 
        	// show it
        	quitAlert.show();
        	
            rtrn_value = true;
    	}
    	else
    		rtrn_value = super.onKeyDown( keyCode, event );
    	
    	return rtrn_value;
    }
    
    
    void loadSinglePlayerSettings() {
        // Performs the same copy as loadDefaultGameSettings, but reads through a local preferences
        // object rather than the field.
        SharedPreferences preferences = getSharedPreferences(Assets.PREFS_NAME, 0);
        Resources res = getResources();

        Common.saveToMemory(this, res.getString(R.string.keydeckSizes),Integer.parseInt(preferences.getString(res.getString(R.string.keydeckSizes), "1") ));        
        Common.saveToMemory(this, res.getString(R.string.keycountinfo), Integer.parseInt(preferences.getString(res.getString(R.string.keycountinfo),  "1") ));        
        Common.saveToMemory(this, res.getString(R.string.keycountsystem),  Integer.parseInt(preferences.getString(res.getString(R.string.keycountsystem),  "1") ));
        Common.saveToMemory(this, res.getString(R.string.keysfx), preferences.getBoolean(res.getString(R.string.keysfx), true));
        Common.saveToMemory(this, res.getString(R.string.keymusic), preferences.getBoolean(res.getString(R.string.keymusic), true));
        Common.saveToMemory(this, res.getString(R.string.keyinsurance), preferences.getBoolean(res.getString(R.string.keyinsurance), true));
        Common.saveToMemory(this, res.getString(R.string.keyshowhands), preferences.getBoolean(res.getString(R.string.keyshowhands), true));
        Common.saveToMemory(this, res.getString(R.string.keysurrender), preferences.getBoolean(res.getString(R.string.keysurrender), true));
        Common.saveToMemory(this, res.getString(R.string.keygamestyle),  Integer.parseInt(preferences.getString(res.getString(R.string.keygamestyle), "1") ));
        Common.saveToMemory(this, res.getString(R.string.keydealerhit),  Integer.parseInt(preferences.getString(res.getString(R.string.keydealerhit), "1") ));
        Common.saveToMemory(this, res.getString(R.string.keycounting), preferences.getBoolean(res.getString(R.string.keycounting), true));
        Common.saveToMemory(this, res.getString(R.string.keysummary), preferences.getBoolean(res.getString(R.string.keysummary), true));
}   
   

    void fetchNewUpdateData(String url) {
    	try {
	 	  	// Any earlier request is stopped before the new one starts, so at most one update
	 	  	// fetch is ever tracked.
	 	  	if (download_connection != null) {
	 	  			download_connection.stopAndCleanup();
	 	  			download_connection = null;
	 	  		}
	 	  	
	 	  		download_connection = new MWHttpConnection(
	 	  				url,
	 	  				new BaseConnectionCallback() {
	 			
	 	  			@Override
					public void connectionSuccessful(MWHttpConnection mc,String data) {
	 	  					try 
	                	{
	 	  						
	                		// A success resets the failure streak and hands the body to
	                		// downloadImage, which parses it and fetches the offer image.
	                		updateFetchFailures=0;
	                		downloadImage(data);

	 	  					} catch (Exception e) {}
	 	  				download_connection = null;
	 	  					}

	 	  					@Override
	 	  					public void connectionFailed(MWHttpConnection mc,
	 	  													int reason, String message) 
	 	  				{
                		try {
	 	  					// A failure retries immediately with the same URL. Example: two
	 	  					// failures trigger two retries, and the third consecutive failure
	 	  					// stops and resets the count, for three attempts in total.
	 	  					updateFetchFailures++;
	 	  					if(updateFetchFailures >= 3){
	 	  						updateFetchFailures=0;
	 	  					}else {
	 	  						fetchNewUpdateData(url);
				   }	
                		} catch (Exception e) {}

	 	  					download_connection = null;	
	 	  					}

					@Override
					public void connectionSuccessful(MWHttpConnection conn,
							byte[] buf, int len) {
						download_connection = null;
					}
	 	  				});

	 	  		download_connection.fetch();
    	} catch(Exception e){
    		
    	}
    	}
    
    public void downloadImage(String serverdata)
    {
    	
    	try
    	{
    		// The reply must contain imurl, text and package. Any missing key throws
    		// JSONException, which is reported, and no popup is shown.
    		JSONObject jObj = new JSONObject(serverdata);
    		
    		final String newUpdateImageUrl = jObj.getString("imurl");
    		final String newUpdateDetails = jObj.getString("text");
    		final String newUpdatePack = jObj.getString("package");
    		

    		MWHttpConnection imc = new MWHttpConnection(
    				newUpdateImageUrl,
    				new BaseConnectionCallback() {
    			
    				@Override
    				public void connectionSuccessful(MWHttpConnection mc,byte[] serverData,
    							int len) 
    		        {
		    				try
		    				{
		    					// The popup opens only when the image bytes decode to a bitmap.
		    					// Undecodable data is dropped silently.
		    					Bitmap temp = BitmapFactory.decodeByteArray(serverData, 0, len);
				    			if( temp != null )
				    			downloadAndGetBonus(newUpdateImageUrl, newUpdateDetails, newUpdatePack, temp);
				    		} catch(Exception e1) {
				    		}
    		
    				}
    				@Override
    				public void connectionSuccessful(MWHttpConnection mc,String data) {
    					
    				}
    				@Override
    				public void connectionFailed(MWHttpConnection mc, int reason, String message) {
    					
    				}
    			});

    		// Binary mode delivers the body through the byte-array callback, which is the only
    		// callback here that does anything.
    		imc.binary = true;
    		imc.fetch();
    	} catch(JSONException je) {
    		ErrorHandler.handleException( je );
    	}	
    }
	/**
	 * Decides what appears on resume. A new GMT date credits the bonus and opens the gift panel,
	 * which includes a download offer when one is available. With no new date, the best-deal
	 * dialog appears if it is due, and the panel opens only for a download offer whose time gap
	 * has passed.
	 */
	public void yourDailyBonus(int coinsToBeAdded) {
    	
		try
        {
			int bonus=coinsToBeAdded;
			
			String currentFormattedDate="";
			String lastFormattedDate=null;
			boolean showDownloadPopup=false;
			boolean showDailyBonusPopup=false;
			
			// The default of -1 makes the elapsed-time checks below pass when no popup time has
			// been stored yet.
			long lastDownloadPopup=-1l;
			
			// The date is formatted as dd-MM-yyyy in GMT, so the bonus day changes at GMT midnight
			// whatever the device's time zone.
			Calendar c = Calendar.getInstance(); 	SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			currentFormattedDate = df.format(c.getTime());
			
			try
			{
				lastFormattedDate=gameData.getBonusLastDate();
			}catch(Exception e){					
				ErrorHandler.handleException( e );
			}
			
			// A missing stored date counts as a new day. The date is saved before anything is
			// shown, so a failure while showing the panel does not grant a second bonus that day.
			if(lastFormattedDate==null){
				showDailyBonusPopup=true;
			}
			else if(!lastFormattedDate.equals(currentFormattedDate)){
				showDailyBonusPopup=true;
			}
			
			
			if(showDailyBonusPopup)
			{
				try
				{
					gameData.setBonusLastDate(currentFormattedDate);					
				}catch(Exception e){					
					ErrorHandler.handleException( e );
				}
			}
			
            try {
            	lastDownloadPopup=MWDeviceGlobals.config.getLong("LASTDOWNLOADPOPUP");
            } catch (Throwable e) {
            }
			long clicked=-1l;
            try{
            	clicked=MWDeviceGlobals.config.getLong("#download_house_clicked_ad##");
            } catch (Exception e) {
            }
            
            boolean showingAd=false;
            final int ad=cd.getAd();
            // An offer counts as showable only when the index is at least 0 and below
            // cd.ids.length. Any other value means there is no offer.
            if(ad>=0&&ad<cd.ids.length)
            	showingAd=true;
            
            // The required gap is 3600000 ms (one hour) once an offer has been clicked, and 360000
            // ms (six minutes) otherwise. Example: no click and a last popup seven minutes ago
            // gives 420000 ms, which is over 360000, so the offer can show.
            if(((System.currentTimeMillis()-lastDownloadPopup)>3600000&&clicked>=0)||(System.currentTimeMillis()-lastDownloadPopup)>360000&&clicked<0){
            	
			if(showingAd)
				showDownloadPopup=true;
			}
            
			// With no new day, the method leaves early if the best deal is due or no download
			// offer is due. On that path it may show the best-deal dialog and a gift toast, then
			// clears ShowBestDeal.
			if(!showDailyBonusPopup&&
					((MWActivity.ShowBestDeal&&bestDialogRequired())||!showDownloadPopup)){
            	if(MWActivity.ShowBestDeal&&bestDialogRequired())
            		showBestDealDialog();
            	try{
                
            		double coins=GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins();
                    
                    String str=cd.isGiftAvailable(coins);
                    if(str!=null){
                    	
                    	Toast.makeText(this, str, Toast.LENGTH_LONG).show();
                		
                	}
            	}catch(Throwable t){}
				MWActivity.ShowBestDeal=false;
				return;
			}
			if(showDailyBonusPopup)
			bonusCoins(bonus);
            
            try{
                double coins=GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins();
                String str=cd.isGiftAvailable(coins);
                if(str!=null){
                	
                	Toast.makeText(this, str, Toast.LENGTH_LONG).show();
            		
            	}
            }catch(Throwable t){}
            
            findViewById(R.id.dailyGiftDialogParentParent).setVisibility(View.VISIBLE);
			findViewById(R.id.dailyGiftDialogParentParent).setClickable(true);
			Display display = getWindowManager().getDefaultDisplay();
			
			MWDeviceGlobals.setWidth(display.getWidth());
			
			MWDeviceGlobals.setHeight(display.getHeight());
			
			findViewById(R.id.dailyGiftDialogParentParent).getLayoutParams().width = MWDeviceGlobals.getWidth();
			findViewById(R.id.dailyGiftDialogParentParent).getLayoutParams().height = MWDeviceGlobals.getHeight() - MoreConstants.convertDipToPixels(this, 50.0f);//minus the ad height
    	
			
	    	
			RelativeLayout parent = (RelativeLayout) findViewById(R.id.dailyGiftDialogParent);
	    	parent.removeAllViews();
			parent.setVisibility(View.VISIBLE);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    	
			View view;
			if(!showingAd)
				view = inflater.inflate(R.layout.daily_gift_dialog, parent, false);
			else
				view = inflater.inflate(R.layout.download_and_get_bonus_dialog, parent, false);
			
			
			view.setClickable(true);
			parent.addView(view);
	    	
			// The panel takes three quarters of the width and six sevenths of the height, with
			// integer division applied after the multiply. Example: 1080 by 1920 gives 810 by
			// 1645.
			parent.getLayoutParams().width = 3 * MWDeviceGlobals.getWidth() / 4;
			parent.getLayoutParams().height = 6 * MWDeviceGlobals.getHeight() / 7;
			
			
			// The panel enters with a slight zoom from 90 percent and a fade from transparent,
			// both over 250 ms. AnimationSet(false) lets each animation keep its own interpolator.
			ScaleAnimation scale = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
	        scale.setDuration(250);
	        
	        AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
			animation1.setDuration(250);
			
			AnimationSet animset = new AnimationSet(false);  
	        animset.addAnimation(scale);
	        animset.addAnimation(animation1);
	        		        
	        if(showDailyBonusPopup){
	        	
	        	
		    	TextView dailyBonusText = (TextView) view.findViewById(R.id.dailyBonusText);
		    	dailyBonusText.setText(MessageFormat.format("Congratulations! \n You received your DAILY BONUS.", 
		    			bonus));
		    	
		    	TextUtils.applyGameScreenFont(this, dailyBonusText);
		    	final TextView dailyBonusTextValue = (TextView) view.findViewById(R.id.dailyBonusTextValue);
	        	
		    	TextUtils.applyGameScreenFont(this, dailyBonusTextValue);
		    	
		    	animset.setAnimationListener(new Animation.AnimationListener() {
        	
					@Override
					public void onAnimationStart(Animation arg0) {
	            	
					}
	
					@Override
					public void onAnimationRepeat(Animation arg0) {
	            	
					}
	
					@Override
					public void onAnimationEnd(Animation arg0) {
	            	
						// The count-up of the bonus digits starts only after the entry animation
						// ends, so it is not hidden behind the fade.
						new RollingDigitsTextHandler(dailyBonusTextValue, 
		    				bonus);	
					}
				});
		    	
	        } else {
	        	TextView dailyBonusText = (TextView) view.findViewById(R.id.dailyBonusText);
	        	dailyBonusText.setVisibility(View.GONE);
		    	
	        	TextView dailyBonusTextValue = (TextView) view.findViewById(R.id.dailyBonusTextValue);
	        	dailyBonusTextValue.setVisibility(View.GONE);
	        }
	        
			// With the ad shown, Close closes and Install (OK) opens the store, as in downloadAndGetBonus.
			Button dialogButton = (Button) view.findViewById(showingAd ? R.id.dialogButtonCancel : R.id.dialogButtonOK);
			dialogButton.setTag("styleme_bonus");
			TextUtils.applyGameScreenFont(this, dialogButton);

			dialogButton.setOnClickListener(new View.OnClickListener() {

	        	@Override
	        	public void onClick(View v) {
	        	
	        		try
	        		{
	        			emptyDailyBonusDialog();	
	        		} catch(Exception e)
	        		{
	        			
	        		}
	        						
	        	}
					
			});
			
			if(showingAd){
				try{
	        	ImageView newGameImage = (ImageView) view.findViewById(R.id.newGameImage);
	        	
				// The popup time is stored when the offer panel is built. That restarts the
				// six-minute or one-hour gap measured above.
				MWDeviceGlobals.config.put("LASTDOWNLOADPOPUP",
						System.currentTimeMillis());
	        	
	        	newGameImage.setImageResource(cd.drawbs[ad]);
	        	
	        	TextView downloadAndGetBonusText = (TextView) view.findViewById(R.id.downloadAndGetBonusText);
	        	
	        	double coins=0;
	        	try {
	        	coins=GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins();
	        	}catch(Throwable t1){}
	        	
	        	final long val=cd.getGiftAmount(coins);
	        	
	        	
	        	downloadAndGetBonusText.setText("Install & Play "+
	        	cd.names[ad]+" from OUR studio and receive Chip Worth $"+
	        			Utils.insertCommas(String.valueOf(val)));
	            	
	        	TextUtils.applyGameScreenFont(this,downloadAndGetBonusText);
	           	
	        	
	        	
	        	Button dialogButtonInstall = (Button) view.findViewById(R.id.dialogButtonOK);
	        	dialogButtonInstall.setTag("styleme_bonus");
	        	
	        	TextUtils.applyGameScreenFont(this,dialogButtonInstall);
	        	
	        	dialogButtonInstall.setOnClickListener(new View.OnClickListener() {

		        	@Override
		        	public void onClick(View v) 
		        	{
		        		try
			    		{
		        			// Recording the clicked index makes the stored value non-negative,
		        			// which switches future offers to the one-hour gap.
		        			MWDeviceGlobals.config.put("#download_house_clicked_ad##", ad);
			    		} catch(Exception e)
			    		{
			    			
			    		}
		        		
		        		try {
		        			Uri uriUrl = Uri.parse("market://details?id=" + cd.ids[ad]);
		        			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		        			startActivity(launchBrowser);
		        			
		        			emptyDailyBonusDialog();
		        				
		        		} catch(Exception e) {
		        			
		        		}
		        						
		        	}
						
				});
				}catch(Throwable t){}
			}
			
			parent.clearAnimation();
			parent.startAnimation( animset );
        }catch(Exception e){
        	
        }
		MWActivity.ShowBestDeal=false;
    }
	
	/**
	 * True only when the config flag showbestpopups is set, no purchase has been made, and more
	 * than 90000 ms (90 seconds) have passed since the last best-deal popup. A missing config key
	 * makes it false.
	 */
	public boolean bestDialogRequired(){
		boolean go = false;
		try {
			go = MWDeviceGlobals.config.getJSONObject("cfg_net").getJSONObject( "cfg" ).getJSONObject( "inapp" ).getBoolean("showbestpopups") && !PurchaseActivity.purchasedone()
			&& (System.currentTimeMillis()-PurchaseActivity.bestdealshowntime()>90000);
			} catch (Throwable t) {
		}
		return go;
		
	}

	/**
	 * Shows the server-supplied offer in its own overlay at three quarters of the screen in each
	 * direction. Install opens the store page for pack. Both buttons close the overlay and then
	 * recycle the downloaded bitmap.
	 */
	public void downloadAndGetBonus(String imageurl,String text,
			final String pack,final Bitmap bitmap) 
	{
		try
		{
			findViewById(R.id.downloadAndGetBonusDialogParentParent).setVisibility(View.VISIBLE);
			findViewById(R.id.downloadAndGetBonusDialogParentParent).setClickable(true);
			Display display = getWindowManager().getDefaultDisplay();
			
			MWDeviceGlobals.setWidth(display.getWidth());
			
			MWDeviceGlobals.setHeight(display.getHeight());
			
			findViewById(R.id.downloadAndGetBonusDialogParentParent).getLayoutParams().width = MWDeviceGlobals.getWidth();			
			findViewById(R.id.downloadAndGetBonusDialogParentParent).getLayoutParams().height = MWDeviceGlobals.getHeight() - MoreConstants.convertDipToPixels(this, 50.0f);//minus the ad height
		
			RelativeLayout parent = (RelativeLayout) findViewById(R.id.downloadAndGetBonusDialogParent);
			parent.setVisibility(View.VISIBLE);
			parent.removeAllViews();			
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    	View view = inflater.inflate(R.layout.download_and_get_bonus_dialog, parent, false);
			view.setClickable(true);
			parent.addView(view);
	    	
			
			parent.getLayoutParams().width = 3 * MWDeviceGlobals.getWidth() / 4;
			parent.getLayoutParams().height = 3 * MWDeviceGlobals.getHeight() / 4;
			parent.clearAnimation();
			ScaleAnimation scale = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
	        scale.setDuration(250);
	        
	        AlphaAnimation animation1 = new AlphaAnimation(0.4f, 1.0f);
			animation1.setDuration(500);
			
			AnimationSet animset = new AnimationSet(false);  
	        animset.addAnimation(scale);
	        animset.addAnimation(animation1);
			
			parent.startAnimation(animset);
			
	    	TextView downloadAndGetBonusText = (TextView) view.findViewById(R.id.downloadAndGetBonusText);
	    	downloadAndGetBonusText.setText(""+text);
	    	
	    	TextUtils.applyGameScreenFont(this,downloadAndGetBonusText);
	    	
	    	ImageView newGameImage = (ImageView) view.findViewById(R.id.newGameImage);
	    	newGameImage.setImageBitmap(bitmap);
	    	
	    	Button dialogButton = (Button) view.findViewById(R.id.dialogButtonOK);
        	dialogButton.setTag("styleme_bonus");
        	
        	TextUtils.applyGameScreenFont(this,dialogButton);
        	
			dialogButton.setOnClickListener(new View.OnClickListener() {

	        	@Override
	        	public void onClick(View v) 
	        	{	   
	        		
	        		// The overlay is emptied before recycle, so the ImageView showing the bitmap
	        		// has been removed when the bitmap is released.
	        		emptyDownloadAndGetBonusDialog();
		   			
		   			try {										
						if(bitmap != null) { 
								bitmap.recycle();	
						}
					} 
					catch(Exception e) {
						
					}
		        	
		   			
		        	try {
		    			Uri uriUrl = Uri.parse("market://details?id=" + pack);
		    			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		    			startActivity(launchBrowser);
		    			
		    		} catch(Exception e) {
		    			
		    		}
	        	}
					
			});
	        	
			Button dialogButtonCancel = (Button) view.findViewById(R.id.dialogButtonCancel);
        	dialogButtonCancel.setTag("styleme_bonus");
        	
        	TextUtils.applyGameScreenFont(this,dialogButtonCancel);
        	
			dialogButtonCancel.setOnClickListener(new View.OnClickListener() {

	        	@Override
	        	public void onClick(View v) 
	        	{	  
	        		emptyDownloadAndGetBonusDialog();	
		   			
		   			try {										
						if(bitmap != null) { 
								bitmap.recycle();	
						}
					} 
					catch(Exception e) {
						
					}
	        	}
					
			});
		} catch(Exception e) {
			
		}
    }
	
	
	/**
	 * Hides both the outer and inner gift containers and drops the inflated panel. Afterwards the
	 * back key no longer sees the overlay as open, and System.gc only suggests a collection.
	 */
	void emptyDailyBonusDialog() {
		try {
			 RelativeLayout parent = (RelativeLayout) findViewById(R.id.dailyGiftDialogParent);						
			 findViewById(R.id.dailyGiftDialogParentParent).setVisibility(View.GONE);
			 findViewById(R.id.dailyGiftDialogParentParent).setClickable(false);
			 parent.removeAllViews();
			 parent.setVisibility(View.GONE);
			 System.gc();
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Does the same for the download-offer overlay. Clickable is cleared so the hidden container
	 * stops catching touches.
	 */
	void emptyDownloadAndGetBonusDialog() {
		try {
			 RelativeLayout parent = (RelativeLayout) findViewById(R.id.downloadAndGetBonusDialogParent);
			 findViewById(R.id.downloadAndGetBonusDialogParentParent).setClickable(false);
			 findViewById(R.id.downloadAndGetBonusDialogParentParent).setVisibility(View.GONE);
			 parent.removeAllViews();
			 parent.setVisibility(View.GONE);
			 System.gc();
		} catch(Exception e) {
			
		}
	}

	/**
	 * The toast appears for any amount, but coins are added only when the amount is positive. The
	 * highest balance ever reached is then updated if the new balance exceeds it.
	 */
	public void bonusCoins(int coins) {
		Toast.makeText(this, "Adding Bonus to your Cash Worth!", Toast.LENGTH_SHORT).show();
		if(coins > 0) {
			gameData.getGameBank().addCoins(coins);
			GameStatistics stats = GameApplication.getInstance().getGameData().getGameStatistics();
			// remember the highest cash level reached
			if(stats.isHighestCoinLevel(gameData.getGameBank().getAvailableCoins())) {
				stats.setHighestCoinLevel(gameData.getGameBank().getAvailableCoins());
			}
		}
	}
    
	/**
	 * Reads the cache again for the stored picture URL. If the download has not finished, the
	 * downloader's temporary picture is shown in its place.
	 */
	public void setPlayerFBImageBitmap() {
		MWBitmap mw_bitmap = imageDownloader.getBitmap(
				playerImageUrl);
		if (mw_bitmap != null && mw_bitmap.bitmap != null) {
			if(!mw_bitmap.imViews.containsKey(playerImage))
        		mw_bitmap.imViews.put(playerImage,playerImage);
			playerImage.setImageBitmap(mw_bitmap.bitmap);
        } else {
            playerImage.setImageBitmap( imageDownloader.getFBTempBitmap() );
        }
		playerImage.invalidate();
	}


	@Override
	public void dataChanged() {
		try{
			try {
			super.dataChanged();
			} catch (Exception e) {
				ErrorHandler.handleException( e );
			}
			setPlayerFBImageBitmap();			
		}catch(Throwable t){
    		ErrorHandler.handleException( t );
    	}
	}
}
