/*
 * Runs the gift shop screen. It shows a grid of gift items the player buys with coins from the
 * game bank, an overlay list for sending owned gifts as a Facebook link share, and a rotating ad
 * banner. Purchases go through ShopItemBuyListener, which takes coins, raises the item count,
 * reports it through ScoreloopSDKManager and shows a result dialog. Sending copies the chosen item
 * into the static gift fields; shareOnFacebook then either logs in first, setting pendingSharing
 * so onProfileChanged resumes the share, or opens the share dialog at once, and a posted share
 * uses up one item. Adapters are kept in listAdapters so notifyAdaptors can refresh every view
 * after purchases, shares or image downloads, while the ad handler reschedules itself until
 * onPause sets stopped.
 */
package com.zalveren.tambola.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.mw.commonutils.ImageDownloader;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpConnection;
import com.mw.commonutils.PAdwhirlLayout;
import com.mw.commonutils.U;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.android.data.GameBank;
import com.zalveren.tambola.android.data.ShopData;
import com.zalveren.tambola.android.scoreloop.ScoreloopSDKManager;
import com.zalveren.tambola.android.user.AccountManager;
import com.zalveren.tambola.android.user.FacebookManager;
import com.zalveren.tambola.android.utils.BaseConnectionCallback;
import com.zalveren.tambola.android.utils.NetworkUtils;
import com.zalveren.tambola.android.utils.TextUtils;
import com.zalveren.tambola.utils.ErrorHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields such as gameData, facebookManager, callbackManager, adMgr and facebookNewLogin are used
 * but not declared here, so they come from the superclass chain.
 */
public class ShopActivity extends AbstractMasterActivity {
		
	private ShopData shopData;
	private GridView shopGridView;
	private ShopGiftsAdaptor shopAdaptor;
	private SendGiftsAdaptor sendAdaptor;
	private GameBank gameBank;
	
	private AccountManager accountManager;
	protected ImageDownloader imageDownloader;
    private ImagesDownloadOverCallback playerImagesDownloadOverCallback;
	
 	private ShareDialog shareDialog;
	public static final String ACCEPT_ACTION = " has accepted your ";
	/**
	 * Joined between the user's display name and giftName when facebookGiftShare builds its
	 * message text.
	 */
	public static final String ACTION = " has gifted you one ";
	public static final String GIFT_ICON_URL="";
	public static final String SEND_GIFT_TITLE = "Buy Gift";
	public static final String APP_URL="http://configservice.example/rdr?appid=YOUR_APP_ID";
	/**
	 * MessageFormat pattern filled in onItemClick with {0} price, {1} gift name and {2} coins left
	 * after the purchase; numbers are formatted by MessageFormat, so 1500 prints as "1,500" in an
	 * English locale.
	 */
	private static final String BUY_GIFT_MESSAGE = "You have just spent " + U.r1 + "{0} to buy a {1}. You are left with " 
												+ U.r1 + "{2}.";
	/**
	 * {0} is the gift name and {1} the coins currently available, as filled in the failed-purchase
	 * branch of onItemClick.
	 */
	private static final String NOT_ENOUGH_COINS = "You do not have enough moeny to buy a {0}. You have "
												+ U.r1 + "{1} left. Play more to earn coins.";
	public static final String APP_NAME= Assets.GAME_NAME;
	public static final String GIFT_DESC= "Play " + Assets.GAME_NAME + " to send amazing gifts to your friends.. ";
	
	/**
	 * Unlike the other static fields here, this one is not set by the send paths; processGiftQuery
	 * takes a parameter of the same name that shadows it.
	 */
	public static int queryType= 0;
	/**
	 * These static fields describe the gift being sent; both send paths set them before
	 * launchFacebook, and giftPosition must still index the same shopData item when
	 * shareCallback.onSuccess runs.
	 */
	public static String giftName= "";
	public static String giftImageUrl= "";
	public static int giftImage = 0;
	public static int giftId = 0;
	public static int giftPosition = 0;
	public static double gidtPrice = 0;

	/**
	 * True while a gift share waits for Facebook login; facebookGiftShare and every share callback
	 * reset it to false.
	 */
	boolean pendingSharing = false;
	private String facebookId;

	/**
	 * Counts consecutive failures of processGiftQuery; success resets it, and it also goes back to
	 * zero when the third failure opens the retry dialog.
	 */
	int counterforGiftQuery;
    private ProgressDialog busyDialog;

