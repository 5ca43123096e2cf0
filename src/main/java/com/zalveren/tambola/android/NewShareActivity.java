/*
 * Shows the coupon invite and share screen, builds the share text from the player's coupon code,
 * and awards chips when a friend's coupon is redeemed. onCreate picks the invite or share button
 * set from an intent extra, and updateUI fills the coupon and jackpot texts from the
 * accepted-coupon count in MWDeviceGlobals.config. Redeeming runs from the redeem dialog to
 * fireCouponCheck, an HTTP request, and back through connectionSuccessful or connectionFailed,
 * which award chips or reopen the dialog with errorText set. Share and invite buttons hand off to
 * WhatsApp, Twitter, Google invite or +1, and Facebook flows, whose results come back through
 * onActivityResult or Facebook callbacks.
 */
package com.zalveren.tambola.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.android.user.FacebookManager;
import com.zalveren.tambola.android.utils.NetworkUtils;
import com.zalveren.tambola.utils.ErrorHandler;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as its own click listener, AppUtils callback target and HTTP callback, so all button, share
 * and coupon-check events land in this one instance.
 */
public class NewShareActivity  extends AbstractMasterActivity  implements  View.OnClickListener, AppUtilsCallBack, MWHttpCallback {

	private static final String TAG = NewShareActivity.class.getSimpleName();


	Button okButton;
	ImageButton whatsappButton;
	ImageButton fbButton;
	ImageButton gPlusButton;
	ImageButton twitterButton;
	Button redeemButton;


	/**
	 * Set from the "act" intent extra in onCreate and reported through fromGameScreen.
	 */
	public boolean fromgamescreen = false;

	// INVITE shows the invite buttons, SHARE the share buttons
	int entryPoint=INVITE;


	@Override
	public boolean fromGameScreen() {
		// Stays false when the "act" extra is absent or reading it throws.
		return fromgamescreen;
	}


	@Override
	public String getShareMsgNew() {
		// Appends a redirect link to getShareMsgText, so the shared message always carries the
		// coupon code, the chip amount and the link.
		return getShareMsgText() + "http://config.example/rdr?appid=YOUR_APP_ID";

	}

	@Override
	public String getShareMsgText() {
		// The coupon code comes from getCouponCode, so devices without a usable UUID share the
		// fixed code RCOUPON.
		return "Bingo - Tambola | Twin Games! is terrific. Use my coupon - " + getCouponCode() + " to get "
				+ Utils.insertCommas(String.valueOf(CHIPS_PER_COUPON_AVAIL)) + " chips. ";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sharelayout);

		try {
			// A missing extra gives false; a failure is reported to ErrorHandler instead of
			// stopping the screen.
			fromgamescreen = getIntent().getBooleanExtra("act", false);
		} catch (Throwable e1) {
			ErrorHandler.handleException(e1);
		}

		try {
			// getExtras() is null when no extras were passed; the resulting exception is swallowed
			// and entryPoint keeps INVITE.
			entryPoint = 
					getIntent().getExtras().getInt("##intent_from##", INVITE);
		} catch (Throwable e) {    	
		}

		// Only the chosen button layout is inflated into buttons_parent; any other entryPoint
		// value adds neither set.
		if(entryPoint==INVITE) {
			LinearLayout main = (LinearLayout) findViewById(R.id.buttons_parent);
			LayoutInflater inflater = LayoutInflater.from(NewShareActivity.this);

			LinearLayout temp = (LinearLayout) inflater.inflate(
					R.layout.invite_buttons, main, false);
			main.addView(temp);
		} else if(entryPoint==SHARE) {
			LinearLayout main = (LinearLayout) findViewById(R.id.buttons_parent);
			LayoutInflater inflater = LayoutInflater.from(NewShareActivity.this);

			LinearLayout temp = (LinearLayout) inflater.inflate(
					R.layout.share_buttons, main, false);
			main.addView(temp);
		}


		// All lookups share one try block, so if one view is missing, listeners after it are not
		// set.
		try {
			okButton = (Button) findViewById(R.id.okButton);
			redeemButton = (Button) findViewById(R.id.redeemCouponButton);
			whatsappButton = (ImageButton) findViewById(R.id.whatsappButton);
			fbButton = (ImageButton) findViewById(R.id.facebookButton);
			gPlusButton = (ImageButton) findViewById(R.id.googlePlusButton);
			twitterButton = (ImageButton) findViewById(R.id.twitterButton);

			okButton.setOnClickListener(this);
			redeemButton.setOnClickListener(this);
			whatsappButton.setOnClickListener(this);
			fbButton.setOnClickListener(this);
			gPlusButton.setOnClickListener(this);
			twitterButton.setOnClickListener(this);
		}catch (Throwable e) {    	
		}

