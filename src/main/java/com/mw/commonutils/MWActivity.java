/*
 * Base activity that the app's screens build on: it keeps a static reference to the activity most
 * recently created or started, so static helpers can forward sound, terms-of-service and score
 * calls to it. It persists shared config on pause, stop and destroy, and runs every screen
 * fullscreen with no title bar. It applies fade transitions when activities are launched or
 * finished. It also posts status updates to Twitter over OAuth on a background thread. The
 * BaseInterface methods at the end are empty defaults returning false or nothing.
 */
package com.mw.commonutils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.mw.activity.AppInterface;
import com.mw.activity.BaseInterface;
import com.mw.activity.DownloadManager;
import com.mw.activity.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

public class MWActivity extends Activity implements MWTwitListener, BaseInterface {
	/**
	 * Keys and sentinels for values kept in preferences or in the shared config; the strings are
	 * used only as identifiers.
	 */
	public static final String			USER_NAME 					= "##usnm##";
	public static final String			UUID_KEY 					= "##uuidkey##";
	public static final String			ROOM_DATA_BINGO_75 			= "#rdata_bingo_75_rooms#";
	public static final String			ROOM_DATA_BINGO_90 			= "#rdata_bingo_90_rooms#";
	public static final String			SYNC_SCORE_PROFILE 			= "#s_ssyncscoreprofile_s#";
	
	public static final String			ADTAG						= "AdTag";
	public static final String			PROTOCOL_SWITCH_RESET 		= "##PROTOCOL_SWITCH_RESET##";
	public static final String			LAST_SHOWN_HOUSE_AD 		= "##last_shown_house_ad##";
	public static final String			DOWNLOAD_CLICKED_NEW 		= "#download_house_clicked_ad##";
	public static final String			DOWNLOAD_INSTALLED 			= "#download_house_installed_ad##";
	
	public static final String 			LAST_PLAYED_DAY 			= "#s_lpd_s#";
	public static final String			SESSION_BEGIN_SCORE 		= "#s_ssbeginscore_s#";
	public static final String			SESSION_LOSE_SCORE 			= "#s_sslosescore_s#";
	public static final String 			LAST_PLAYED_SCORE			= "#s_lpsc_s#";
	public static final String 			LAST_INTERSTITIAL 			= "#s_lastinterst_s#";
	public static final String 			MY_FB_ID 					= "#s_fbid_s#";
	public static final String 			FRQ_KEY 					= "#s_ad_screen_key_s#";
	public static final String 			FIRST_WIN_KEY 				= "#s_fwinkey_s#";

	/**
	 * Field names read from the in-app purchase section of the config, such as product titles,
	 * descriptions and item amounts.
	 */
	public static final String			IN_APP_ABBR_STR				= "abbr";
	public static final String			IN_APP_UNBEST_STR			= "unbest";
	public static final String			IN_APP_BEST_STR				= "best";
	public static final String			IN_APP_BEST_MARKER_STR		= "bestmarker";
	public static final String			IN_APP_SHOW_BEST_STR		= "showbestpopups";
	public static final String			IN_APP_BEST_DEAL_SHOWN_STR	= "#inapp_deal_shown";
	
	public static final String			IN_APP_SAVE_PURCHASED_ONCE_STR	= "#inapp_purch_once";
	
	public static final String			IN_APP_TITLE_STR 			= "title";
	public static final String			IN_APP_SHORT_DESC_STR		= "short_desc";
	public static final String			IN_APP_LONG_DESC_STR		= "long_desc";
	public static final String			IN_APP_REAL_MULTIPLE_STR 	= "realprice_multiple";

	public static final String			IN_APP_ADFREE_STR 			= "adfreemillis";
	public static final String			IN_APP_DIAM_STR 			= "diamonds";
	public static final String			IN_APP_PROMOTE_DIAM_STR 	= "promotediamonds";
	public static final String			IN_APP_CHIP_STR  			= "chips";
	
	public static final String			IN_APP_CFG_STR 				= "inapp";
	public static final String			IN_APP_ADS_STR 				= "ads";
	public static final String			IN_APP_CONSUMABLE_STR		= "consumable";
	public static final String			IN_APP_MISC_STR				= "misc";
	