	/**
	 * Null until the ad handler first fetches an ad; onStart and onStop clear it so a fresh ad is
	 * requested on the next run.
	 */
	public View nextAdView = null;
	/**
	 * Set by onPause and cleared by onResume; the ad handler does nothing while it is true, which
	 * ends its self-rescheduling.
	 */
	boolean stopped = false;
	RelativeLayout layout = null;

	// Places the ad view in the bottom right corner and refreshes it every 30 seconds while not stopped
	private Handler adHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message that arrives after onPause falls through here and posts no follow-up, so
			// the refresh chain stops.
			if (!stopped) {
				try {
					if (nextAdView == null) {
						nextAdView = adMgr.getAd(ShopActivity.this);
						// Converts 320x50 dp to pixels with rounding: at density 1.5, 320*1.5+0.5
						// = 480.5 truncates to 480 and 50*1.5+0.5 = 75.5 to 75.
						float scale = getResources().getDisplayMetrics().density;
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (320 * scale + 0.5f),
								(int) (50 * scale + 0.5f));
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						try {
							// adMgr.adwhirlLayout is removed from any current parent before the
							// add, because addView throws if a child already has a parent.
							ViewGroup parent = (ViewGroup) adMgr.adwhirlLayout.getParent();
							if (parent != null) {
								parent.removeView(adMgr.adwhirlLayout);
							}
						} catch (Exception ex) {
						}
						layout.addView(nextAdView, lp);
						layout.invalidate();
					} else {
						float scale = getResources().getDisplayMetrics().density;
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (320 * scale + 0.5f),
								(int) (50 * scale + 0.5f));
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						try {
							ViewGroup parent = (ViewGroup) nextAdView.getParent();
							if (parent != null) {
								parent.removeView(nextAdView);
							}
						} catch (Exception ex) {
						}
						layout.addView(nextAdView, lp);
						layout.invalidate();
					}
				} catch (Exception ex) {
				}
				// The next refresh is posted 30000 ms ahead only while the activity is not
				// stopped.
				if (!stopped) {
					Message m = new Message();
					adHandler.sendMessageDelayed(m, 30000);
				}
			}
		}
	};

	/**
	 * At most one gift query is referenced here; processGiftQuery stops and drops any earlier
	 * connection before it creates a new one.
	 */
	private MWHttpConnection connection = null;
	/**
	 * Every adapter that shows shopData; notifyAdaptors walks this list.
	 */
	private ArrayList<BaseAdapter> listAdapters = new ArrayList<BaseAdapter>();

	
	@Override
	protected void onStart() {
		super.onStart();
		nextAdView = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All setup runs in one try block, so if a step throws, the steps after it in that block
		// are skipped without notice and the screen may lack adapters or listeners.
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_shop);	
			
	        // gameData has to be loaded before gameBank and shopData, which are read from it.
	        gameData = GameApplication.getInstance().getGameData();
	        gameBank = gameData.getGameBank();

	        accountManager = AccountManager.getInstance();
	        facebookManager = FacebookManager.getInstance();
	        
	        shareDialog = new ShareDialog(this);
	        // Registering with callbackManager lets onActivityResult route share results to
	        // shareCallback.
	        shareDialog.registerCallback(callbackManager, shareCallback);
	        shopData = gameData.getShopData();
	       		    	
	    	shopGridView = (GridView) findViewById(R.id.shopItemsGrid);
	    	shopAdaptor = new ShopGiftsAdaptor();		
	    	shopGridView.setAdapter(shopAdaptor);
	    	registerAdapter(shopAdaptor);
	    	
	    	shopGridView.setOnItemClickListener(new ShopItemBuyListener());
	    	
		    Button sendGiftsButton = (Button)findViewById(R.id.sendGiftsButton);		   
		    sendGiftsButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					try{
						sendGift();
					}
					catch (Exception ex) {
					}
				}
			});
		    
		    // When the shared downloader reports finished images, the callback refreshes every
		    // registered adapter.
		    imageDownloader = GameApplication.getInstance().getImageDownloader();
	    	if(null != imageDownloader) {
	    		playerImagesDownloadOverCallback = new ImagesDownloadOverCallback();
	    		imageDownloader.setImageDownloadCallback(playerImagesDownloadOverCallback);
	    	}
		}
		 catch (Exception ex) {	
			
		 }
	        // Set outside the setup try block, so the ad handler still has its container even when
	        // earlier setup failed.
	        layout = (RelativeLayout) findViewById(R.id.gameActivityAdContainer);
			
	        try
	    	{
	    		ViewGroup vg = (ViewGroup)findViewById(R.id.shopparent);
	    		TextUtils.applyGameScreenFont(this,vg);
	    	}	
	        catch(Throwable t)
	    	{
	    		ErrorHandler.handleException(t);
	    	}
	}
	
	@Override
	public void onPause() {
	    // Setting stopped first means any pending ad message does nothing; the ad view is then
	    // removed and ads are stopped.
	    super.onPause();   
	    stopped=true;
		try{
			if( nextAdView!=null ) {
				layout.removeView(nextAdView);
				((PAdwhirlLayout) adMgr.adwhirlLayout).stopAds();
			}
		}
		
		catch (Exception ex) {
		}
	}

	
	/**
	 * The dialog cannot be cancelled with back or an outside tap; the OK button's empty listener
	 * relies on AlertDialog closing itself when a button is pressed.
	 */
	public void showPurchaseSuccessDialog(String SPEND_MSG)
	{
	   	 LayoutInflater factory = LayoutInflater.from(this);
	     final View buyinfoview = factory.inflate(R.layout.shoppopupbuyview, null);
	     TextView tv=(TextView)buyinfoview.findViewById(R.id.buy_info_view);
	     final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	     alertDialog.setTitle("Purchase Successful");
	     tv.setText(SPEND_MSG);
	     alertDialog.setView(buyinfoview);
	     alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

		    public void onClick(DialogInterface dialog, int which) {

		    }
	    });
	     alertDialog.setCancelable(false);
	     alertDialog.show();

	}
	public void handleShare(View v) {
		// Opens NewShareActivity, passing AppUtilsCallBack.SHARE under the "##intent_from##" key
		// and false under "act".
		Intent i = new Intent(this,NewShareActivity.class);
		i.putExtra ("##intent_from##", AppUtilsCallBack.SHARE);
		i.putExtra("act", false);
		startActivity(i);
	}

	protected void onResume() {
		super.onResume(); 
		try {
			// Resets the "#s_ssbeginscore_s#" config entry to 0.0 on each resume; failures are
			// ignored.
			MWDeviceGlobals.config.put("#s_ssbeginscore_s#", 0.0);
		} catch (Throwable t) {}
		
		// Clearing stopped before sending the message lets the ad handler place an ad at once and
		// start its 30-second chain again.
		stopped=false;
		Message adMsg=new Message();
	    adHandler.sendMessage(adMsg);		
	    try{
			 
			((PAdwhirlLayout) adMgr.adwhirlLayout).startAds();
		}
		catch (Exception ex) {
		}
	}

	public void onStop() {
		super.onStop();
		nextAdView=null;
	}

	private class ShopItemBuyListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			try{
				ShopData.GiftItem giftItem = shopAdaptor.getItem(position);
				// Takes the success branch only when gameBank.useCoins accepts the price. With
				// price 50 and 120 coins, the dialog reports 50 spent and whatever
				// getAvailableCoins returns after the purchase.
				if (gameBank.useCoins(giftItem.price)) {
					giftItem.addItem();
					shopAdaptor.notifyDataSetChanged();
					// Reports the new owned count and item mode, using the bank's incremented
					// counter as the first value.
					ScoreloopSDKManager.getInstance().sendShopItem(gameBank.incrementCounter(), giftItem.getCount(), giftItem.itemMode);
					showPurchaseSuccessDialog(MessageFormat.format(BUY_GIFT_MESSAGE, giftItem.price, giftItem.name, gameBank.getAvailableCoins()));
				}
				
				else {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ShopActivity.this);
					builder.setTitle("Purchase Failed");
					builder.setMessage(MessageFormat.format(NOT_ENOUGH_COINS, giftItem.name, gameBank.getAvailableCoins()));
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) { }
					}).show();
				}
			}catch (Exception ex) {
			}
		}
	}

	/**
	 * The activity's dataChanged has its own try block, so a failure there is logged and
	 * notifyAdaptors still runs.
	 */
	private class ImagesDownloadOverCallback implements ImageDownloader.ImageDownloadCallback {
        public void dataChanged() {
        	try{
	    		try {
	    			ShopActivity.this.dataChanged();
	    		} catch (Throwable t) { ErrorHandler.handleException(t); }			
				notifyAdaptors();
			}catch (Exception ex) {
			}
        }
	}
		
	/**
	 * Adds an adapter only once, so notifyAdaptors never refreshes the same adapter twice.
	 */
	private void registerAdapter(BaseAdapter adapter) {
		try{
			if (!listAdapters.contains(adapter)) {
				listAdapters.add(adapter);
			}
		}catch (Exception ex) {
		}
	}

	@SuppressWarnings("unused")
	private void unregisterAdapter(BaseAdapter friendAdapter) {
		try{
			if (listAdapters.contains(friendAdapter)) {
				listAdapters.remove(friendAdapter);
			}
		}catch (Exception ex) {
		}
	}

	private void notifyAdaptors() {
		try{
			for (BaseAdapter adapter : listAdapters) {
				adapter.notifyDataSetChanged();
			}
		}catch (Exception ex) {
		}
	}

	/**
	 * Stored as the row's tag and the send button's tag; position is rewritten on each getView, so
	 * the shared click listener reads the row's current item after recycling.
	 */
	private class ViewHolder {
		int position;

		ImageView picture;

		TextView details;
		
		Button btnSend;
		Button btnAccept;
	}

	
	/**
	 * Shows the overlay containers and clears earlier content. The layout is inflated against the
	 * parent so its layout params apply, but with attachToRoot false, so the font can be set
	 * before it is added.
	 */
	protected void setContentViewforDialog(int layoutID) {
		findViewById(R.id.dialogparentparent).setVisibility(View.VISIBLE);
		RelativeLayout parent = (RelativeLayout)findViewById(R.id.dialogparent);
		parent.setVisibility(View.VISIBLE);
		parent.removeAllViews();
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup viewGroup = (ViewGroup)inflater.inflate(layoutID, parent, false);
		TextUtils.applyGameScreenFont(this,viewGroup);
		parent.addView(viewGroup);
	}

	
	
	/**
	 * Reads shopData directly on each call, so counts changed by purchases or shares appear after
	 * notifyDataSetChanged.
	 */
	private class ShopGiftsAdaptor extends BaseAdapter {
		@Override
		public int getCount() {
			return shopData.getCount();
		}

		@Override
		public ShopData.GiftItem getItem(int position) {
			return shopData.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			// not used
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup shopItemView = null;
			if (convertView != null) {
				shopItemView = (ViewGroup) convertView;
			} else {
				// Fonts are applied only when a row is newly inflated; recycled rows keep the font
				// they already have.
				shopItemView = (ViewGroup) getLayoutInflater().inflate(R.layout.profile_item_view, parent, false);
				try
				 {
					ViewGroup vg = (ViewGroup)shopItemView.findViewById(R.id.profileItemViewParent);
					 TextUtils.applyGameScreenFont(ShopActivity.this,vg);
				 }	
				 catch(Throwable t)
				 {
					ErrorHandler.handleException(t);
				 }
			}
			
			ShopData.GiftItem giftItem = getItem(position);

			ImageView giftImage = (ImageView) shopItemView.findViewById(R.id.giftImage);
			giftImage.setImageResource(giftItem.imageResourceId);
			TextView giftPriceText = (TextView) shopItemView.findViewById(R.id.giftPriceText);
			giftPriceText.setText(U.r1 + giftItem.price);
			TextView giftStatusText = (TextView) shopItemView.findViewById(R.id.giftStatusText);
			String message;
			// Only the first cell starts with "You own". A count of 3 with name X shows "You own
			// (3) X(s)" there and "(3) X(s)" elsewhere.
			if (position==0) message = "You own ({0}) {1}(s)";
			else message = "({0}) {1}(s)";
			giftStatusText.setText(MessageFormat.format(message, giftItem.getCount(), giftItem.name));
			return shopItemView;
		}
	}

	/**
	 * Lists the same shopData items as the shop grid, but each row's send button is enabled only
	 * when the player owns at least one of that item.
	 */
	private class SendGiftsAdaptor extends BaseAdapter {
		@Override
		public int getCount() {
			return shopData.getCount();
		}

		@Override
		public ShopData.GiftItem getItem(int position) {
			return shopData.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			// not used
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup shopItemView = null;
			if (convertView != null) {
				shopItemView = (ViewGroup) convertView;
			} else {
				shopItemView = (ViewGroup) getLayoutInflater().inflate(R.layout.gift_item, parent, false);
				ViewHolder holder = new ViewHolder();
				
				holder.picture= (ImageView) shopItemView.findViewById(R.id.gift_item_picture);
				holder.details= (TextView) shopItemView.findViewById(R.id.gift_item_details);
				holder.btnSend = (Button) shopItemView.findViewById(R.id.gift_item_btn_send);
				// The listener is created once per inflated row and finds its item through the
				// holder tag, not a captured position.
				holder.btnSend.setOnClickListener(new Button.OnClickListener()
				{
					public void onClick(View v) 
					{
						try{
							ViewHolder holder = (ViewHolder) v.getTag();
							ShopData.GiftItem giftItem = getItem(holder.position);
							giftName = giftItem.name;
							gidtPrice = giftItem.price;
							giftImageUrl = giftItem.imageUrl;
							giftImage = giftItem.imageResourceId;
							giftId = giftItem.id;
							giftPosition = holder.position;
							launchFacebook("");
						}
						catch (Exception ex) {
						}
					}
				});
				shopItemView.setTag(holder);
				holder.btnSend.setTag(holder);
				 try
				 {
					ViewGroup vg = (ViewGroup)shopItemView.findViewById(R.id.gift_item);
					TextUtils.applyGameScreenFont(ShopActivity.this,vg);
				 }	
				 catch(Throwable t)
				 {
					ErrorHandler.handleException(t);
				 }
			}

			ViewHolder holder = (ViewHolder) shopItemView.getTag();

			holder.position = position;
			holder.picture.setImageResource(getItem(holder.position).imageResourceId);	
		

			// A count of 0 disables the button, so an unowned item cannot be sent from its row
			// button.
			if(getItem(holder.position).getCount() > 0) {

					holder.details.setText("You own "+getItem(holder.position).getCount()+" "+getItem(holder.position).name);

					holder.btnSend.setEnabled(true);
			}			
				else {

					holder.details.setText("You don't own any "+getItem(holder.position).name);

					holder.btnSend.setEnabled(false);
				}
			
			return shopItemView;
		}
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes results to the Facebook callback manager, which completes the login started in
		// shareOnFacebook and the share dialog's shareCallback.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}	
	
	/**
	 * Opens the send_gifts overlay and then fills its list; fetchSendGiftData needs the overlay
	 * inflated first, because it looks up R.id.giftList.
	 */
	protected void sendGift() {
	  try	{
		setContentViewforDialog(R.layout.send_gifts);

		fetchSendGiftData();
	  } catch (Exception ex) {
	 }
	}
	
	public void fetchSendGiftData() {
		
		// The adapter is created and registered only once; the list view is looked up again each
		// time because the overlay is re-inflated.
		if(sendAdaptor == null){
			sendAdaptor = new SendGiftsAdaptor();
			registerAdapter(sendAdaptor);
		}

		ListView sendGiftList = (ListView) findViewById(R.id.giftList);
		sendGiftList.setAdapter(sendAdaptor);
		sendGiftList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			// Tapping a row starts a send even when the item count is 0; only the row's button is
			// disabled in that case.
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try{
					ShopData.GiftItem giftItem = sendAdaptor.getItem(position);
					giftName = giftItem.name;
					gidtPrice = giftItem.price;
					giftImageUrl = giftItem.imageUrl;
					giftImage = giftItem.imageResourceId;
					giftId = giftItem.id;
					giftPosition = position;
					launchFacebook("");
				}catch (Exception ex) {
				}
			}
		});
		
	}
	
	 public void launchFacebook(String piggyBackData)
	 	{
		   // Always goes on to shareOnFacebook.
		   shareOnFacebook();

	 	}


	@Override
	public void onProfileChanged() {
			super.onProfileChanged();
           // Finishes a share that was waiting on login once the profile is updated.
           if(pendingSharing) {
        	   facebookGiftShare();
           }
		
	}


	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
	    @Override
	    public void onCancel() {
			// Cancel, error and success all clear pendingSharing, so a later profile change won't
			// start the share again.
			pendingSharing = false;
		
	    }

	    @Override
	    public void onError(FacebookException error) {
			pendingSharing = false;
		
	    }

	    @Override
	    public void onSuccess(Sharer.Result result) {
			pendingSharing = false;
	        // Only a result with a post id uses up an item; useItem is called only when the count
	        // is above zero, and the adapters are refreshed either way.
	        if (result.getPostId() != null) {
	            ShopData.GiftItem giftItem = shopData.getItem(giftPosition);
	    		if(giftItem.getCount() > 0) {
	    			giftItem.useItem();
	    			ScoreloopSDKManager.getInstance().sendShopItem(gameBank.incrementCounter(), giftItem.getCount(), giftItem.itemMode);

	    		}
	    		notifyAdaptors();
	    	}
	    }
	};
	

	 
	 public void shareOnFacebook()
	 {
	    	// Without a working connection, a network alert is shown and nothing else happens.
	    	if (!NetworkUtils.isInternetWorking(this))
	    	{
	    		Dialog networkDialog = NetworkUtils.buildNetworkAlertDialogWithOKButton(
	    				this,
	    				getString(R.string.networkError),
	    				getString(R.string.checkInternetConnection));
	    		networkDialog.show();
	    		return;
	    	}
	 
	   AccessToken accessToken = AccessToken.getCurrentAccessToken();
	     // No access token: asks for read permissions, sets facebookNewLogin to 1 and marks the
	     // share as pending so onProfileChanged can finish it after login.
	     if(accessToken == null) {
	    	pendingSharing = true;
	    	facebookNewLogin = 1;
	    	LoginManager.getInstance().logInWithReadPermissions( this, Arrays.asList("public_profile", "email" , "user_friends"));         
	     }
	     else {
	    	 facebookGiftShare();
	     }
	    }
	 
		public void facebookGiftShare() {
			pendingSharing = false;

		if (shareDialog == null){
	        shareDialog = new ShareDialog(this);
			}
	        // The callback is registered again on every share, including when shareDialog was just
	        // created.
	        shareDialog.registerCallback(callbackManager, shareCallback);

	     String contentTitle = getString(R.string.app_name);
			String contentDescription =  GIFT_DESC;
			// The shared image is whatever giftImageUrl the last send path stored.
			String imageUrl = giftImageUrl;                 
			String msg ="";
			msg = gameData.getUser().getDisplayName() + ACTION + giftName;
			String linkUrl = APP_URL;

	    	  boolean canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
	    		ShareLinkContent linkContent = new ShareLinkContent.Builder()
	   	    	.setContentTitle(contentTitle)
	   	    	.setContentDescription(contentDescription)
	   	    	.setContentUrl(Uri.parse(linkUrl))
	   	    	.setImageUrl(Uri.parse(imageUrl))
	   	    	.build();

	    		// When ShareDialog cannot show link content, nothing is shown and shareCallback
	    		// never runs.
	    		if (canPresentShareDialog) {
	    		    shareDialog.show(linkContent);
	    		} 
	 }


