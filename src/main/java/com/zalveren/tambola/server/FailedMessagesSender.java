/*
 * Keeps one lazily created instance tied to a RemoteGameServer.
 */
package com.zalveren.tambola.server;

public class FailedMessagesSender {
	private static FailedMessagesSender selfInstance = null;
	private boolean sendingActive = false;
	private boolean shouldSend = true;
	private RemoteGameServer communicatingServer;
	
	private FailedMessagesSender(RemoteGameServer cServer){
		communicatingServer = cServer;
	}

	/**
	 * Later calls return the first instance and ignore the server they pass.
	 */
	public static FailedMessagesSender getInstance(RemoteGameServer cServer) {
		if(selfInstance==null)
			selfInstance = new FailedMessagesSender(cServer);
		return selfInstance;
	}
}