	public static final String			IN_APP_FREE_GIVE_AWAY			= "freegiveawaycount";
	public static final String			IN_APP_MAX_FOLLOW_THRU 			= "maxfollowthru";
	

	
	public static boolean adsOn = true;
	
	public MWAdMgr adMgr;
	public static MWTwitListener twitListener;
	
	/**
	 * Set in both onCreate and onStart, so it tracks the most recently created or started screen;
	 * the static helpers below dispatch through it.
	 */
	public static BaseInterface currentKnownBaseActivity = null;
	
	/**
	 * Looks up a drawable by name at run time through getIdentifier, which yields 0 when no
	 * drawable of that name exists in the given package.
	 */
	public int getResourceIdForDrawable(String resPackage, String resString){
	   return getResources().getIdentifier(resString, "drawable", resPackage);
	}
	
	/**
	 * The cast requires the stored reference to be an MWActivity; when nothing has been set yet
	 * this returns null.
	 */
	public static MWActivity getCurrentKnownActivity() {
		return (MWActivity)currentKnownBaseActivity;
	}
	
	/**
	 * Returns null in this class.
	 */
	public Handler getUIHandler() {
		return null;
	}
	
	public static String WEB_URL = "";
	public static String AUTH_URL = null;
	public static String MESSAGE = null;
	public final static String FILE = "_SurrogateActivityFile_";
	public final static String FILE_WID = "_SurrogateActivityFileWIDFILE_";
	public final static String CFG = "cfg";
	public final static String CURRENT_PUSH_VER = "pkr_cpv_pkr";
	public final static String NET_CFG = "cfg_net";
	public static boolean ShowBestDeal = false;
	
    public static String SHARE_MSG = "";
	public static int spinCount = 0;
	public static String playStartDay = "";

    public static String[] scoreTypes = null;
    public static Integer[] scoreTypeIms = null;
    public static long[] scores = null;
	
	@Override
	protected void onStart() {
		// Registered before anything else so the static helpers reach this screen as soon as it
		// becomes visible.
		currentKnownBaseActivity = this;
		
		// Records the current display size in MWDeviceGlobals each time the screen starts, so the
		// values follow rotation or a new window.
		Display d = getWindowManager().getDefaultDisplay();
		MWDeviceGlobals.setWidth(d.getWidth());
	    MWDeviceGlobals.setHeight(d.getHeight());
	    System.gc();
	    super.onStart();
	    // Paired with NotifyClient.deinit in onStop, which runs after super.onStop.
	    NotifyClient.init(this);
	}

	@Override
	protected void onResume() {
		System.gc();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Saving here, as well as in onStop and onDestroy, means config changes are written even
		// if the process is killed after pausing.
		commitData();
		System.gc();
		super.onPause();
	}
	
	public static void startBBMusic() {
		// The instanceof test also fails on null, so before any activity exists these helpers do
		// nothing, and getTOSstatus returns false.
		if(currentKnownBaseActivity instanceof BaseInterface) {
			currentKnownBaseActivity.startMusic();
		}
	}
	
	public static void startBBMusic(boolean checkSettings){
		if(currentKnownBaseActivity instanceof BaseInterface) {
			currentKnownBaseActivity.startMusic(checkSettings);
		}
	}
	
	public static void cancelSoundTimer() {
		if(currentKnownBaseActivity instanceof BaseInterface) {
			currentKnownBaseActivity.cancelStopSoundTimer();
		}
	}
	
	public static void storeTOSstatus(boolean artificial) {
		if(currentKnownBaseActivity instanceof BaseInterface) {
			currentKnownBaseActivity.storeTOSstatusBI(artificial);
		}
	}
	
	public static boolean getTOSstatus() {
		if(currentKnownBaseActivity instanceof BaseInterface) {
			return currentKnownBaseActivity.getTOSstatusBI();
		}
		else {
			return false;
		}
	}
	
