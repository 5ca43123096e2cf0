/*
 * Builds the GET query strings the game sends to its profile server and turns that server's JSON
 * replies into AccountUser objects. Every query builder starts from SERVER_URL, appends an action
 * and its parameters, and returns the string for the caller to fetch; only syncAccount sends its
 * own request, through MWHttpConnection. Replies are read from their ActResp object, whose server
 * field names parseResponse renames to AccountUser's keys before AccountUser.parseJsonString reads
 * them. A static map caches AccountUser objects by rds id, and some builders read the GCM id and
 * coin count held in the GameApplication singleton's GameData.
 */
package com.zalveren.tambola.android.user;

import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpConnection;
import com.zalveren.tambola.android.CurrentDownload;
import com.zalveren.tambola.android.GameApplication;
import com.zalveren.tambola.android.HomeActivity;
import com.zalveren.tambola.android.NewShareActivity;
import com.zalveren.tambola.android.data.GameData;
import com.zalveren.tambola.android.utils.BaseConnectionCallback;
import com.zalveren.tambola.server.RdsServerInfo;
import com.zalveren.tambola.utils.ErrorHandler;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
    /**
     * Single shared instance, created lazily by getInstance; the private constructor leaves
     * getInstance as the only way to obtain one.
     */
    private static AccountManager selfInstance = null;

    /**
     * Base of every query; it already carries the first query parameter, so each builder appends
     * the rest starting with an ampersand.
     */
    public static final String SERVER_URL = "https://profile.game-host.example:442/gameserver_bingo?websocket=1";

    /**
     * Name of the user-id field inside the server's ActResp object, read by parseResponse; it
     * differs from AccountUser.USER_ID, the key the value is renamed to.
     */
    private static String USER_ID = "id";
    
    private AccountManager() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AccountManager getInstance() {
        if (selfInstance == null) {
            selfInstance = new AccountManager();
        }
        return selfInstance;
    }

    /**
     * Static, so all callers share one cache keyed by rds id.
     */
    private static HashMap<String, AccountUser> userAccountsCache = new HashMap<String, AccountUser>();

    public boolean hasAccountUser(String rdsId) {
        return userAccountsCache.containsKey(rdsId);
    }

    /**
     * Returns null when no user with that rds id was added.
     */
    public AccountUser getAccountUser(String rdsId) {
        return userAccountsCache.get(rdsId);
    }

    public void clearAccountUsers() {
        userAccountsCache.clear();
    }

    /**
     * Null users are ignored; a user whose rds id is already cached replaces the earlier entry.
     */
    public void addAccountUser(AccountUser accountUser) {
        if (accountUser != null) {
            userAccountsCache.put(accountUser.getRdsId(), accountUser);
        }
    }

    /**
     * Guest sign-up sends only the URL-encoded device id.
     */
    public String getCreateUserQuery(String udid) {
        String urlString = SERVER_URL + "&action=create_guest&udid="
                + URLEncoder.encode(udid);
        return urlString;
    }

    public String getCreateUserQuery(String udid, String facebookId,
            String facebookName, String fbImgUrl) {
        StringBuilder urlStringBuilder = new StringBuilder(SERVER_URL);
        urlStringBuilder.append("&action=create_fb&udid=").append(
                URLEncoder.encode(udid));
        // Null or whitespace-only values still add the parameter with an empty value, so the query
        // always holds fbid, fbname and imgurl; a name of three spaces, for example, yields
        // fbname= with nothing after it.
        if (facebookId != null && facebookId.trim().length() > 0) {
            urlStringBuilder.append("&fbid=").append(
                    URLEncoder.encode(facebookId));
        } else {
            urlStringBuilder.append("&fbid=");
        }
        if (facebookName != null && facebookName.trim().length() > 0) {
            urlStringBuilder.append("&fbname=").append(
                    URLEncoder.encode(facebookName));
        } else {
            urlStringBuilder.append("&fbname=");
        }
        if (fbImgUrl != null && fbImgUrl.trim().length() > 0) {
            urlStringBuilder.append("&imgurl=").append(
                    URLEncoder.encode(fbImgUrl));
        } else {
            urlStringBuilder.append("&imgurl=");
        }
        return urlStringBuilder.toString();
    }

    public String getSyncronizeUserQuery(String udid, AccountUser user) {
        String urlString = SERVER_URL + "&action=sync_account&udid="
                + URLEncoder.encode(udid) + "&rdsid="
                + URLEncoder.encode(user.getRdsId());
        return urlString;
    }

    /**
     * rdsList is encoded as one value, so any separators inside it reach the server escaped, e.g.
     * a comma becomes %2C.
     */
    public String getUserProfilesQuery(String rdsList) {
        String urlString = SERVER_URL + "&action=get_user_details&rdsids="
                + URLEncoder.encode(rdsList);
        return urlString;
    }

    public String getUserProfileByFbIdQuery(String facebookId) {
        String urlString = SERVER_URL + "&action=get_rdsid_for_fbid&fbid="
                + URLEncoder.encode(facebookId);
        return urlString;
    }
    

    public String getUserProfileByUserIdQuery(String userId) {
        String urlString = SERVER_URL + "&action=get_rdsid_for_uid&uid="
                + URLEncoder.encode(userId);
        return urlString;
    }
    

    public String getTambolaFriendsQuery(String rdsid) {
        String urlString = SERVER_URL + "&action=get_pkr_friends&rdsid="
                + URLEncoder.encode(rdsid);
        return urlString;
    }
    
    public String getTambolaOnlineRoomsQuery(String rdsid) {
        String urlString = SERVER_URL + "&action=get_table_online_friends&rdsid="
                + URLEncoder.encode(rdsid);
        return urlString;
    }
    
    public String getTableAddRoomQuery(String rdsid, String channel ) {
        String urlString = SERVER_URL + "&action=add_table&rdsid="
                + URLEncoder.encode(rdsid)+"&channel="+ URLEncoder.encode(channel);
        return urlString;
    }

    // websocket=1&action=get_pkr_friend_requests&rdsid
    public String getTambolaFriendRequestsQuery(String rdsid) {
        String urlString = SERVER_URL
                + "&action=get_pkr_friend_requests&rdsid="
                + URLEncoder.encode(rdsid);
        return urlString;
    }

    // websocket=1&action=update_timestamp&rdsid
    public String getUpdateTimeStampQuery(String rdsid) {
        String urlString = SERVER_URL + "&action=update_timestamp&rdsid="
                + URLEncoder.encode(rdsid);
        return urlString;
    }

    public String getUpdateFacebookQuery(String udid, String oldUserId,
            String facebookId, String fbImgUrl, AccountUser accountUser) {
        StringBuilder urlStringBuilder = new StringBuilder(SERVER_URL);
        urlStringBuilder.append("&action=update_user&udid=").append(
                URLEncoder.encode(udid));
        urlStringBuilder.append("&rdsid=").append(
                URLEncoder.encode(accountUser.getRdsId()));
        // regid comes from the GCM id held in GameData; a null id would make the encode call below
        // throw.
        GameData gd = GameApplication.getInstance().getGameData();
        urlStringBuilder.append("&regid=").append(
                URLEncoder.encode(gd.getGoogleCloudMessagingId()));
        // uid is always sent empty from this builder, while rds id, display name and email come
        // from accountUser; blank facebook id or image url become empty parameters as in the
        // Facebook sign-up builder.
        urlStringBuilder.append("&uid=");
        if (facebookId != null && facebookId.trim().length() > 0) {
            urlStringBuilder.append("&fbid=").append(
                    URLEncoder.encode(facebookId));
        } else {
            urlStringBuilder.append("&fbid=");
        }

        if (fbImgUrl != null && fbImgUrl.trim().length() > 0) {
            urlStringBuilder.append("&imgurl=").append(
                    URLEncoder.encode(fbImgUrl));
        } else {
            urlStringBuilder.append("&imgurl=");
        }
        urlStringBuilder
                .append("&displayname=")
                .append(URLEncoder.encode(accountUser.getDisplayName()));
        urlStringBuilder.append("&emailid=").append(
                URLEncoder.encode(accountUser.getEmailId()));
        return urlStringBuilder.toString();
    }

    public String getUpdateUserQuery(String udid, String newUserId,
            String displayname, String emailid, String imageUrl,
            AccountUser accountUser) {
        StringBuilder urlStringBuilder = new StringBuilder(SERVER_URL);
        urlStringBuilder.append("&action=update_user&udid=").append(
                URLEncoder.encode(udid));
        urlStringBuilder.append("&rdsid=").append(
                URLEncoder.encode(accountUser.getRdsId()));

        GameData gd = GameApplication.getInstance().getGameData();

        urlStringBuilder.append("&regid=").append(
                URLEncoder.encode(gd.getGoogleCloudMessagingId()));

        // fbid is always sent empty here, and imgurl's value is appended directly after its name.
        urlStringBuilder.append("&fbid=");
        urlStringBuilder.append("&imgurl=");
        // A null imageUrl makes URLEncoder.encode throw; the catch swallows that, leaving imgurl
        // empty while the rest of the query is still built.
        try {
            urlStringBuilder.append(URLEncoder.encode(imageUrl));
        } catch (Throwable e) {
            // ignore
        }

        // uid is sent only when the new id differs from the current one ignoring case; changing
        // abc to ABC sends an empty uid.
        if (!accountUser.getUserId().equalsIgnoreCase(newUserId)) {
            urlStringBuilder.append("&uid=")
                    .append(URLEncoder.encode(newUserId));
        } else {
            urlStringBuilder.append("&uid=");
        }

        urlStringBuilder.append("&displayname=").append(
                URLEncoder.encode(displayname));
        urlStringBuilder.append("&emailid=").append(
                URLEncoder.encode(emailid));
        return urlStringBuilder.toString();
    }

    public String getUserAvailableQuery(String userName) {
        String urlString = SERVER_URL + "&action=unique_uid_check&uid="
                + URLEncoder.encode(userName);
        return urlString;
    }

    public String sendNotificationQuery(AccountUser accountUser,
            String facebookIdOfFriend, String msg) {
        String urlString = SERVER_URL + "&action=send_notification&rdsid="
                + URLEncoder.encode(accountUser.getRdsId()) + "&fbid="
                + URLEncoder.encode(facebookIdOfFriend) + "&msg="
                + URLEncoder.encode(msg);
        return urlString;
    }
    
    /**
     * Packs the two coupon states and one download flag per CurrentDownload id into the single
     * value that buildSaveScoreQuery sends as ot.
     */
    public static String ldbd_other_data() {
		StringBuilder sb = new StringBuilder();
		sb.append("&invite_coupon="+NewShareActivity.getInviteCouponState());
		sb.append("&promotion_coupon="+NewShareActivity.getPromotionCouponState());
		
		// One flag per entry of CurrentDownload.ids; with three ids this adds download0, download1
		// and download2, each 1 when oncedone(i) is true and 0 otherwise.
		for (int i = 0; i < CurrentDownload.ids.length; i++) {
			sb.append("&download" + i + "="
					+ (CurrentDownload.oncedone(i) ? 1 : 0));
		}
		
		// The whole string is encoded once, so its ampersands and equals signs become %26 and %3D
		// and the server receives it as one ot parameter rather than separate ones; &download0=1,
		// for example, becomes %26download0%3D1.
		return URLEncoder.encode(sb.toString());
	}

    public String buildSaveScoreQuery(AccountUser user, long score) {
        StringBuilder saveScoreQuery = new StringBuilder(SERVER_URL);
        saveScoreQuery.append("&action=update_score&rdsid=").append(
                user.getRdsId());
        saveScoreQuery.append("&score=").append(score);
		saveScoreQuery.append("&ot=").append(ldbd_other_data());
        return saveScoreQuery.toString();
    }
    
    public String buildSyncAccountQuery( AccountUser user){
    	
    	StringBuilder syncAccountQuery = new StringBuilder(SERVER_URL);
    	syncAccountQuery.append("&action=sync_account&rdsid=").append(
                user.getRdsId());
    	// The score sent is the device's current available coin count from the game bank.
    	syncAccountQuery.append("&score=").append(GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins());
    	return syncAccountQuery.toString();
    }

    public String buildSendGiftQuery(AccountUser user, int giftId,
            String receiverFbId) {
        StringBuilder sendGiftQuery = new StringBuilder(SERVER_URL);
        // The sender is identified by the Facebook id and display name of user, and giftId is
        // appended as a plain number.
        sendGiftQuery.append("&action=add_gift&fbid=").append(
                URLEncoder.encode(user.getFacebookId()));
        sendGiftQuery.append("&giftid=").append(giftId);
        sendGiftQuery.append("&receiverid=").append(receiverFbId);
        sendGiftQuery.append("&name=").append(
                URLEncoder.encode(user.getDisplayName()));
        return sendGiftQuery.toString();
    }
    

   
    
    /**
     * Sends the local coin count with the user's rds id, then on success merges the reply: a
     * larger, newer server score is stored in config, the reply's account replaces the stored
     * user, and the home screen's coin text is refreshed. Only the success callback is overridden,
     * so other outcomes fall to BaseConnectionCallback.
     */
    public void syncAccount( AccountUser user){
    	
    	String syncAccountQuery = buildSyncAccountQuery(user);
		MWHttpConnection connection = new MWHttpConnection(syncAccountQuery,
		new BaseConnectionCallback() {
		@Override
		public void connectionSuccessful(
		MWHttpConnection conn, String data) {
			// Captured before setUser replaces it, so it can be kept when the reply has no account
			// and compared with the new user afterwards.
			AccountUser oldUser = GameApplication.getInstance().getGameData().getUser();
			
			String accountJson = parseResponse(data);
			// An answer that lacks an account field keeps the stored user.
			AccountUser accountUser = "{}".equals(accountJson) ? oldUser : AccountUser.parseJsonString(accountJson);
			try{
				JSONObject accountResponseJson = new JSONObject(data);
				// score and score_timestamp sit in the same ActResp object as the account fields;
				// if either is missing the exception skips the whole score step, including the
				// timestamp update.
				accountResponseJson  = accountResponseJson.getJSONObject(ACCOUNT_RESPONSE);
				long synched_score = accountResponseJson.getLong("score");
				long score_timestamp = accountResponseJson.getLong("score_timestamp");			
				
				GameData gd = GameApplication.getInstance().getGameData();
				// The server score is kept only when it is both larger than the local coins and
				// newer than the last sync; with 500 local coins, a server score of 800 and
				// timestamps 100 local against 200 server it is stored, but a server timestamp of
				// 100 skips it.
				if(gd.getGameBank().getAvailableCoins() < synched_score && gd.getScoreSynchedTimeStamp()< score_timestamp)
				{
					MWDeviceGlobals.config.put("#s_ssyncscoreprofile_s#", synched_score);
				}				
				// Recorded whenever both fields parsed, even if the score was not taken, so a
				// later reply needs a strictly newer timestamp to be applied.
				GameApplication.getInstance().getGameData().setScoreSynchedTimeStamp(score_timestamp);
			}catch(Throwable e){
				ErrorHandler.handleException(e);
			}
			//Above is the score synch done
			GameApplication.getInstance().getGameData().setUser(accountUser);
			// The coin text is refreshed only when the home screen is the current activity; an
			// error there is logged and does not undo the user update.
			if (MWActivity.currentKnownBaseActivity instanceof HomeActivity) {
				if (oldUser.getChatServerInfo().getHost().equals(accountUser.getChatServerInfo().getHost())
						&& !oldUser.getChatServerInfo().getPort().equals(accountUser.getChatServerInfo().getPort())) {

				}
				try{
					((HomeActivity)MWActivity.currentKnownBaseActivity).setCoinsText((long)GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins());
				}catch(Exception e){
					ErrorHandler.handleException(e);
				}
			}
			}
		});
			// Both timeouts are set before fetch() is called so they apply to this request.
			connection.SO_TIMEOUT = 15000;
			connection.CONN_TINEOUT = 7000;
			connection.fetch();
		}
 

    /**
     * Parse opponent users.
     *
     * @param responseString
     *            the response string
     * @return the opponent users mapped by rds id
     */
    public static HashMap<String, AccountUser> parseOpponentUsers(
            String responseString) {
        // Returned even after a parse failure, so callers get an empty or partial map rather than
        // null.
        HashMap<String, AccountUser> opponentUsers = new HashMap<String, AccountUser>();
        try {
            JSONObject responseJson = new JSONObject(responseString);
            JSONArray opponents = responseJson.getJSONArray(ACCOUNT_RESPONSE);
            // Each entry needs rds_id, displayName, imgurl and last_login_timestamp; the first
            // entry lacking one ends the loop, and entries sharing an rds id keep the later one.
            for (int index = 0; index < opponents.length(); index++) {
                AccountUser opponent = new AccountUser();
                JSONObject opponentJson = opponents.getJSONObject(index);
                opponent.setRdsId(opponentJson.getString(ACCOUNT_RDS_ID));
                opponent.setDisplayName(opponentJson
                        .getString(USER_DISPLAY_NAME));
                opponent.setImageUrl(opponentJson.getString(USER_IMG_URL));
                opponent.setLastPlayedTimeStamp(opponentJson
                        .getString(USER_LAST_ACTIVITY));
                opponentUsers.put(opponent.getRdsId(), opponent);
            }
        } catch (JSONException e) {
            ErrorHandler.handleException(e);
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        return opponentUsers;
    }

    public static RdsServerInfo parseServerInfoFromResponse(
            String responseString) {
        RdsServerInfo rdsServer = new RdsServerInfo();
        return rdsServer;
    }

    /**
     * Field names as the server writes them inside its replies, which parseResponse renames to
     * AccountUser's keys; USER_NAME_AVAILABLE_RESPONSE is instead the whole reply text of the
     * user-name check.
     */
    private static String ACCOUNT_RESPONSE = "ActResp";
    private static String ACCOUNT_RDS_ID = "rds_id";
    private static String ACCOUND_RDS_SERVER = "server";
    private static String CHAT_RDS_SERVER = "chat_server";
    private static String USER_FB_ID = "fbid";
    private static String USER_DISPLAY_NAME = "displayName";
    private static String USER_EMAIL_ID = "emailid";
    private static String USER_NAME_AVAILABLE_RESPONSE = "Available";
    private static String USER_IMG_URL = "imgurl";
    private static String USER_LAST_ACTIVITY = "last_login_timestamp";

    
    /**
     * Parse account response.
     *
     * @param responseString
     *            the response string
     * @return the account user
     */
    public static AccountUser parseAccountResponse(String responseString) {
        // If the reply lacks any account field parseResponse yields {}; parseJsonString then fails
        // on the missing user id and returns a user with empty fields, so this method never
        // returns null.
        String jsonString = parseResponse(responseString);
        AccountUser guestUser = AccountUser.parseJsonString(jsonString);
        if (guestUser == null) {
            guestUser = new AccountUser();
        }

        return guestUser;
    }

    /**
     * True when the trimmed reply equals Available ignoring case; a reply of available followed by
     * a newline gives true.
     */
    public static boolean parseUserAvailableResponse(String responseString) {
        return responseString.trim().equalsIgnoreCase(
                USER_NAME_AVAILABLE_RESPONSE);
    }

    /**
     * Reads rds_id from the top level of the reply, not from ActResp; returns an empty string when
     * the field is missing or the reply is not JSON.
     */
    public static String parseUserRdsIdResponse(String responseString) {
        String rdsIdString = "";
        try {
            JSONObject responseJson = new JSONObject(responseString);
            rdsIdString = responseJson.getString(ACCOUNT_RDS_ID);
        } catch (JSONException e) {
            ErrorHandler.handleException(e);
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        return rdsIdString;
    }
    

    /**
     * Converts the ActResp object into the key set AccountUser.parseJsonString reads. All eight
     * fields are required: one missing field throws, and the method returns {} instead of a
     * partial object, which syncAccount treats as no account.
     */
    private static String parseResponse(String responseString) {
        String parsedJsonString = "{}";
        try {
            JSONObject parsedJson = new JSONObject();
            JSONObject responseJson = new JSONObject(responseString);
            JSONObject value = responseJson.getJSONObject(ACCOUNT_RESPONSE);
            parsedJson.put(AccountUser.USER_ID,
                    value.getString(AccountManager.USER_ID));
            parsedJson.put(AccountUser.USER_FACEBOOK_ID,
                    value.getString(AccountManager.USER_FB_ID));
            parsedJson.put(AccountUser.USER_DISPLAY_NAME,
                    value.getString(AccountManager.USER_DISPLAY_NAME));
            parsedJson.put(AccountUser.USER_EMAIL_ID,
                    value.getString(AccountManager.USER_EMAIL_ID));
            // Copied with get rather than getString, so the value keeps whatever JSON type the
            // server sent.
            parsedJson.put(AccountUser.USER_IMAGE_URL,
                    value.get(AccountManager.USER_IMG_URL));
            parsedJson.put(AccountUser.ACCOUNT_RDS_ID,
                    value.getString(AccountManager.ACCOUNT_RDS_ID));
            parsedJson.put(AccountUser.ACCOUNT_RDS_SERVER,
                    value.getString(AccountManager.ACCOUND_RDS_SERVER));
            parsedJson.put(AccountUser.CHAT_RDS_SERVER,
                    value.getString(AccountManager.CHAT_RDS_SERVER));
            parsedJsonString = parsedJson.toString();
        } catch (JSONException e) {
            ErrorHandler.handleException(e);
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        return parsedJsonString;
    }
    public String sendNotificationUsingFbIdQuery(String facebookIdOfFriend,
            String message) {
        String urlString = SERVER_URL+"&action=send_notification&fbid=" +URLEncoder.encode(facebookIdOfFriend)
                + "&msg=" + URLEncoder.encode(message);
        return urlString;
    }
    
    public String sendNotificationUsingRdsIdQuery(String rdsIdOfFriend,
            String message) {
        String urlString = SERVER_URL+"&action=send_notification&fbid=abc&rdsid=" +URLEncoder.encode(rdsIdOfFriend)
                +"&msg=" + URLEncoder.encode(message);
        return urlString;
    }
    public String updateNotificationIdQuery(AccountUser accountUser,
            String notificationId) {
        String urlString = SERVER_URL+"&action=save_gcm_regid&rdsid=" + URLEncoder.encode(accountUser.getRdsId())
 +"&regid=" + URLEncoder.encode(notificationId);
        return urlString;
    }
}