@SuppressWarnings("unused")
public void processGiftQuery(final String query, final int queryType)
	{
	 	Button btnAcceptAll = (Button)findViewById(R.id.acceptAllGifts);
	 	View noGiftsMessage = findViewById(R.id.acceptGiftsNotAvailable);
	 	// Query type 2 shows a cancelable busy dialog, hides the accept-all button and shows the
	 	// no-gifts message before the request starts.
	 	if(queryType == 2){
			busyDialog = ProgressDialog.show(ShopActivity.this, "", getString(R.string.please_wait), true,true);
			btnAcceptAll.setVisibility(View.INVISIBLE);
			noGiftsMessage.setVisibility(View.VISIBLE);
	 	}
		if (this.connection != null) {
			 this.connection.stopAndCleanup();
			this.connection = null;
	   	}
		this.connection = new MWHttpConnection(query, new BaseConnectionCallback() {
			// The byte-buffer success path only closes the busy dialog and clears the connection.
			public void connectionSuccessful(MWHttpConnection c, byte[] buffer, int length) {
				try{
					try {
						if (busyDialog != null && busyDialog.isShowing()) {
							busyDialog.dismiss();
						}
					} catch (Exception e) { 
					}
					connection = null;
				}catch (Exception ex) {
				}
			}
			
			public void connectionSuccessful(MWHttpConnection c, String data) {
				try{
						try {
							if(busyDialog != null && busyDialog.isShowing()) {
									busyDialog.dismiss();
							}

							counterforGiftQuery=0;

							// Types 1, 3 and 4 show short toasts, type 5 parses the "newgifts"
							// array, and any other type shows nothing; parse errors go to
							// ErrorHandler.
							switch(queryType){
							case 1:

								Toast ti= Toast.makeText(ShopActivity.this,"Gift sent!! ",0);
                                ti.show();
                                break;
							case 3:
								Toast.makeText(ShopActivity.this,"All Gifts Accepted!! ",0).show();

                                break;
							case 4:
								Toast.makeText(ShopActivity.this,"Gift Accepted!! ",0).show();
                                break;
							case 5:
								
								JSONObject giftsResponse=new JSONObject(data);
								JSONArray jArr = giftsResponse.getJSONArray("newgifts");
								jArr.length();

                                break;
								
							}

						} catch (Exception e) { 
							
							ErrorHandler.handleException(e);
						}
						connection = null;
					}catch (Exception ex) {
					}
			}
			
			public void connectionFailed(MWHttpConnection c, int statusCode, String message) {
				try{
					try {
						if(busyDialog != null && busyDialog.isShowing()) {
								busyDialog.dismiss();
						}
						// The first two consecutive failures retry at once with the same query and
						// type. On the third, counter 3 reaches the limit, is reset to 0 and the
						// retry dialog is shown, so three attempts are made before the player is
						// asked.
						counterforGiftQuery++;
						if (counterforGiftQuery>=3) {
							counterforGiftQuery = 0;
							final Dialog dialog = new Dialog(ShopActivity.this, R.style.Theme_Dialog_Translucent);
					        dialog.setContentView(R.layout.retrydialoglayout);
					        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					        lp.copyFrom(dialog.getWindow().getAttributes());
					        // The dialog window fills the screen width and wraps its content
					        // height.
					        lp.width=WindowManager.LayoutParams.FILL_PARENT;
					        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
					        // set the new Layout parameters
					        dialog.getWindow().setAttributes(lp);
					        

					        TextView tv =(TextView) dialog.findViewById(R.id.title);
					        tv.setText("" + getString(R.string.networkError));
					        
					        TextView tv1 =(TextView) dialog.findViewById(R.id.message);
					        tv1.setText("" + getString(R.string.checkInternetConnection));
					        
					        Button btn_retry = (Button) dialog.findViewById(R.id.btn_retry);
					        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
					        btn_retry.setOnClickListener(new View.OnClickListener() {
								
								public void onClick(View v) {
									try{
										dialog.dismiss();
	
										// Retry starts a fresh round of three attempts, since the
										// counter was reset before the dialog opened.
										processGiftQuery(query,queryType);
									}catch (Exception ex) {
									}
								}
							});
					         btn_cancel.setOnClickListener(new View.OnClickListener() {
									
									public void onClick(View v) {
										try{
											dialog.dismiss();
										}catch (Exception ex) {
										}
									}
								});  
					         
					      ViewGroup dialogParent = (ViewGroup) dialog.findViewById(R.id.retrydialogParent);
						   TextUtils.applyGameScreenFont(ShopActivity.this,dialogParent);
						   dialogParent.invalidate();
						   
					        dialog.show();
						}
						else{
							processGiftQuery(query,queryType);
						}
					} catch (Exception e) { 
					}
					connection = null;
				}catch (Exception ex) {
				}
			}
		});
		this.connection.fetch();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On an initial back press, MWActivity.ShowBestDeal is always set. An open overlay is then
		// closed and false is returned, so the activity stays open; otherwise the key goes to the
		// superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			try {					
				MWActivity.ShowBestDeal = true;
				RelativeLayout parent = (RelativeLayout)findViewById(R.id.dialogparent);
				if(parent.getChildCount() > 0) {
					removeDialog(true);
					return false;
				}
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
	public void onCancelDialog(View view){
		// Closes the overlay with the flag false; the back-key path passes true.
		removeDialog(false);
	}

	void removeDialog(boolean isbackpressed) {
		try {
			
			RelativeLayout parent = (RelativeLayout)findViewById(R.id.dialogparent);
			// Hides both overlay containers and drops their content, which is the state onKeyDown
			// checks through the child count.
			findViewById(R.id.dialogparentparent).setVisibility(View.GONE);
			parent.removeAllViews();
			parent.setVisibility(View.GONE);

			// Only asks the runtime to collect the discarded overlay views; the system decides
			// when collection happens.
			System.gc();
			
		} catch (Exception e) {
		}
	}


}
