/*
 * Holds the player's locally stored game state and converts it to and from one JSON string: device
 * id, server address, account and social-login users, bank, statistics, shop contents, avatar
 * choice and several sync flags. toJsonString writes each nested object as its own JSON string
 * under a key, or an empty string when that object is absent. parseJsonString reads those strings
 * back through each type's own parser. Parsing fills a freshly constructed GameData, so any key it
 * cannot read leaves that field at its constructor default. Errors in either direction are passed
 * to ErrorHandler and not thrown to the caller.
 */
package com.zalveren.tambola.android.data;

import com.zalveren.tambola.GameStatistics;
import com.zalveren.tambola.android.user.AccountUser;
import com.zalveren.tambola.android.user.FacebookUser;
import com.zalveren.tambola.utils.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * represents the Game Data that needs to be stored locally
 */
public class GameData {

	/**
	 * JSON keys shared by toJsonString and parseJsonString; renaming one means strings written
	 * under the old key no longer load that value.
	 */
	public static final String GAME_BANK = "gameBank";

	private static final String BONUS_LAST_DATE = "bonusLastDate";

	private static final String PLAYER_AVATAR_ID = "playerAvatarId";

	private static final String USE_FACEBOOK_IMAGE = "useFacebookImage";

	private static final String FACEBOOK_FRIENDS_ADDED_AS_BUDDIES = "facebook_friends_added_as_buddies1";

	private static final String SCORELOOP_SYNC_DONE = "isScoreloopSyncDone";

	private static final String SCORE_SYNCHED_TIMESTAMP_WITH_MW_SERVER = "score_synched_timestamp_with_mw_server";

	public static final String REGID_SENT = "#mw_reg_sent#";

	public static final String USER_UDID = "udid";

	public static final String ACCOUNT_SERVER_URL = "serverUrl";

	public static final String ACCOUNT_USER = "accountUser";

	public static final String FACEBOOK_USER = "facebookUser";

	public static final String GOOGLE_CLOUD_MESSAGING_ID = "GOOGLE_CLOUD_MESSAGING_ID";

	public static final String GAME_STATISTICS = "gameStats";

	public static final String SHOP_DATA = "shopData";

	private boolean regidSent = false;

	private String udid = "";

	private String serverUrl = "";

	private AccountUser accountUser = null;

	private FacebookUser facebookUser = null;

	private GameBank gameBank = null;

	private String googleCloudMessagingId = "";

	private boolean isScoreloopSyncDone = false;

	private boolean facebookFriendsAddedAsBuddies = false;
	
	/**
	 * Stays 0 until set or parsed; stored and read back as a JSON long.
	 */
	private long scoresynched_timestamp = 0;

	private GameStatistics gameStats = null;

	private ShopData shopData = null;
	
	// player asset.
	private int playerAvatarId = 0;
	
	private boolean useFacebookImage = false;
	
	private String bonusLastDate = "";

	public GameData() {

		try {
			// Math.random() is in [0,1), so the cast yields an avatar id from 0 to 6 (0.95 * 7 =
			// 6.65, cast to 6); a parsed playerAvatarId later replaces it.
			playerAvatarId = (int) (Math.random()*7);
			if (playerAvatarId < 0)
				playerAvatarId = 0;
			if (playerAvatarId > 7)
				playerAvatarId = 7;
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}

	}

	public boolean getRegidSent() {
		return regidSent;
	}

