/*
 * A process-wide Handler that reacts to the Facebook user lookup by creating a server account or
 * syncing the existing one. Callers must pass the current screen through setActivity before a
 * GET_USER message arrives, because every outcome is reported back through that activity. A new
 * player gets a create-user query. For a logged-in player the Facebook values are applied locally
 * and an update query is sent, and its reply replaces the stored AccountUser.
 */
package com.zalveren.tambola.android;

import android.os.Handler;
import android.os.Message;

import com.mw.commonutils.MWHttpConnection;
import com.zalveren.tambola.android.user.AccountManager;
import com.zalveren.tambola.android.user.AccountUser;
import com.zalveren.tambola.android.user.FacebookManager;
import com.zalveren.tambola.android.utils.BaseConnectionCallback;

public class FacebookResponseHandler  extends Handler {
	private AbstractMasterActivity activity;
	private static FacebookResponseHandler selfInstance = null;
	/**
	 * The no-argument Handler constructor binds to the Looper of the creating thread, so the first
	 * getInstance call decides where messages run.
	 */
	private FacebookResponseHandler() {
		
	}
	
	public static FacebookResponseHandler getInstance() {
		if (selfInstance == null) {
			selfInstance = new FacebookResponseHandler();
		}
		return selfInstance;
	}
	
	public void setActivity(AbstractMasterActivity act) {
		this.activity = act;
	}
	
	@Override
    public void handleMessage(Message msg) 
    {
		// Exceptions thrown while handling, including those from an unset activity, are caught and
		// dropped.
		try {
	        switch(msg.what) {
	        // account creation callback
	        case FacebookManager.GET_USER:
		        	// A lookup that produced no user is reported as an account creation failure.
		        	if(FacebookManager.getInstance().facebookUser==null){
		        		activity.showAccountCreationFail();
		        	} else {
		        		//if user is new user...go in this way
			        	try {
			        		if(!GameApplication.getInstance().isLoggedIn()){
			        			String fbUserCreationQuery = activity.userManager.getCreateUserQuery(activity.gameData.getUdid(), 
			        					FacebookManager.getInstance().facebookUser.getId(), 
			        					FacebookManager.getInstance().facebookUser.getName(), 
			        					FacebookManager.getInstance().facebookUser.getPicture());
			        			activity.createUser(fbUserCreationQuery, true);
			        		} else {//logged in user, we have to sync here
			        			activity.startUpdate();
			        			activity.applyFacebookValues(FacebookManager.getInstance().facebookUser);
			        			String query = activity.userManager.getUpdateFacebookQuery(activity.gameData.getUdid(), 
			        					"", 
			        					FacebookManager.getInstance().facebookUser.getId(),
			        					FacebookManager.getInstance().facebookUser.getPicture(), 
			        					activity.gameData.getUser());
			        			// The connection is stored on the activity. A text reply is parsed
			        			// into the new account user, a byte reply counts as done but
			        			// unsuccessful, and a failed request counts as failed.
			        			activity.accountCreationConnection = new MWHttpConnection(query, new BaseConnectionCallback(){
			        				@Override
				        			public void connectionSuccessful(MWHttpConnection mwhttp, String msg) {
			        					AccountUser au = AccountManager.parseAccountResponse(msg);
			        					GameApplication.getInstance().getGameData().setUser(au);
			        					activity.onAccountCreationDone();
					        		}
			        				@Override
					        		public void connectionSuccessful(MWHttpConnection mwhttp, byte[] bytes,
					    					int length) {
			        					activity.onAccountCreationDoneButUnsuccessful();        					
					        		}
			        				@Override
					        		public void connectionFailed(MWHttpConnection mwhttp,
					        				int response, String errorMessage) {
			        					activity.onAccountCreationFailed();
			        				}
			        			});
			        			activity.accountCreationConnection.fetch();
			        		}		        		
			        	}
			        	catch(Exception e) {
			        		activity.showAccountCreationFail();
			        	}
		        		// Drops any queued GET_USER messages so a repeated callback does not create or
		        		// update the account twice. This is reached only when facebookUser is set.
		        		removeMessages(FacebookManager.GET_USER);
		        	}
	        	break;
	        }
		} catch(Exception e) {
		}
    }
}