		try {
			// The +1 button and GoogleApiClient are set up only when Play Services pass the check;
			// otherwise both stay null and onStart, onStop and onResume skip or swallow their use.
			appUtils = new AppUtils(this);

			if (AppUtils.checkPlayServices(this)) {

				// +1 button with Activity's URL
				mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

				// Build GoogleApiClient with AppInvite API for receiving App Invites
				mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(AppInvite.API).build();
			}

			// Runs after the buttons exist because updateUI may hide the WhatsApp button.
			updateUI();
		} catch (Throwable e) {    	
		}

	}

	public boolean jackpotAvailable() {
		// True while the accepted-coupon count is below MAX_COUPONS_TO_WIN_JACKPOT; it decides
		// both the jackpot texts and the share hint.
		return numInviteCoupons()<MAX_COUPONS_TO_WIN_JACKPOT;
	}

	public int numInviteCoupons() {
		int numInviteCoupons = 0; 
		try {
			// A missing key or failed read leaves the count at 0.
			numInviteCoupons = MWDeviceGlobals.config.getInt(NUM_INVITE_ACCEPT_COUPONS);
		} catch (Exception e) {
		}
		return numInviteCoupons;
	}

	public void incrementCouponAccept() {
		try {
			// Reads the current count and stores it plus one, so two calls add two.
			MWDeviceGlobals.config.put(NUM_INVITE_ACCEPT_COUPONS, numInviteCoupons()+1);
		} catch (Exception e) {
		}
	}

	public void updateUI() {
		try {

			TextView couponText = (TextView) findViewById(R.id.couponText);
			// Shows the same seven-character code that getShareMsgText puts in the share message.
			couponText.setText(getCouponCode());

			TextView earnChipsText = (TextView) findViewById(R.id.earnChipsText);
			earnChipsText.setText("2. Get Friend's coupon & Redeem below for "+
					Utils.insertCommas(String.valueOf(CHIPS_PER_COUPON_AVAIL)) + " chips");

			// While the jackpot is still open, progress is shown as count over a fixed 5, e.g. 2
			// accepted coupons give "2/5 "; once reached, the status row is hidden and the title
			// changes.
			if(jackpotAvailable()) {
				TextView couponAvailCount = (TextView) findViewById(R.id.couponAvailCount);
				couponAvailCount.setText(numInviteCoupons()+"/5 ");

				TextView jackpotWinConditionText = (TextView) findViewById(R.id.jackpotWinConditionText);
				jackpotWinConditionText.setText("Need 5 coupons of friends for "+Utils.insertCommas(String.valueOf(JACKPOT_CHIP_AMOUNT))+" JACKPOT");
			} else {
				try {
					((TextView) findViewById(R.id.jackpotTitle)).setText("50K+ CHIPS!");
					((LinearLayout) findViewById(R.id.jackpotStatusTextParent)).setVisibility(View.GONE);
				} catch (Throwable e) {				
				}
			}

			// The share entry point always gets the plain invite hint; otherwise the hint mentions
			// the jackpot only while it is still available.
			if(entryPoint==SHARE) {
				TextView shareCouponText = (TextView) findViewById(R.id.shareCouponText);
				shareCouponText.setText("1. Share your coupon - " + getCouponCode()+ " & Invite friends to Redeem!");
			}else if(jackpotAvailable() && entryPoint!=SHARE) {
				TextView shareCouponText = (TextView) findViewById(R.id.shareCouponText);
				shareCouponText.setText("1. Share your coupon - " + getCouponCode()+ " & Win JACKPOT chance!");		
			} else if(!jackpotAvailable()) {
				TextView shareCouponText = (TextView) findViewById(R.id.shareCouponText);
				shareCouponText.setText("1. Share your coupon - " + getCouponCode()+ " & Invite friends");
			}


			// Scans the installed application list; when the com.whatsapp package is missing, both
			// the button and its parent row are hidden.
			if(!installed("com.whatsapp")){
				whatsappButton.setVisibility(View.GONE);
				LinearLayout whatsappButtonParent = (LinearLayout) findViewById(R.id.whatsappButtonParent); 
				whatsappButtonParent.setVisibility(View.GONE);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Dialog id for the progress dialog shown during a server coupon check; 1024 is the redeem
	 * dialog and 2048 the scheme details dialog.
	 */
	static final private int COUPON_CHECK = 2;


	/**
	 * Holds the in-flight coupon request so the HTTP callbacks can ignore responses from any other
	 * connection.
	 */
	MWHttpConnection couponCheckConnection = null;
	/**
	 * Kept so the check callbacks can cancel the progress dialog; each cancel is wrapped because
	 * it may still be null.
	 */
	ProgressDialog pdialog = null;


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Managed dialogs are created once per id and reused; showRedeemCouponDialog removes 1024
		// first so this branch runs again with the current errorText.
		if (id == COUPON_CHECK) {

			// Cancelable, so the user can dismiss it while the request is still pending.
			pdialog = new ProgressDialog(this);

			pdialog.setMessage("Checking Coupon validity...");

			pdialog.setIndeterminate(true);

			pdialog.setCancelable(true);

			pdialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

				public void onCancel(DialogInterface dialog) {
				}


			});

			pdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
				}

			});

			dialog = pdialog;

		} else if (id ==1024) {

			// A fresh layout per creation gives an empty coupon field and the latest errorText
			// each time the dialog reopens.
			View textEntryView = LayoutInflater.from(this).inflate(R.layout.redeem_dialog, null);

			final EditText couponEdit = (EditText) textEntryView.findViewById(R.id.username_edit);


			couponEdit.setText("");

			final TextView infoView = (TextView) textEntryView.findViewById(R.id.ldbd_info_view);

			// errorText is empty when opened from the redeem button, and holds the last failure
			// reason when reopened after an error.
			infoView.setText(errorText);
			infoView.setTextColor(0xfffa3b51);

			AlertDialog.Builder builder;
			// The two-argument Builder constructor is used only from API 14 on; older devices use
			// the single-argument form.
			if (Build.VERSION.SDK_INT>=14)
			{
				builder = new AlertDialog.Builder(this, 0);
			} else {
				builder = new AlertDialog.Builder(this);
			}

			AlertDialog alert = builder
			.setIcon(0)
			.setTitle("Enter below Friend's Coupon code who you invited")
			.setView(textEntryView)
			.setPositiveButton("Ok", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The length check uses the untrimmed text, so whitespace-only input passes
					// and goes on to the server check.
					if(couponEdit.getText().toString().length() > 0) {
						try{
							// Promotional coupon, redeemable once per device without a server check
							if("BINGO1".equals(couponEdit.getText().toString().trim())){
								// Promotion state 0 means not yet used; storing 1 before giving
								// chips makes any later BINGO1 entry on this device take the
								// already-used branch.
								if(getPromotionCouponState()==0){
									MWDeviceGlobals.config.put(PROMOTION_COUPON_STATE, 1);
									showToastShort("Coupon Code Valid. Awarding " + Utils.insertCommas(String.valueOf(CHIPS_PER_COUPON_AVAIL)) + " Chips.");
									giveBonus(CHIPS_PER_COUPON_AVAIL, false);
									((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __REDEEMBUTTONPOPUP, "PROMOTION_BINGO1");
								}else{
									errorText="Coupon Already Used!";
									showRedeemCouponDialog();
									((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __REDEEMBUTTONPOPUP, "PROMOTION_BINGO1_RESUSE");
								}
								// Returning here keeps the promotional code from also being sent
								// to the server.
								return ;
							}
						}catch(Throwable t){
						}

						// Passes the raw text; fireCouponCheck URL-encodes it.
						fireCouponCheck(couponEdit.getText());

					}       
					else {
						// Reopening with an error lets the user try again without leaving the
						// redeem flow.
						errorText="Coupon Empty!";							
						showRedeemCouponDialog();
					}
				}       
			}
					)
					.setNegativeButton("Cancel", 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __REDEEMBUTTONPOPUP, __SHARECLOSE);

							// Cancel only logs and dismisses; no coupon state changes.
							if(dialog!=null){
								try{dialog.dismiss();}catch(Throwable t){}
							}     
						}     
					}
							)    
							.create();

			// Back-press cancel is logged with the same close event as the Cancel button.
			alert.setCancelable(true);
			dialog = alert;

			alert.setOnCancelListener(new Dialog.OnCancelListener(){
				public void onCancel(DialogInterface dialog)
				{
					((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __REDEEMBUTTONPOPUP, __SHARECLOSE);
				}
			});

		} else if (id ==2048) {

			AlertDialog.Builder builder;
			if (Build.VERSION.SDK_INT>=14)
			{
				builder = new AlertDialog.Builder(this, 0);
			} else {
				builder = new AlertDialog.Builder(this);
			}

			// Static help text; the dialog has no state and only dismisses on Ok.
			AlertDialog alert = builder
			.setIcon(0)
			.setTitle("Coupon Scheme Details & Procedure")
			.setMessage("1. Invite your friend with your Coupon code\n"
					+ "2. Ask him to install the game and redeem your code \n"
					+ "3. After he gets chips, Ask his Coupon code and redeem it on your phone\n"
					+ "4. Then only you will receive chips & Coupon will be valid\n"
					+ "5. Repeat above for 5 friends to receive JACKPOT")
					.setPositiveButton("Ok", 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try{dialog.dismiss();}catch(Throwable t){}     
						}     
					})
					.create();

			alert.setCancelable(true);

			dialog = alert;

		} else							

		{
			// Unknown ids fall through to the activity's default handling.
			dialog = super.onCreateDialog(id);

		}
		return dialog;

	}


	public static final String DOWNLOAD_STATE = "download"; 
	public static final String INVITE_COUPON_STATE = "invite_coupon";
	public static final String PROMOTION_COUPON_STATE = "promotion_coupon";
	/**
	 * Config key for the number of friends' coupons accepted, read and written by numInviteCoupons
	 * and incrementCouponAccept.
	 */
	public static final String NUM_INVITE_ACCEPT_COUPONS = "#ss_num_invite_accept_coupons_ss#";

	/**
	 * Tracking event names passed to GameApplication.trackEvent for screen, action and outcome.
	 */
	public static final String __NAME = "ShareActivity";
	public static final String __JACKPOTACHIEVED = "JackpotAchieved";
	public static final String __REDEEMBUTTON = "RedeemButton";
	public static final String __REDEEMBUTTONPOPUP = "RedeemButtonPopup";
	public static final String __SHARE = "Share";
	public static final String __SHARECLOSE = "Close";
	public static final String __SHAREWHATSAPP ="WhatsappShare";
	public static final String __SHAREFB = "FBShare";
	public static final String __SHAREGPLUS = "G+Share";
	public static final String __SHARETWITTER = "TwitterShare";
	public static final String __SHARESUCCESS = "Success";
	public static final String __SHAREFAIL = "Fail";
	public static final String __SHARELAUNCH = "Launch";
	public static final String __INVITEFB = "FBInvite";
	public static final String __INVITEWHATSAPP ="WhatsappInvite";
	public static final String __INVITETWITTER = "TwitterInvite";
	public static final String __INVITEGPLUS = "G+Invite";
	public static final String __PLUSONE="PlusOne";

	/**
	 * Returns 0 until a server-validated coupon has been accepted, after which
	 * connectionSuccessful stores 1; fireCouponCheck uses it to send first=1 or first=0.
	 */
	public static long getInviteCouponState() {
		long storedTime = 0;
		try {
			storedTime = MWDeviceGlobals.config.getLong(INVITE_COUPON_STATE);
		} catch (Throwable e) {
		}
		return storedTime;
	}
	/**
	 * Returns 0 when the key is missing or unreadable, which the redeem dialog treats as the
	 * promotional coupon still being available.
	 */
	public static long getPromotionCouponState() {
		long storedTime = 0;
		try {
			storedTime = MWDeviceGlobals.config.getLong(PROMOTION_COUPON_STATE);
		} catch (Throwable e) {
		}
		return storedTime;
	}

	public void fireCouponCheck(CharSequence couponCode) {
		// The progress dialog is shown before the request so it covers the whole check, and every
		// callback path cancels it.
		showDialog(COUPON_CHECK);
		try {
			// The my parameter is the first seven UUID characters in their stored case, unlike the
			// uppercased getCouponCode; a null or shorter UUID throws here and lands in the catch.
			// The coupon is URL-encoded, e.g. "ab c" becomes "ab+c".
			couponCheckConnection = new MWHttpConnection("https://profile.example/gameserver_bingo?action=coup" 
					+"&my="+ (MWDeviceGlobals.UUID.substring(0,7)) + "&fr=" + URLEncoder.encode(couponCode.toString(), "UTF-8") + ((getInviteCouponState()==0)?"&first=1":"&first=0"), this);				
			couponCheckConnection.fetch();
		} catch (Throwable t) {
			// Any failure to build or start the request cancels the progress dialog and reopens
			// the redeem dialog with a connection message.
			try{pdialog.cancel();}catch(Throwable e){}

			errorText="Internet Connection required to redeem Coupon code!";							
			showRedeemCouponDialog();
		} 

	}

	@Override
	public void connectionSuccessful(MWHttpConnection httpConnection, byte[] data, int contentLength) {

	}

	@Override
	public void connectionSuccessful(MWHttpConnection httpConnection, String data) {
		// Clearing the field means a repeated callback for the same connection is ignored.
		if(httpConnection==couponCheckConnection) {
			couponCheckConnection=null;
			try {
				// Server answers "0" for a valid coupon
				if("0".equals(data)){
					try{pdialog.cancel();}catch(Throwable e){}

					// Marks that a coupon has been accepted, so the next check sends first=0.
					MWDeviceGlobals.config.put(INVITE_COUPON_STATE, 1);


					updateUI();


					// Computes the count this acceptance will reach before it is stored; e.g. with
					// MAX_COUPONS_TO_WIN_JACKPOT at 5 and four stored, this makes 5 and pays
					// JACKPOT_CHIP_AMOUNT plus CHIPS_PER_COUPON_AVAIL.
					int numInviteCoupons = numInviteCoupons() + 1;
					if(numInviteCoupons==MAX_COUPONS_TO_WIN_JACKPOT) {
						showToastLong("JACKPOT! Awarding " + Utils.insertCommas(String.valueOf(JACKPOT_CHIP_AMOUNT+CHIPS_PER_COUPON_AVAIL)) + " Chips.");
						giveBonus(JACKPOT_CHIP_AMOUNT+CHIPS_PER_COUPON_AVAIL, false);
					} else {	
						showToastShort("Coupon Code Valid. Awarding " + Utils.insertCommas(String.valueOf(CHIPS_PER_COUPON_AVAIL)) + " Chips.");
						giveBonus(CHIPS_PER_COUPON_AVAIL, false);
					}

					// The stored count rises after the award, so the jackpot check above is based
					// on the count before this call.
					incrementCouponAccept();
	 
					((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __REDEEMBUTTONPOPUP, __SHARESUCCESS);
					// Closing the screen ends the redeem flow after a successful award.
					finish();
				} else {
					// Any reply other than "0" counts as an invalid coupon and reopens the redeem
					// dialog with that message.
					try{pdialog.cancel();}catch(Throwable e){}
					errorText="Invalid Coupon! Try Coupons of friends who you invited or the one who invited you. Promotional Coupons can also be used!";							
					showRedeemCouponDialog();

					((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __REDEEMBUTTONPOPUP, __SHAREFAIL);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(getWindow()!=null) {
					try {
						showDialog(1);
					} catch (Exception e1) {		    		
					}
				}
			}
		}
	}

	@Override
	public void connectionFailed(MWHttpConnection httpConnection, int statusCode, String message) {
		// Only the current coupon request is handled; the field is cleared so later callbacks for
		// it are ignored.
		if(httpConnection==couponCheckConnection) {
			couponCheckConnection=null;				

			((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __REDEEMBUTTONPOPUP, __SHAREFAIL);		

			// The progress dialog is cancelled before reopening the redeem dialog so the two do
			// not overlap.
			try{pdialog.cancel();}catch(Throwable e){}

			errorText="Please Check your Internet Connection. Server unreachable";							
			showRedeemCouponDialog();						
		}
	}


	public void showRedeemCouponDialog() {
		// Dropping the cached dialog forces onCreateDialog to rebuild it with the current
		// errorText; showing is skipped when there is no window.
		removeDialog(1024);
		if(getWindow()!=null){
			try{
				showDialog(1024);
			} catch(Exception e){	    	
			}
		}    	
	}


	/**
	 * True only between onResume and onPause; Facebook tracker callbacks act only while it is set.
	 */
	private boolean is_share_onTop = false;

	@Override
	public void onPause() {        
		is_share_onTop = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		is_share_onTop = true;

		try {
			// Check that Play Services APK is installed and up-to-date
			if (AppUtils.checkPlayServices(this)) {
				// Initialised on every resume; if mPlusOneButton was never assigned, the exception
				// is swallowed.
				mPlusOneButton.initialize("https://play.google.com/store/apps/details?id=com.zalveren.tambola.android", PLUS_ONE_REQUEST_CODE);
			} 
		} catch (Throwable e) {
		}

	}    

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// The client exists only when Play Services passed the check in onCreate; it is
			// connected here and disconnected in onStop.
			if (mGoogleApiClient != null) {
				mGoogleApiClient.connect();
			}
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onStop() {

		try {
			if (mGoogleApiClient != null) {
				mGoogleApiClient.disconnect();
			}
		} catch (Throwable e) {
		}		
		super.onStop();
	}

	public void inviteOnGooglePlus(boolean forceAndroid44Invite) {
		try {		
			// The forceAndroid44Invite argument does not affect this call; results return to
			// onActivityResult with REQUEST_INVITE.
			appUtils.startAppInvite(this, REQUEST_INVITE);

		} catch (Throwable e) {
		}
	}

	public void showcoupondetails() {
		showDialog(2048);
	}


	@Override
	public void onClick(View v) {
		// Each share button logs an invite or share launch event depending on entryPoint, then
		// starts the matching flow.
		switch(v.getId()){
		case R.id.okButton:
			try {
				finish();
			} catch (Throwable e1) {	
			}
			break;
		case R.id.whatsappButton:
			if(entryPoint==INVITE) {
				((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __INVITEWHATSAPP, __SHARELAUNCH);
			} else if(entryPoint==SHARE) {
				((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __SHAREWHATSAPP, __SHARELAUNCH);
			}
			onClickWhatsApp();
			break;
		case R.id.googlePlusButton:
			try {
				if(entryPoint==INVITE) {
					((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __INVITEGPLUS, __SHARELAUNCH);
					inviteOnGooglePlus(false);
				} else {
					if(entryPoint==SHARE) {
						((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __SHAREGPLUS, __SHARELAUNCH);
						appUtils.shareOnGPlus(this, REQUEST_SHARE_GOOGLE_PLUS);
					}
				} 
			} catch (Throwable e) {
			}
			break;
		case R.id.facebookButton:
			try {
			if(entryPoint==INVITE) {
				((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __INVITEFB, __SHARELAUNCH);
				inviteFbFriends();
			} else {
				if(entryPoint==SHARE) {
					((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __SHAREFB, __SHARELAUNCH);
					shareOnFb();
				}
			}
			} catch (Throwable e) {
			}
			break;
		case R.id.twitterButton:
			try {
			if(entryPoint==INVITE) {
				((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __INVITETWITTER, __SHARELAUNCH);
			} else {
				if(entryPoint==SHARE) {
					((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __SHARETWITTER, __SHARELAUNCH);
				}
			}
			// Twitter posting runs for any entryPoint; only the logged event depends on it.
			postOnTwitter();
			} catch (Throwable e) {
			}
			break;
		case R.id.giftbut:
			showcoupondetails();
			break;
		case R.id.detailsbut:
			showcoupondetails();	
			break;
		case R.id.redeemCouponButton:
			((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __REDEEMBUTTON, __SHARELAUNCH);
			// Clearing errorText makes the redeem dialog open without a leftover error message.
			errorText="";
			showRedeemCouponDialog();
			break;   
		}

	}


	/**
	 * Message shown in the redeem dialog's info view; set before each showRedeemCouponDialog call.
	 */
	private String errorText="";

	public void onClickWhatsApp() {		
		try {			
			String whatsAppMessage = getShareMsgNew();
			// A plain-text ACTION_SEND aimed at the com.whatsapp package; if it is not installed,
			// startActivity throws, the catch swallows it and the screen stays open.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, whatsAppMessage);
			sendIntent.setType("text/plain");
			sendIntent.setPackage("com.whatsapp");
			startActivity(sendIntent);
			// Closes this screen only after the send intent has started.
			finish();
		} catch (Throwable e) {

		}
	}

	public boolean installed(String packageName){
		try{
			boolean		found = false;

			List<ApplicationInfo> packages;
			PackageManager pm;
			pm = getPackageManager();
			// Loads every installed application and compares package names; any exception returns
			// false.
			packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo packageInfo : packages) {
				if(packageName.equals(packageInfo.packageName)){
					found = true;
					break;
				}
			}
			return found;
		} catch (Throwable e) {
		}
		return false;
	}

	/**
	 * Adds bonus to the game bank's available coins; returns false only when once is set and the
	 * shared one-time flag is already stored.
	 */
	public boolean giveBonus(long bonus, boolean once) {
		boolean result  = true;

		// A one-time bonus is skipped if it was already given
		if(once) {
			boolean onceGiven = false;
			try {
				// A missing or unreadable flag counts as not given.
				onceGiven = MWDeviceGlobals.config.getBoolean("STAG_SHARE_SHAREBONUS_GIVEN_#");
			} catch (Throwable t) {
			}

			if(onceGiven) {
				return false;
			}
		}

		try{
			// Read and write go through the same game bank, so the bonus adds to the current
			// balance; a failure skips the award silently.
			GameApplication.getInstance().getGameData().getGameBank().setAvailableCoins(GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins() + bonus);
		} catch(Throwable e){
		}

		// The one-time flag is written only after the chips are added, so a repeated call with
		// once set returns false early.
		if(once) {
			showToastShort("Adding Share Bonus to your Chip Worth.");
			try {
				MWDeviceGlobals.config.put("STAG_SHARE_SHAREBONUS_GIVEN_#", true);  
			} catch (Throwable e) {
			}
		}
		return result;
	}  


	/**
	 * Handles the results of the Google invite, Google+ share and +1 flows;
	 * any other result is passed on to the Facebook callback manager.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Request codes 0, 1 and 12 are the Google invite, Google+ share and +1 flows; any
			// other code is passed to the Facebook callback manager.
			if (requestCode == REQUEST_INVITE) {
				if (resultCode == RESULT_OK) {
					// Check how many invitations were sent and log.
					String[] ids = AppInviteInvitation
							.getInvitationIds(resultCode, data);
					((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __INVITEGPLUS, __SHARESUCCESS, getCouponCodeType()>=0?ids.length:getCouponCodeType());
					// The logged value is the number of invitations sent when the coupon type is
					// 0, else -1; e.g. three invitations log 3.
					finish();
				} else {
					((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __INVITEGPLUS, __SHAREFAIL);
					showToastShort("Sending Coupon code to Friends Failed!");
				}
			} else if (requestCode == REQUEST_SHARE_GOOGLE_PLUS) {
				if (resultCode == RESULT_OK) {
					((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __SHAREGPLUS, __SHARESUCCESS, getCouponCodeType());
					finish();
				} else {
					((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __SHAREGPLUS, __SHAREFAIL);
					showToastShort("Sharing Coupon code Failed!");
				}
			} else if(requestCode == PLUS_ONE_REQUEST_CODE) {
				if (resultCode == RESULT_OK) {
					((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __PLUSONE, __SHARESUCCESS);
				} else {
					((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __PLUSONE, __SHAREFAIL);
				}   			
			} else {
				// callbackManager is set only by initFB, so before any Facebook flow the result is
				// dropped.
				try{
					if(callbackManager!=null)
						callbackManager.onActivityResult(requestCode, resultCode, data);
				} catch (Throwable e) {
				}
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public void onProfileChanged() {
		// Sharing is retried only while pendingSharing is 1; every share and invite callback
		// resets it to 0.
		if(pendingSharing==1) {
			handleSharing();
		}
	}

	private static final int REQUEST_SHARE_GOOGLE_PLUS = 1;
	private static final int REQUEST_INVITE = 0;
	private static final int PLUS_ONE_REQUEST_CODE = 12;
	AppUtils appUtils;

	private GoogleApiClient mGoogleApiClient;
	PlusOneButton mPlusOneButton;


	/**
	 * The callback manager and login callback are set up only once, while both trackers are
	 * created once and restarted on every call.
	 */
	public void initFB() {
		facebookManager = FacebookManager.getInstance();
		facebookManager.setContext(this);

		if(callbackManager==null) {
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, facebookManager.loginResult);
		}

		if(profileTracker==null) {
			profileTracker = new ProfileTracker() {
				@Override
				protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {  
					// Profile changes act only while this screen is resumed and a profile is
					// present.
					if (is_share_onTop) {
						if(currentProfile!=null) {
							onProfileChanged();                    		                   
						}
					} 
				}
			};
		}
		// Started here and stopped by each share and invite callback and by onDestroy.
		profileTracker.startTracking();            

		if(accessTokenTracker==null) {
			accessTokenTracker = new AccessTokenTracker() {
				@Override
				protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
					if (is_share_onTop) {
					}
				}
			};
		}
		accessTokenTracker.startTracking(); 
	}

	public void shareOnFacebook() {
		// Without a working connection an alert is shown and no share is attempted.
		if(!NetworkUtils.isInternetWorking(this)){
			NetworkUtils.buildNetworkAlertDialogWithOKButton(this, getString(R.string.networkError), getString(R.string.checkInternetConnection)).show();                		
		} else {
			handleSharing();
		}
	}


	@Override
	public void postOnFB(ShareDialog shareDialog) {
		ShareLinkContent linkContent = new ShareLinkContent.Builder()                
		.setContentUrl(Uri.parse("https://www.facebook.com/ExampleGamePage"))        
		.build();
		// The link is shown only if the share dialog can present link content; otherwise nothing
		// happens and no callback fires.
		boolean canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
		if (canPresentShareDialog) {
			shareDialog.show(linkContent);
		} 
	}


	public void handleSharing() {
		try {
			// The ShareDialog is created once and reused; a callback is registered on each call.
			if(shareDialog==null)
				shareDialog = new ShareDialog(this);

			FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
				public void onCancel() {

					// All three outcomes reset pendingSharing and stop both trackers; only success
					// closes the screen.
					pendingSharing = 0;
					try{
						if(accessTokenTracker!=null)
							accessTokenTracker.stopTracking();
					}catch(Throwable t){
					}
					try{
						if(profileTracker!=null)
							profileTracker.stopTracking();
					}catch(Throwable t){
					}

					((GameApplication) getApplication()).trackEvent(__NAME, __SHARE, __SHAREFB, __SHARECLOSE);
				}

				@Override
				public void onError(FacebookException error) {

					pendingSharing = 0;
					try{
						if(accessTokenTracker!=null)
							accessTokenTracker.stopTracking();
					}catch(Throwable t){
					}
					try{
						if(profileTracker!=null)
							profileTracker.stopTracking();
					}catch(Throwable t){
					}
					((GameApplication) getApplication()).trackEvent(__NAME, __SHARE, __SHAREFB, __SHAREFAIL);
					showToastShort("Sharing Coupon code Failed!");
				}

				@Override
				public void onSuccess(Sharer.Result result) {

					pendingSharing = 0;
					try{
						if(accessTokenTracker!=null)
							accessTokenTracker.stopTracking();
					}catch(Throwable t){
					}
					try{
						if(profileTracker!=null)
							profileTracker.stopTracking();
					}catch(Throwable t){
					}
					((GameApplication) getApplication()).trackEvent(__NAME, __SHARE, __SHAREFB, __SHARESUCCESS, getCouponCodeType());
					finish();
				}
			};

			// Registration must come before showing so the result routed through onActivityResult
			// reaches this callback.
			shareDialog.registerCallback(callbackManager, shareCallback);    
			postOnFB(shareDialog);
		} catch (Throwable e) {
		}
	}

	private ShareDialog shareDialog;

	/**
	 * Only checked against 1 in onProfileChanged; the Facebook callbacks set it back to 0.
	 */
	int pendingSharing = 0;


	@Override
	protected void onDestroy()
	{
		// Trackers are stopped before super.onDestroy; each stop is guarded against null.
		try{
			if(accessTokenTracker!=null)
				accessTokenTracker.stopTracking();
		}catch(Throwable t){
		}
		try{
			if(profileTracker!=null)
				profileTracker.stopTracking();
		}catch(Throwable t){
		}	

		super.onDestroy();      
	}  


	public  String getCouponCode() {
		// Uses the first seven UUID characters in upper case, e.g. "a1b2c3d4e5" gives "A1B2C3D"; a
		// null or shorter UUID gives RCOUPON.
		if(MWDeviceGlobals.UUID!=null && MWDeviceGlobals.UUID.length()>=7) {
			return MWDeviceGlobals.UUID.substring(0,7).toUpperCase();	
		} else {
			return "RCOUPON";
		}
	}

	public int getCouponCodeType() {
		// 0 when getCouponCode derives from the UUID, -1 when it returns RCOUPON; used as a
		// tracking value.
		if(MWDeviceGlobals.UUID!=null && MWDeviceGlobals.UUID.length()>=7) {
			return 0;	
		} else {
			return -1;
		}
	}

	public void shareOnFb() {
		try {
			// initFB must run first so callbackManager exists when handleSharing registers the
			// share callback.
			initFB();
			shareOnFacebook();		
		} catch (Throwable e) {
		}
	}


	public void inviteFbFriends() {
		inviteFB();
	}
	public void showToastShort(String toast){
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}
	public void showToastLong(String toast){
		Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
	}
	public void postOnTwitter() {

		if(!NetworkUtils.isInternetWorking(this)){
			NetworkUtils.buildNetworkAlertDialogWithOKButton(this, getString(R.string.networkError), getString(R.string.checkInternetConnection)).show();                		
		} else {
			// The message is handed to the Twitter flow through the static MWActivity.SHARE_MSG
			// field before login starts.
			MWActivity.SHARE_MSG = getShareMsgNew();
			TwitActivity.loginToTwitter(this);					
		}
	}



	public void inviteFB() {
		try {
				initFB();				
		
					// When the invite dialog cannot be shown, nothing happens and no callback or
					// toast follows.
					if(AppInviteDialog.canShow()){
						
						FacebookCallback<AppInviteDialog.Result> shareCallback = new FacebookCallback<AppInviteDialog.Result>(){
							@Override
							public void onCancel() {
								
								pendingSharing = 0;
								try{
									if(accessTokenTracker!=null)
										accessTokenTracker.stopTracking();
								}catch(Throwable t){
								}
								try{
									if(profileTracker!=null)
										profileTracker.stopTracking();
								}catch(Throwable t){
								}
								((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __INVITEFB, __SHARECLOSE);
							}

							@Override
							public void onError(FacebookException error) {
								
								pendingSharing = 0;
								try{
									if(accessTokenTracker!=null)
										accessTokenTracker.stopTracking();
								}catch(Throwable t){
								}
								try{
									if(profileTracker!=null)
										profileTracker.stopTracking();
								}catch(Throwable t){
								}
								((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __INVITEFB, __SHAREFAIL);	
								showToastShort("Sending Coupon code to Friends Failed!");
							}

							@Override
							public void onSuccess(AppInviteDialog.Result result) {
								  
								pendingSharing = 0;
								try{
									if(accessTokenTracker!=null)
										accessTokenTracker.stopTracking();
								}catch(Throwable t){
								}
								try{
									if(profileTracker!=null)
										profileTracker.stopTracking();
								}catch(Throwable t){
								}
								((GameApplication)getApplication()).trackEvent(__NAME, __SHARE, __INVITEFB, __SHARESUCCESS, getCouponCodeType());	
								finish();
							}

						};
						
						// The callback is registered before show so the result routed through
						// onActivityResult reaches it.
						AppInviteDialog inviteDialog = new AppInviteDialog(this);
						inviteDialog.registerCallback(callbackManager,shareCallback );    
						AppInviteContent content = new AppInviteContent.Builder()
						.setApplinkUrl("http://web.example/game/bingo-tambola")
						.setPreviewImageUrl("http://profile.example/im/and_bingo.png")
						.build();

						inviteDialog.show(content);
					} 
		} catch (Throwable e) {
		}

	}
}
