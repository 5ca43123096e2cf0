/*
 * Holds the player's stored game state: a coin balance, a counter seeded from the clock, two
 * friend id lists, game messages, a window of recent message ids, queued and failed
 * ClientMessages, and a news flag. toJsonString and parseJsonString turn all of it except the
 * sending queue into one JSON object and back. Each section has its own try, so a bad section
 * loses only itself. synchLock guards the friend id lists and game messages when they are added
 * to, serialized or parsed. The coins, counter, message ids and client message lists are changed
 * without it.
 */
package com.zalveren.tambola.android.data;

import com.zalveren.tambola.utils.ErrorHandler;
import com.zalveren.tambola.utils.GameMessage;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameBank {

	/**
	 * The constructor sets the balance to this value, replacing the 1000 in the field initializer.
	 */
	public static final int PLAYER_SEED_MONEY = 5000;
	public static final int PLAYER_DAILY_BONUS = 500;
	/**
	 * Caps msgIdList: once an add makes it larger than this, the oldest id is dropped.
	 */
	private static final int GAME_MESSAGE_IDS_SIZE = 100;
	public static final int GAME_MESSAGES_SIZE = 25;
	private static final String TOTAL_PLAYER_COINS = "totalPlayerCoins";
	private static final String FRIENDS_RDSID = "friendsRdsId";
	private static final String FRIENDS_FAILED_RDSID = "friendsFailedRdsId";
	private static final String FAILED_GAME_SERVER_MESSAGES =  "failedGameServerMessages";
	private static final String COUNTER_INDEX = "counterIndex";
	private static final String NEW_NEWS = "#newNews#" ;

	private static final String MESSAGE_IDS = "##messageIds##";
	private static final String MESSAGES = "##messages##";
	private long counterIndex = 0;
	/**
	 * Overwritten by the constructor with PLAYER_SEED_MONEY and by parseJsonString with the stored
	 * balance.
	 */
	private double totalPlayerCoins = 1000;
	private ArrayList<String> friendsRdsIdList = new ArrayList<String>();
	private ArrayList<String> friendsFailedRdsIdList = new ArrayList<String>();
	private ArrayList<GameMessage> gameMessagesList=new ArrayList<GameMessage>();

	/**
	 * toJsonString does not write this queue, so it is empty in any bank rebuilt by
	 * parseJsonString.
	 */
	protected ArrayList<ClientMessage> sendingMessagesList=new ArrayList<ClientMessage>(); 
	protected ArrayList<ClientMessage> failedGameMessagesList = new ArrayList<ClientMessage>();

	public ArrayList<String>msgIdList = new ArrayList<String>();
	private boolean newNews = false;
	/**
	 * Public, so callers can also synchronize on it while reading the lists returned by the
	 * getters.
	 */
	public Object synchLock;

	public GameBank() {
		totalPlayerCoins = PLAYER_SEED_MONEY;
		// Whole seconds since the epoch; the milliseconds are divided by 1000 and the remainder
		// dropped.
		counterIndex = Calendar.getInstance().getTimeInMillis() / (1000);
		synchLock=new Object();
	}


	public boolean isNewNews() {
		return newNews;
	}

	public void setNewNews(boolean newNews) {
		this.newNews = newNews;
	}

	public void addSendingMessage(ClientMessage cm){
		if(cm!=null){
			try{
				sendingMessagesList.add(cm);
			}catch(Throwable t){
				ErrorHandler.handleException(t);
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers affect this bank.
	 */
	public ArrayList<ClientMessage> getSendingMessages(){
		return sendingMessagesList;
	}

	public void addFailedMessage(ClientMessage cm){
		if(cm!=null){
			try{
				failedGameMessagesList.add(cm);
			}catch(Throwable t){
				ErrorHandler.handleException(t);
			}
		}
	}

	public  ArrayList<ClientMessage> getFailedMessages(){
		return failedGameMessagesList;
	}

	public ArrayList<String> getFriendsRdsId() {
		return friendsRdsIdList;
	}

	public ArrayList<String> getFriendsFailedRdsIds(){
		return friendsFailedRdsIdList;
	}

	public void addFriendRdsId(String rdsId){
		try {
			// Null ids are skipped, and any Throwable is swallowed without being reported.
			synchronized (synchLock) {
				if(rdsId != null) {
					friendsRdsIdList.add(rdsId);
				}
			}
		} catch (Throwable e) {

		}
	}

	public void addFriendsFailedRdsIds(String rdsId){
		synchronized (synchLock) {
			if(rdsId!=null){
				try{
					friendsFailedRdsIdList. add(rdsId);
				}catch(Throwable t){
					ErrorHandler.handleException(t);
				}
			}
		}
	}

	/**
	 * setting this client coins value
	 * @param totalCoins
	 */
	public void setAvailableCoins(double totalCoins) {
		this.totalPlayerCoins = totalCoins;
	}

	public double getAvailableCoins() {
		return totalPlayerCoins;
	}


	public long getCounterIndex() {
		return counterIndex;
	}

	public void setCounterIndex(long counterIndex) {
		this.counterIndex = counterIndex;
	}

	/**
	 * Increments before returning, so a counter at 41 returns 42.
	 */
	public long incrementCounter(){
		counterIndex++;
		return counterIndex;
	}

	/**
	 * Add coins to the bank 
	 * @param coins
	 */
	public boolean addCoins(double coins) {
		boolean status = false;

		// Only positive amounts count. A balance of 100 plus 50 becomes 150 and returns true; 0 or
		// -10 returns false and leaves the balance unchanged.
		if (coins > 0) {
			totalPlayerCoins += coins;
			status = true;
		}
		return status;
	}

	/**
	 * Remove some coins from bank
	 * @param coins
	 * @return true if coins removed
	 */
	public boolean useCoins(double coins) {
		boolean status = false;

		// The amount may equal the balance. With 100 coins, using 30 leaves 70 and returns true;
		// using 150 returns false and leaves 100.
		if (coins <= totalPlayerCoins) {
			totalPlayerCoins -= coins;
			status = true;
		}
		return status;
	}



	public void addToMsgIDList(String msgID) {
		if (msgID != null) {
			try {
				msgIdList.add(msgID);
				// For example, the 101st id makes the size 101, which is over 100, so index 0 is
				// removed and the size is back to 100. Duplicate ids are kept.
				if (msgIdList.size() > GAME_MESSAGE_IDS_SIZE) 
				{
					msgIdList.remove(0);
				}
			} catch (Throwable t) {

			}
			
		}
	}

	public String toJsonString() {
		String jsonString = "{}";
		try {
			JSONObject jsonObject = new JSONObject();
			// This put sits outside the inner tries, so if it fails, for example on a NaN or
			// infinite balance, the whole result falls back to "{}".
			jsonObject.put(TOTAL_PLAYER_COINS, totalPlayerCoins);

			try {
				JSONArray jsonRdsIdArray = new JSONArray();
				// The ids are copied into the array under the lock, and the array is added to the
				// object outside it.
				synchronized (synchLock) {
					for (String rdsId : friendsRdsIdList) {
						jsonRdsIdArray.put(rdsId);
					}
				}
				try {
					jsonObject.put(FRIENDS_RDSID,jsonRdsIdArray);
				} catch (Throwable t) {
					ErrorHandler.handleException(t);
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			try {
				JSONArray jsonRdsFailedIdArray = new JSONArray();
				synchronized (synchLock) {
					for (String rdsId : friendsFailedRdsIdList) {
						jsonRdsFailedIdArray.put(rdsId);
					}
				}
				try {
					jsonObject.put(FRIENDS_FAILED_RDSID , jsonRdsFailedIdArray);
				} catch (Exception t) {
					ErrorHandler.handleException(t);
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			try {
				JSONArray messageArray = new JSONArray();
				synchronized (synchLock) {
					for (GameMessage gameMessage : gameMessagesList) {
						// Each game message is stored as a JSON string inside the array, which
						// parseJsonString reads with getString and GameMessage.parseJsonString.
						messageArray.put(gameMessage.toJsonString());
					}
				}
				jsonObject.put(MESSAGES, messageArray);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			try {
				// This list is read without synchLock.
				JSONArray msgIdArray = new JSONArray();
				for (String msgIDs : msgIdList) {
					msgIdArray.put(msgIDs);
				}
				jsonObject.put(MESSAGE_IDS, msgIdArray);
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			try {
				JSONArray failedMessageArray = new JSONArray();
				for (ClientMessage failedGameMessage : failedGameMessagesList) {
					// Only the payload, opcode and id of each failed message survive, as a nested
					// JSON string.
					failedMessageArray.put(failedGameMessage.toJSONString());
				}
				jsonObject.put(FAILED_GAME_SERVER_MESSAGES, failedMessageArray);
			} catch (Throwable t) {

			}

			jsonObject.put(COUNTER_INDEX, counterIndex);
			jsonObject.put(NEW_NEWS, newNews);

			jsonString = jsonObject.toString();
		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}  

		return jsonString;
	}

	public static GameBank parseJsonString(String jsonString){
		// Starts from a fresh bank, so any optional key that is missing keeps the constructor's
		// values: 5000 coins, a clock-based counter, empty lists and newNews false.
		GameBank gameBank = new GameBank();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			// Required: if this key is missing or not a number, control jumps to the outer catch,
			// no section below is read, and the returned bank holds only defaults.
			gameBank.totalPlayerCoins = jsonObject.getDouble(TOTAL_PLAYER_COINS);

			
			try {
				synchronized (gameBank.synchLock) {
					if (jsonObject.has(FRIENDS_RDSID)) {
						JSONArray jsonRdsIdArray = jsonObject.getJSONArray(FRIENDS_RDSID);
						for (int i = 0; i < jsonRdsIdArray.length(); i++) {
							gameBank.friendsRdsIdList.add(jsonRdsIdArray.getString(i));
						}
					}
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			try {
				synchronized (gameBank.synchLock) {
					if (jsonObject.has(FRIENDS_FAILED_RDSID)) {
						JSONArray jsonFailedRdsIdArray = jsonObject.getJSONArray(FRIENDS_FAILED_RDSID);
						for (int i = 0; i < jsonFailedRdsIdArray.length(); i++) {
							gameBank.friendsFailedRdsIdList.add(jsonFailedRdsIdArray.getString(i));
						}
					}
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			try {
				if (jsonObject != null && jsonObject.has(MESSAGES)) {
					JSONArray jsonArray = jsonObject.getJSONArray(MESSAGES);
					synchronized (gameBank.synchLock) {
						for (int i = 0; i < jsonArray.length(); i++) {
							String msgString = jsonArray.getString(i);
							GameMessage gameMessage = GameMessage.parseJsonString(msgString);
							gameBank.gameMessagesList.add(gameMessage); 
						}
					}
				}
			} catch (Throwable t) {
			}

			try {
				if (jsonObject.has(MESSAGE_IDS)) {
					JSONArray jsonArray = jsonObject.getJSONArray(MESSAGE_IDS);
					for (int i = 0; i < jsonArray.length(); i++) {
						gameBank.msgIdList.add(jsonArray.getString(i));
					}
				}
			} catch (Throwable t) {
				ErrorHandler.handleException(t);
			}

			try {
				if (jsonObject.has(FAILED_GAME_SERVER_MESSAGES)) {
					JSONArray jsonArray = jsonObject.getJSONArray(FAILED_GAME_SERVER_MESSAGES);
					for (int i = 0; i < jsonArray.length(); i++) {
						String msgString = jsonArray.getString(i);
						ClientMessage gameServerMessage = ClientMessage.parseJSON(msgString);
						// Entries that parseJSON returns as null are skipped.
						if(gameServerMessage!=null){
							gameBank.failedGameMessagesList.add(gameServerMessage);
						}
					}
				}
			} catch (Throwable t) {
			}

			// Tested with has, so saved data without these keys keeps the defaults instead of
			// failing.
			if (jsonObject.has(COUNTER_INDEX)) {
				gameBank.counterIndex = jsonObject.getInt(COUNTER_INDEX);
			}

			if (jsonObject.has(NEW_NEWS)) {
				gameBank.newNews = jsonObject.getBoolean(NEW_NEWS);
			}

		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		} catch (Throwable t) {
			ErrorHandler.handleException(t);
		}
		return gameBank;
	}
}