	public void setRegidSent(boolean bsent) {
		this.regidSent = bsent;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public AccountUser getUser() {
		return accountUser;
	}

	public void setUser(AccountUser user) {
		this.accountUser = user;
	}

	public FacebookUser getFacebookUser() {
		return facebookUser;
	}

	public void setFacebookUser(FacebookUser facebookUser) {
		this.facebookUser = facebookUser;
	}

	public GameBank getGameBank() {
		return gameBank;
	}

	public void setGameBank(GameBank playerBank) {
		this.gameBank = playerBank;
	}

	public boolean isScoreloopSyncDone() {
		return isScoreloopSyncDone;
	}

	public void setScoreloopSyncDone(boolean isScoreloopSyncDone) {
		this.isScoreloopSyncDone = isScoreloopSyncDone;
	}

	public boolean areFacebookFriendsAddedAsBuddies() {
		return facebookFriendsAddedAsBuddies;
	}

	public void setFacebookFriendsAddedAsBuddies(boolean stat) {
		facebookFriendsAddedAsBuddies = stat;
	}
	
	public long getScoreSynchedTimeStamp(){
		return scoresynched_timestamp;
	}
	
	public void setScoreSynchedTimeStamp(long t){
		 scoresynched_timestamp = t;
	}

	public GameStatistics getGameStatistics() {
		return gameStats;
	}

	/**
	 * The bank's current available coins are copied into the statistics' highest coin level only
	 * when a bank is already set, so calling setGameBank first makes this step take effect.
	 */
	public void setGameStatistics(GameStatistics playerStatistics) {
		this.gameStats = playerStatistics;
		if (gameBank != null) {
			gameStats.setHighestCoinLevel(gameBank.getAvailableCoins());
		}
	}

	public ShopData getShopData() {
		return shopData;
	}

	public void setShopData(ShopData shopData) {
		this.shopData = shopData;
	}

	public String getGoogleCloudMessagingId() {
		return googleCloudMessagingId;
	}

	public void setGoogleCloudMessagingId(String googleCloudMessagingId) {
		// A null id is ignored and the previous value, initially "", is kept.
		if (googleCloudMessagingId != null) {
			this.googleCloudMessagingId = googleCloudMessagingId;
		}
	}

	public int getPlayerAvatarId() {
		return playerAvatarId;
	}

	public void setPlayerAvatarId(int playerAvatarId) {
		this.playerAvatarId = playerAvatarId;
	}	

	public boolean isUseFacebookImage() {
		return useFacebookImage;
	}

	public void setUseFacebookImage(boolean useFacebookImage) {
		this.useFacebookImage = useFacebookImage;
	}


	public String getBonusLastDate() {
		return bonusLastDate;
	}

	public void setBonusLastDate(String bonusLastDate) {
		this.bonusLastDate = bonusLastDate;
	}


	@Override
	public String toString() {
		// Logging this object therefore prints the full indented JSON built below.
		return toJsonString();
	}

	/**
	 * Returns "{}" if building fails. A null accountUser is written as "", like the other
	 * absent objects.
	 */
	public String toJsonString() {
		// Returned unchanged if building the object fails before the final toString.
		String jsonString = "{}";
		try {

			JSONObject jObj = new JSONObject();
			jObj.put(GameData.USER_UDID, this.getUdid());
			jObj.put(GameData.ACCOUNT_SERVER_URL, this.getServerUrl());

			jObj.put(GameData.ACCOUNT_USER, accountUser != null ? accountUser.toJsonString() : "");
			jObj.put(PLAYER_AVATAR_ID, playerAvatarId);
			jObj.put(USE_FACEBOOK_IMAGE, useFacebookImage);

			// Each nested object gets its own try, so a failure in one leaves just that key
			// missing while the remaining fields are still written.
			try {
				if (facebookUser != null) {
					jObj.put(GameData.FACEBOOK_USER, facebookUser.toJsonString());
				} else {
					jObj.put(GameData.FACEBOOK_USER, "");
				}
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}

			try {
				if (gameBank != null) {
					// Stored as a string, not a nested JSONObject; parseJsonString reads it back
					// with getString.
					jObj.put(GAME_BANK, gameBank.toJsonString());
				} else {
					jObj.put(GAME_BANK, "");
				}
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}

			try {
				if (gameStats != null) {
					jObj.put(GameData.GAME_STATISTICS, gameStats.toJsonString());
				} else {
					jObj.put(GameData.GAME_STATISTICS, "");
				}
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}

			try {
				if (shopData != null) {
					jObj.put(SHOP_DATA, shopData.toJsonString());
				} else {
					jObj.put(SHOP_DATA, "");
				}
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}

			jObj.put(GameData.GOOGLE_CLOUD_MESSAGING_ID, this.googleCloudMessagingId);
			jObj.put(SCORELOOP_SYNC_DONE, isScoreloopSyncDone);
			jObj.put(FACEBOOK_FRIENDS_ADDED_AS_BUDDIES, facebookFriendsAddedAsBuddies);
			jObj.put(SCORE_SYNCHED_TIMESTAMP_WITH_MW_SERVER, scoresynched_timestamp);
			// A null date omits the key, and parsing then sets bonusLastDate to "".
			if (bonusLastDate != null)
				jObj.put(BONUS_LAST_DATE, bonusLastDate);
			jObj.put(REGID_SENT, regidSent);

			// Indents with 4 spaces; parsing does not depend on the layout.
			jsonString = jObj.toString(4);
		} catch (JSONException jsonException) {
			ErrorHandler.handleException(jsonException);
		} catch (Exception ex) {
			ErrorHandler.handleException(ex);
		}
		return jsonString;
	}

	/**
	 * Starts from new GameData(), so every field holds its default (a random avatar, empty
	 * strings, false flags, null objects) until the matching key is read successfully.
	 */
	public static GameData parseJsonString(String dataString) {

		GameData playerAccountData = new GameData();
		try {
			JSONObject jobj = new JSONObject(dataString);

			// These three keys are read without a has() check; if one is missing, getString throws
			// JSONException, control jumps to the outer catch, and every later field keeps its
			// default, including shopData, which stays null.
			playerAccountData.udid = jobj.getString(GameData.USER_UDID);
			playerAccountData.serverUrl = jobj.getString(GameData.ACCOUNT_SERVER_URL);

			playerAccountData.accountUser = AccountUser.parseJsonString(jobj.getString(GameData.ACCOUNT_USER));

			// has() is true even for the "" written for an absent object, so that empty string is
			// handed to the type's parser.
			if (jobj.has(GameData.FACEBOOK_USER)) {
				playerAccountData.facebookUser = FacebookUser.parseJsonString(jobj.getString(GameData.FACEBOOK_USER));
			}

			if (jobj.has(GameData.GAME_BANK)) {
				playerAccountData.gameBank = GameBank.parseJsonString(jobj.getString(GameData.GAME_BANK));
			}

			if (jobj.has(GameData.GAME_STATISTICS)) {
				playerAccountData.gameStats = GameStatistics.parseJsonString(jobj.getString(GameData.GAME_STATISTICS));
			}

			// When the key is absent, a default shop with all counts at 0 is used instead of null.
			if (jobj.has(GameData.SHOP_DATA)) {
				playerAccountData.shopData = ShopData.praseJsonString(jobj.getString(GameData.SHOP_DATA));
			} else {
				playerAccountData.shopData = new ShopData();
			}

			// Each optional field has its own try, so a missing or wrongly typed value leaves only
			// that field at its default.
			try {
				playerAccountData.googleCloudMessagingId = jobj.getString(GameData.GOOGLE_CLOUD_MESSAGING_ID);
			} catch (Throwable e) {
			}

			try {
				playerAccountData.isScoreloopSyncDone = jobj.getBoolean(SCORELOOP_SYNC_DONE);
			} catch (Throwable e) {
			}

			try {
				playerAccountData.facebookFriendsAddedAsBuddies = jobj.getBoolean(FACEBOOK_FRIENDS_ADDED_AS_BUDDIES);
			} catch (Throwable e) {
			}

			try {
				playerAccountData.scoresynched_timestamp = jobj.getLong(SCORE_SYNCHED_TIMESTAMP_WITH_MW_SERVER);
			} catch (Throwable e) {
			}

			// parse player asset
			
			try {
				// When absent, the random avatar chosen in the constructor stays.
				playerAccountData.playerAvatarId = jobj.getInt(PLAYER_AVATAR_ID);
			} catch (Throwable e) {
			}
			
			try {
				playerAccountData.useFacebookImage = jobj.getBoolean(USE_FACEBOOK_IMAGE);
			} catch (Throwable e) {
			}
			
			try {
				// A missing key resets the date to "" explicitly.
				if (jobj.has(BONUS_LAST_DATE))
					playerAccountData.bonusLastDate = jobj.getString(BONUS_LAST_DATE);
				else
					playerAccountData.bonusLastDate = "";
			} catch (Throwable e) {
			}
			
			try {
				if (jobj.has(REGID_SENT)) {
					playerAccountData.regidSent = jobj.getBoolean(REGID_SENT);
				}
			} catch (Throwable e) {
			}
			
		} catch (JSONException jsonException) {
			ErrorHandler.handleException(jsonException);
		} catch (Exception ex) {
			ErrorHandler.handleException(ex);
		}

		return playerAccountData;
	}
}