	public static void stopSoundsDelayed() {
		if(currentKnownBaseActivity instanceof BaseInterface) {
			currentKnownBaseActivity.stopAllSoundsDelayed();
		}
	}
	
	public static void stopSoundsNOW() {
		if(currentKnownBaseActivity instanceof BaseInterface) {
			currentKnownBaseActivity.stopAllSoundsNOW();
		}
	}
	
	/**
	 * Returns null when no activity is registered, and also from this class's own getLocalScores.
	 */
	public static ArrayList getLocalScoresList() {
		if(currentKnownBaseActivity instanceof BaseInterface) {
			return currentKnownBaseActivity.getLocalScores();
		}
		return null;
	}
	
	public static String DOMAIN = null;
	
	public ArrayList getLocalScores() {
		return null;
	}
	
	@Override
	protected void onStop() {
		commitData();
		System.gc();
		super.onStop();
		NotifyClient.deinit(this);
	}
	
	@Override
	public void startActivity(Intent intent) {
		System.gc();
		super.startActivity(intent);
		// overridePendingTransition first appeared in API level 5, hence the guard; finish uses
		// the equivalent check "greater than DONUT".
		if(Build.VERSION.SDK_INT >= 5)
			MWAnimUtils.myOverridePendingTransition(this, R.anim.fadein, R.anim.fadeout);
		// The analytics call sits in a try so a logging failure cannot abort the launch, which has
		// already happened.
		try {
		    NotifyClient.logAnalyticInfo("Launching New Activity");
		} catch (final Exception ex) {}
	}

	@Override
	protected void onDestroy() {
		commitData();
		System.gc();
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences handle is static, so it is opened once and shared by all later screens.
		if(twitSharedPreferences == null) {
			twitSharedPreferences  = getSharedPreferences("MyPref", MODE_PRIVATE); 
		}
		adMgr = MWAdMgr.getInstance(MWDeviceGlobals.config);
		// Window features must be requested before the window's content is set, so this stays
		// ahead of any layout work.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		System.gc();
		currentKnownBaseActivity = this;
	}
	
	public static SharedPreferences twitSharedPreferences = null;
	/**
	 * postMessage writes these keys into MWDeviceGlobals.config rather than into
	 * twitSharedPreferences, so commitData saves them with the rest of the config.
	 */
	public static final String 			TWIT_AUTH_TOKEN				= "tat";
	public static final String 			TWIT_AUTH_SECRET				= "tas";
	public static final String 			MOREAPPS_KEY 						= "more_apps";
	public static final String 		MORE_APPS_URL 						= "http://configservice.appmaker.example/more?appid=";
	public static Thread savingThread = null;
	public static int lastConnectionId = 0;
	public static boolean disconnectPending = false;
	public static boolean disconnectPending_communicatingServer = false;
	
	public static final String			ADSCREEN_KEY 				= "ad_screen";
	
	/**
	 * Saves game data first when the Application implements AppInterface, then stores the entire
	 * config as one string under the key FILE in the preferences file of the same name. Any
	 * exception is swallowed, so a failed save leaves the previous copy in place.
	 */
	public void commitData() {
		try {
			if(getApplication() instanceof AppInterface) {
				AppInterface ai = ((AppInterface)getApplication());
				ai.saveGameData();
			}
			SharedPreferences pr = getSharedPreferences(FILE, MODE_PRIVATE);
			SharedPreferences.Editor ed = pr.edit();
			ed.putString(FILE, MWDeviceGlobals.config.toString());
			// commit writes synchronously, so the data is on disk before the lifecycle callback
			// returns.
			ed.commit();
		}
		catch(Exception ex) {
			
		}
	}

