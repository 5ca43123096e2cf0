/*
 * Sends each id in the game bank's failed friend-id list to the game server over HTTP, one request
 * at a time. Each request carries its list index; a successful callback removes that entry and
 * sends the one now at the same index, and a failed callback leaves it and moves to the next
 * index. All state changes happen under gameBank.synchLock, and the lock is reentrant, so the
 * callbacks can call startSendingRdsId while holding it.
 */
package com.zalveren.tambola.server;

import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;
import com.zalveren.tambola.android.data.GameBank;
import com.zalveren.tambola.utils.ErrorHandler;

public class FriendsRdsIdSender implements MWHttpCallback {

	public static final String SERVER_URL = "http://profile.example/gameserver_bingo?websocket=1";
	private static FriendsRdsIdSender selfInstance = null;
	MWHttpConnection mwHttpConnection = null;
	private boolean sendingActive = false;
	private boolean shouldSend = false;
	public int retryCount = 0;
	private final GameBank gameBank;
	private final String myRdsId;
	
	private FriendsRdsIdSender(GameBank gameBank, String rdsid){
		this.gameBank = gameBank;
		myRdsId = rdsid;
	}
	
	/**
	 * Only the first call builds the instance; later calls ignore their gameBank and rdsid.
	 */
	public static FriendsRdsIdSender getInstance(GameBank gameBank, String rdsid) {
		if(selfInstance==null)
			selfInstance = new FriendsRdsIdSender(gameBank,rdsid);
		return selfInstance;
	}

	/**
	 * A null or failing connection is ignored; clearing shouldSend stops callbacks from starting
	 * further requests.
	 */
	public void stopSending(){
		synchronized (gameBank.synchLock) {
			try{mwHttpConnection.stopAndCleanup();}catch(Throwable t){/*ignore*/}
			sendingActive = false;
			mwHttpConnection = null;
			shouldSend = false;
		}
	}
	
	public void start(int index){
		synchronized (gameBank.synchLock) {
			shouldSend = true;
			retryCount = 0;
			startSendingRdsId(index);
		}
	}
	
	public void startSendingRdsId(int index){
		try{
			synchronized (gameBank.synchLock) {
				if(shouldSend&&(!sendingActive)){
					sendingActive = true;
					// Past the end, the index wraps to 0 and retryCount rises. The check comes
					// before the increment, so with retryCount at 0, 1 and 2 the list is wrapped,
					// and at 3 sending stops.
					if(index>=gameBank.getFriendsFailedRdsIds().size()){
						if((gameBank.getFriendsFailedRdsIds().size()==0)||(retryCount>2)){
							sendingActive = false;
							return;
						}
						retryCount++;
						index=0;
					}

					String toSend = gameBank.getFriendsFailedRdsIds().get(index);
					if((toSend!=null)&&(myRdsId!=null)){
						String url =	SERVER_URL + "&action=add_pkr_friend"+
						"&req_sender="+myRdsId+"&req_recv="+toSend;						
						mwHttpConnection = new MWHttpConnection(url, this);
						// The index travels with the connection, so the callbacks know which entry
						// to remove or skip.
						mwHttpConnection.id = index;
						mwHttpConnection.fetch();
					}
				}
			}
		}catch(Exception e){
			ErrorHandler.handleException(e);
		}
	}

	@Override
	public void connectionSuccessful(MWHttpConnection connection, String data) {
		synchronized (gameBank.synchLock) {
			mwHttpConnection = null;
			// Removing by position shifts later entries down, so sending at the same index picks
			// the next id: with [a, b, c], success at 0 removes a and index 0 then holds b.
			gameBank.getFriendsFailedRdsIds().remove(connection.id); // we have successfully sent one rds id
			sendingActive = false;
			startSendingRdsId(connection.id);
		}
	}

	@Override
	public void connectionSuccessful(MWHttpConnection connection, byte[] data,
			int dataLength) {	
		synchronized (gameBank.synchLock) {
			sendingActive = false;
		}
	}

	@Override
	public void connectionFailed(MWHttpConnection connection, int error,
			String errorMessage) {
		synchronized (gameBank.synchLock) {
			mwHttpConnection = null;
			sendingActive = false;
			startSendingRdsId(connection.id + 1); // move on to the next id
		}
	}
}
