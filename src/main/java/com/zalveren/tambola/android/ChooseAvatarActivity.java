/*
 * Lets the player pick a profile picture, either one of eight bundled avatars in a grid or their
 * Facebook image, and writes the choice straight into the shared game data. The choice is held as
 * an avatar index plus a use-Facebook flag. Choosing Facebook sets the index to -1 so no grid cell
 * shows a tick, and every change refreshes the adapter so the ticks are redrawn. A Handler loop
 * started in onResume places a banner ad in the bottom-right container and reschedules itself
 * every 30 seconds until onPause sets the stopped flag.
 */
package com.zalveren.tambola.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.mw.commonutils.PAdwhirlLayout;
import com.zalveren.tambola.android.utils.NetworkUtils;

import java.util.Arrays;

public class ChooseAvatarActivity extends AbstractMasterActivity {
	
	public View nextAdView=null;
	boolean stopped=false;
	RelativeLayout layout=null;
	/**
	 * Each message attaches nextAdView to the ad container. The layout field must already be set
	 * by onCreate, and it is, because onResume sends the first message.
	 */
	private  Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if(stopped)
        		return;
        	try
    		{
        		if(nextAdView==null)
        		{
	        		nextAdView = adMgr.getAd(ChooseAvatarActivity.this);
		    		float scale = getResources().getDisplayMetrics().density;
		    		// Converts the 320x50 dp banner to pixels with rounding: at density 2.0,
		    		// 320*2+0.5 gives 640 and 50*2+0.5 gives 100.
		    		int dpWidthInPx  = (int) (320 * scale + 0.5f);
		    		int dpHightInPx  = (int) (50 * scale + 0.5f);
		    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpWidthInPx, dpHightInPx);
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					try
					{
						// A View can have only one parent, and addView throws if it already has
						// one, so the ad layout is detached from wherever it sits first.
						ViewGroup p = (ViewGroup) adMgr.adwhirlLayout.getParent();
						if(p!=null)
						p.removeView(adMgr.adwhirlLayout);
					}
					catch(Exception e)
					{
						
					}
					layout.addView(nextAdView, lp);
					layout.invalidate();
        		}
        		else
        		{
        			float scale = getResources().getDisplayMetrics().density;
            		int dpWidthInPx  = (int) (320 * scale + 0.5f);
            		int dpHightInPx  = (int) (50 * scale + 0.5f);
            		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpWidthInPx, dpHightInPx);
        			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        			try
					{
						// On later ticks the same view is detached from its current parent, which
						// may be this container, and added back with fresh layout params.
						ViewGroup p = (ViewGroup) nextAdView.getParent();
						if(p!=null)
						p.removeView(nextAdView);
					}
					catch(Exception e)
					{
						
					}
					layout.addView(nextAdView, lp);
					layout.invalidate();
        		}
    		}
    		catch(Exception e)
    		{
    			
    		}
        	// The loop reschedules only while not stopped, so it ends after onPause; onResume
        	// restarts it with an immediate message.
        	if(!stopped) {
        		Message adMsg = new Message();
	            adHandler.sendMessageDelayed(adMsg, 30000);
	        }            
        } 
    };
	ImageView tick_fb = null;
	ImageAdapter imageAdapter = null;
	
	@Override
	protected void onStart() {
		super.onStart();
		// Clearing the cached view makes the next tick fetch a new ad from adMgr instead of
		// reattaching the old one.
		nextAdView=null;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		nextAdView=null;
	}
	
	@Override
	public void removeSpinningDialogs() {
		hideProgressDialog();
		Toast.makeText(this, "Logging into Facebook failed", Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	public void onProfileChanged() {
		super.onProfileChanged();
		// Runs once the Facebook profile arrives. No grid position matches -1, so the grid drops
		// its tick and the Facebook tick is shown.
		gameData.setPlayerAvatarId(-1);
		gameData.setUseFacebookImage(true);
    	tick_fb.setVisibility(View.VISIBLE); 
    	imageAdapter.notifyDataSetChanged();
    	hideProgressDialog();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_avatar);
		
		gameData = GameApplication.getInstance().getGameData();
		GridView gridView = (GridView) findViewById(R.id.chooseAvatarGridView);
        imageAdapter=new ImageAdapter(this);
        gridView.setAdapter(imageAdapter);
        tick_fb = (ImageView) findViewById(R.id.avatar_tick_fb);
        if(gameData.isUseFacebookImage())
    		tick_fb.setVisibility(View.VISIBLE);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
       {        
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	        {
	        	// Tapping the avatar that is already selected does nothing. Otherwise the grid
	        	// position becomes the stored avatar id, which is also the index into mThumbIds.
	        	if(gameData.getPlayerAvatarId()!=position)
	        	{
		        	gameData.setPlayerAvatarId(position);
		        	gameData.setUseFacebookImage(false);
		        	tick_fb.setVisibility(View.INVISIBLE); 
		        	imageAdapter.notifyDataSetChanged();
	        	}
	        }
       });
        Button useMyFacebookImage = (Button) findViewById(R.id.useMyFacebookImage);
        useMyFacebookImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// With no stored Facebook id the player must connect first. With no network an
				// error dialog is shown. With no access token a login starts, and its result
				// returns through onActivityResult. With an existing token the user is queried and
				// the Facebook image is selected at once.
				if(gameData.getUser().getFacebookId()==null || gameData.getUser().getFacebookId().equals("") || gameData.getUser().getFacebookId().length()<=0)
				{
					if(!NetworkUtils.isInternetWorking(ChooseAvatarActivity.this)){
						showNetworkErrorDialog(R.string.networkError, R.string.checkInternetConnection);
					} else {
						if (AccessToken.getCurrentAccessToken() == null) {
							showProgressDialog(getString(R.string.please_wait));
							facebookNewLogin = 1;
							LoginManager.getInstance().logInWithReadPermissions(ChooseAvatarActivity.this, Arrays.asList("public_profile", "email", "user_friends"));
						} else {
							facebookManager.queryFacebookUser();
							gameData.setPlayerAvatarId(-1);
							gameData.setUseFacebookImage(true);
							tick_fb.setVisibility(View.VISIBLE);
							imageAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// A known Facebook id means the image is already available, so it is selected
					// without any network call.
					gameData.setPlayerAvatarId(-1);
					gameData.setUseFacebookImage(true);
					tick_fb.setVisibility(View.VISIBLE);
					imageAdapter.notifyDataSetChanged();
				}
			}
		});
        layout=(RelativeLayout)findViewById(R.id.gameActivityAdContainer);
        
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    stopped = true;
	    try
		{
	    	// The ad is removed and ad rotation told to stop only when an ad was placed since the
	    	// last onStart.
	    	if(nextAdView!=null)
	    	{
	    		layout.removeView(nextAdView);
	    		((PAdwhirlLayout) adMgr.adwhirlLayout).stopAds();
	    	}
		}
		catch(Exception e)
		{
			
		}
	}
	
    @Override
    protected void onResume() {
       super.onResume();
       stopped = false;
       Message adMsg = new Message();
       adHandler.sendMessage(adMsg);
       try
		{
    	   ((PAdwhirlLayout) adMgr.adwhirlLayout).startAds();
		}
		catch(Exception e)
		{
			   
		}
    }
	
    public void showNetworkErrorDialog(int title, int message) {
        NetworkUtils.buildNetworkAlertDialogWithOKButtonToFinishActivity(this, 
        		getString(title), getString(message)).show();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Forwarding to callbackManager lets the Facebook SDK finish the login started by the
    	// button above.
    	callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    
    public class ImageAdapter extends BaseAdapter 

    {  

     /**
      * Grid position n shows drawable n, so the stored avatar id is an index into this array, from
      * 0 to 7.
      */
     public Integer[] mThumbIds = { R.drawable.avatar_1,R.drawable.avatar_2, R.drawable.avatar_3,R.drawable.avatar_4, 
    		 	R.drawable.avatar_5, R.drawable.avatar_6, R.drawable.avatar_7, R.drawable.avatar_8};

     private Context mContext;  
     
     public ImageAdapter(Context c) 
     { 
            mContext = c; 
      } 
     
     @Override
     public int getCount() 
     { 
           return mThumbIds.length; 
      } 


     @Override
     public Object getItem(int position) 
     { 

       return mThumbIds[position]; 
      } 


     @Override
     public long getItemId(int position) 
     { 

         return 0; 
      } 


     @Override
     public View getView(int position, View convertView, ViewGroup parent) 
     {  
    	    View grid;
           LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
    	   (Context.LAYOUT_INFLATER_SERVICE);
           // Recycled cells are reused as they are; only the image and the tick are reset below,
           // so every part of a cell's state must be set on each call.
           if (convertView == null) 
           {
            grid = new View(mContext);
            grid = inflater.inflate(R.layout.avatar_image, null);          
           } else 
           {
        	   grid = convertView;
           }
           ImageView imageView = (ImageView)grid.findViewById(R.id.avatar_image);
           imageView.setBackgroundResource(mThumbIds[position]);
           ImageView tick = (ImageView)grid.findViewById(R.id.avatar_tick);
           // The tick appears only on the cell whose position equals the stored avatar id; -1
           // leaves every cell unticked.
           if(gameData.getPlayerAvatarId()==position)
        	   tick.setVisibility(View.VISIBLE);
           else
        	   tick.setVisibility(View.INVISIBLE);
           return grid;
      }
   }  
}