	/**
	 * Fades this screen out through the MWLatestSDK wrapper before the activity closes.
	 */
	public void finish() {
		System.gc();
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT)
			myOverridePendingTransition(R.anim.fadein, R.anim.fadeout);
		super.finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	super.onKeyDown(keyCode, event);
    	boolean ret = true;
		switch(keyCode)
		{
		// Back finishes the screen and returns true, consuming the key; any other key returns
		// whatever the superclass reports.
		case KeyEvent.KEYCODE_BACK: 
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	public void myOverridePendingTransition(int start,int end) {
		MWLatestSDK.overridePendingTransition(this,start,end);
	}
	
    /**
     * Runs on its own thread because it does network I/O. Every failure is either printed or
     * swallowed by the outer catch, so nothing reaches the caller or crashes the thread.
     */
    public void postMessage(final String message, final Uri uri) {  	
    	
    	// Network work runs on this new thread so the caller, usually the UI thread, is not
    	// blocked; each call starts a separate thread.
    	Thread loginThread = new Thread() {
			@Override
			public void run() {
				try {
					// Complete the OAuth handshake when returning from the Twitter redirect
					if(uri != null && uri.toString().startsWith("twit://www.appmaker.example/twitter_rdr")) {
						try {
			    			// The verifier from the redirect is exchanged for an access token, and
			    			// the consumer then holds the token and secret that are copied into
			    			// config.
			    			String verifier = uri.getQueryParameter("oauth_verifier");
			    			NotifyClient.provider.retrieveAccessToken(NotifyClient.consumer, verifier);
			    			MWDeviceGlobals.config.put(TWIT_AUTH_TOKEN, NotifyClient.consumer.getToken());
			    			MWDeviceGlobals.config.put(TWIT_AUTH_SECRET, NotifyClient.consumer.getTokenSecret());
			    		} catch (OAuthMessageSignerException e) {
			    			e.printStackTrace();
			    		} catch (OAuthNotAuthorizedException e) {
			    			e.printStackTrace();
			    		} catch (OAuthExpectationFailedException e) {
			    			e.printStackTrace();
			    		} catch (OAuthCommunicationException e) {
			    			e.printStackTrace();
			    		}
					}
					// The status text is sent as a UTF-8 form field named "status" in the POST
					// body.
					HttpPost request = new HttpPost("https://twitter.com/statuses/update.xml");
					List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		            nvps.add(new BasicNameValuePair("status", message));
		            try {
						request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
		            // Turning off expect-continue makes the client send the body at once instead
		            // of first waiting for a 100 Continue reply.
		            request.getParams().setBooleanParameter("http.protocol.expect-continue", false);

		            try {
						// Signing happens after the entity is set, because OAuth signing of a
						// form-encoded request covers the body parameters as well as the URL.
						NotifyClient.consumer.sign(request);
					} catch (OAuthMessageSignerException e) {
						e.printStackTrace();
					} catch (OAuthExpectationFailedException e) {
						e.printStackTrace();
					} catch (OAuthCommunicationException e) {
						e.printStackTrace();
					}

		            HttpResponse response = null;
					try {
						response = NotifyClient.client.execute(request);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

		            // Status code and reason are read before the body is consumed; consumeContent
		            // then releases the connection for reuse.
		            int statusCode = response.getStatusLine().getStatusCode();
		            String reason = response.getStatusLine().getReasonPhrase();
		            try {
						response.getEntity().consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}

		            // Only a 200 reply counts as success. Any other code creates an
		            // OAuthNotAuthorizedException and catches it straight away, so it is only
		            // printed and never reaches the caller.
		            if (statusCode == 200) {
		            } 
		            else {
		            	try {
							throw new OAuthNotAuthorizedException();
						} catch (OAuthNotAuthorizedException e) {
							e.printStackTrace();
						}
		            }
				}
				catch(Exception ex) {
					
				}
			}
		};
		loginThread.start();
	}
	
	public static ImageDownloader imd = null;
	public static DownloadManager assetdm = null;

    /**
     * Empty defaults that satisfy BaseInterface: the static helpers above call these when the
     * registered screen does not supply its own versions.
     */
    public void stopAllSoundsDelayed() {
    }

    public void cancelStopSoundTimer() {
    }

	public void startMusic(boolean checkSettings) {
	}

	public void startMusic() {
	}

	public void storeTOSstatusBI(boolean arftificial) {
	}

	/**
	 * Without its own version, the stored terms-of-service status always reads as false.
	 */
	public boolean getTOSstatusBI() {
		return false;
	}

	public void stopAllSoundsNOW() {
	}
}
