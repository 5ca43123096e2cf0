/*
 * Callbacks a listener implements to hear from RemoteGameServer: connecting, joining a channel,
 * failing to join, raw and JSON traffic, errors, connection failure and disconnection. It also
 * exposes the private-room flag and the listener's GameBank.
 */
package com.zalveren.tambola.server;

import com.zalveren.tambola.android.data.GameBank;
import com.sun.sgs.client.ClientChannel;

import org.json.JSONObject;

public interface GameServerListener {
	
	public boolean isPrivate();
	public void setPrivate(boolean isPriv);
	public void joinFailed(JSONObject json);
	/**
	 * Receives the server along with its SimpleCallbacks once a connection is made.
	 */
	public boolean connected(RemoteGameServer remoteGameServer, RemoteGameServer.SimpleCallbacks callBacks);
	public boolean rawResponse(String str);
	public boolean rawRequest(String str);
	public boolean responseJSON(JSONObject responseJson);
	public boolean errorOccured(String exception);
	public boolean errorOccured(Exception exception);
	public boolean joinedChannel(ClientChannel channel, RemoteChannelListener clientChannelListener);
	public GameBank getGameBank();
	public boolean connectionFailed(RemoteGameServer remoteGameServer, String error, String errorMsg);
	public boolean disconnected(RemoteGameServer remoteGameServer, String error, String errorMsg);	
}
