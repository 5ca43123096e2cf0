package com.zalveren.tambola.android.user;

import com.zalveren.tambola.server.RdsServerInfo;
import com.zalveren.tambola.utils.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class AccountUser.
 */
public class AccountUser {

	/** The user id. */
	private String userId = "";

	/** The facebook id. */
	private String facebookId = "";

	/** The display name. */
	private String displayName = "";

	/** The email id. */
	private String emailId = "";

	/** The image url. */
	private String imageUrl = "";

	/** 
	 * The last seen timestamp
	 */
	private String lastPlayedTimeStamp = "";
	
	/** The rds srno. */
	private String rdsId = "";

	/** The rds server info. */
	private RdsServerInfo rdsServerInfo;
	
	/** the chat server info */
	private RdsServerInfo chatServerInfo = new RdsServerInfo();

	public static final String USER_ID = "userId";

	/** The user facebook id. */
	public static final String USER_FACEBOOK_ID = "facebookId";

	/** The user display name. */
	public static final String USER_DISPLAY_NAME = "displayName";

	/** The user email id. */
	public static final String USER_EMAIL_ID = "emailId";

	/** The user image url. */
	public static final String USER_IMAGE_URL = "imageUrl";

	public static final String LAST_PLAYED_TIMESTAMP = "lastPlayedTimeStamp";

	public static final String GCM_REGISTRATION_ID = "gcm_registration_id";

	/** The account rds srno. */
	public static final String ACCOUNT_RDS_ID = "rdsId";

	/** The account rds server. */
	public static final String ACCOUNT_RDS_SERVER = "server";
	
	/** the chat server preference */
	public static final String CHAT_RDS_SERVER = "chatserver";
	
	/**
	 * Gets the user id.
	 * 
	 * @return the user id
	 */
	public String getUserId() {
		return userId == null ? "" : userId;
	}

	/**
	 * Sets the user id.
	 * 
	 * @param userId
	 *            the new user id
	 */
	public void setUserId(String userId) {
		this.userId = userId;
		try{
			if("".equals(displayName) || displayName.length()<=0){
				displayName = this.userId;
			}
		}catch(Exception e){
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Gets the facebook id.
	 * 
	 * @return the facebook id
	 */
	public String getFacebookId() {
		return facebookId == null ? "" : facebookId;
	}

	/**
	 * Sets the facebook id.
	 * 
	 * @param facebookId
	 *            the new facebook id
	 */
	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public boolean isFacebookLogin() {
		return facebookId == null || facebookId.length() <= 0 ? false : true;
	}

	/**
	 * Gets the email id.
	 * 
	 * @return the email id
	 */
	public String getEmailId() {
		return emailId == null ? "" : emailId;
	}

	/**
	 * Sets the email id.
	 * 
	 * @param emailId
	 *            the new email id
	 */
	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	/**
	 * Gets the display name.
	 * 
	 * @return the display name
	 */
	public String getDisplayName() {
		return displayName == null ? "" : displayName;
	}

	/**
	 * Sets the display name.
	 * 
	 * @param displayName
	 *            the new display name
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getRdsId() {
		return rdsId;
	}

	public void setRdsId(String rdsId) {
		this.rdsId = rdsId;
	}

	public RdsServerInfo getRdsServerInfo() {
		return rdsServerInfo;
	}
	
	public RdsServerInfo getChatServerInfo() {
		return chatServerInfo;
	}
	

	public void setRdsServerInfo(RdsServerInfo rdsServerInfo) {
		this.rdsServerInfo = rdsServerInfo;
	}
	  
	  public void setChatServreInfo(RdsServerInfo chatServerInfo) {
			this.chatServerInfo = chatServerInfo;
		}

	public String getLastPlayedTimeStamp() {
		return lastPlayedTimeStamp;
	}

	public void setLastPlayedTimeStamp(String lastPlayedTimeStamp) {
		this.lastPlayedTimeStamp = lastPlayedTimeStamp;
	}

	public String toJsonString() {
		String jsonString = "{}";

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(USER_ID, getUserId());
			jsonObject.put(USER_FACEBOOK_ID, getFacebookId());
			jsonObject.put(USER_EMAIL_ID, getEmailId());
			jsonObject.put(USER_DISPLAY_NAME, getDisplayName());
			jsonObject.put(USER_IMAGE_URL, getImageUrl());
			jsonObject.put(ACCOUNT_RDS_ID, getRdsId());
			if (getRdsServerInfo() != null) {
				jsonObject.put(ACCOUNT_RDS_SERVER, getRdsServerInfo()
						.toJsonString());
			}
			
			if (getChatServerInfo() != null) {
				jsonObject.put(CHAT_RDS_SERVER, getChatServerInfo().buildHostName());
			}
			
			jsonObject.put(AccountUser.LAST_PLAYED_TIMESTAMP, getLastPlayedTimeStamp());
			jsonString = jsonObject.toString(4);
		} catch (JSONException e) {
			ErrorHandler.handleException(e);

		} catch (Exception e) {
			ErrorHandler.handleException(e);

		}
		return jsonString;
	}

	public static AccountUser parseJsonString(String jsonString) {
		AccountUser user = new AccountUser();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			user.setUserId(jsonObject.getString(USER_ID));
			user.setRdsId(jsonObject.getString(ACCOUNT_RDS_ID));
			if(jsonObject.has(ACCOUNT_RDS_SERVER)) {
				user.setRdsServerInfo(RdsServerInfo.parseJsonString(jsonObject
						.getString(ACCOUNT_RDS_SERVER)));
			}
			
			if(jsonObject.has(CHAT_RDS_SERVER)) {
				user.setChatServreInfo(RdsServerInfo.parseIpPort( jsonObject.getString(CHAT_RDS_SERVER)));
			}
			
			if(jsonObject.has(USER_FACEBOOK_ID)){
				user.setFacebookId(jsonObject
						.getString(USER_FACEBOOK_ID));
			}
			if(jsonObject.has(USER_DISPLAY_NAME)){
				user.setDisplayName(jsonObject
						.getString(USER_DISPLAY_NAME));
			}
			if(jsonObject.has(USER_EMAIL_ID)){
				user.setEmailId(jsonObject.getString(USER_EMAIL_ID));
			}
			if(jsonObject.has(USER_IMAGE_URL)){
				user.setImageUrl(jsonObject.getString(USER_IMAGE_URL));
			}
			if(jsonObject.has(LAST_PLAYED_TIMESTAMP)){
				user.setLastPlayedTimeStamp(jsonObject.getString(LAST_PLAYED_TIMESTAMP));
			}
			
			
		} catch (JSONException e) {
			ErrorHandler.handleException(e);

		} catch (Exception e) {

			ErrorHandler.handleException(e);
		}
		return user;
	}

	@Override
	public String toString() {
		return toJsonString();
	}

	public void copyFrom(AccountUser user) {
		if (user != null) {
			userId = user.getUserId();
			facebookId = user.getFacebookId();
			emailId = user.getEmailId();
			displayName = user.getDisplayName();
			imageUrl = user.getImageUrl();
			lastPlayedTimeStamp = user.getLastPlayedTimeStamp();
			rdsId = user.getRdsId();
			rdsServerInfo = user.getRdsServerInfo();
			chatServerInfo = user.getChatServerInfo();
		}

	}

	public void reset() {
		userId = "";
		facebookId = "";
		emailId = "";
		displayName = "";
		imageUrl = "";
		lastPlayedTimeStamp = "";
		rdsId = "";
		rdsServerInfo = null;
		chatServerInfo = null;
	}
}
