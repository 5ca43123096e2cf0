package com.zalveren.tambola.server;

import com.zalveren.tambola.PlayerInfo;
import com.zalveren.tambola.TicketType;
import com.zalveren.tambola.components.Player;
import com.zalveren.tambola.utils.TimerInterface;

/**
 * Base for game server connections. Instances come from getRemoteServer.
 */
public abstract class GameServer implements TimerInterface{

		
	public static RemoteGameServer remoteServer;
	public static int GAME_SERVER = 1;
	/**
	 * 10000 ms, that is 10 seconds.
	 */
	public static final int TIMEOUT_MILLISEC = 10000;
	public String connectedToHost = "";
	public String connectedToPort = "";
		
	protected GameServer(){
	}
	
	public static GameServer getGameServer(String playerId, RdsServerInfo info, int type){
		return getRemoteServer(playerId, info, type);
	}

	/**
	 * Returns null for a null or empty playerId, or for a type other than GAME_SERVER. Only one
	 * RemoteGameServer is ever created. Later calls return it whatever playerId and info they pass.
	 * A failure while creating it is swallowed and gives null.
	 */
	public static RemoteGameServer getRemoteServer(String playerId, RdsServerInfo info, int type) {
		RemoteGameServer retval = null;
		if (playerId == null || playerId.length() == 0 || type!=GAME_SERVER)
			return retval;
		try{
			if(remoteServer == null)
				remoteServer = new RemoteGameServer(playerId, info, type);
			retval = remoteServer;
		}catch(Throwable t){}
		return retval;
	}

	public abstract boolean isConnected();

	public abstract void setCallback(GameServerListener callback);

	public abstract GameServerListener getCallback();

	public abstract void connect(String server) throws GameServerException;

	public abstract void disconnect() throws GameServerException;

	public abstract void createGame(Player player) throws GameServerException;

	public abstract void findPlayer() throws GameServerException;

	public abstract void sendJoinChannelMessage(PlayerInfo playerInfo, TicketType ticketType, long ticketPrice, boolean privateRoom, String channelName) throws GameServerException;
	
	public abstract void sendSyncTimeMessage() throws GameServerException;
	
	public abstract void receiveChatMessages() throws GameServerException;

	public abstract void sendChatMessages() throws GameServerException;
	
}
