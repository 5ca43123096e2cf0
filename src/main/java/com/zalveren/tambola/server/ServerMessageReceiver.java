/*
 * Callback for a message arriving from the server on a named channel, and for being removed from a
 * channel.
 */
package com.zalveren.tambola.server;

public interface ServerMessageReceiver {
	public void receivedMessageFromServer(String channel);
	
	public void removedFromChannel();
}
