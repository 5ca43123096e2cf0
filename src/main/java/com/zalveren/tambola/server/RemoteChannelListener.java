/*
 * Listens on one game channel, decodes each incoming buffer to a string with
 * RemoteGameServer.decodeString and hands it to the ServerMessageReceiver set through setCallback.
 */
package com.zalveren.tambola.server;

import com.sun.sgs.client.ClientChannel;
import com.sun.sgs.client.ClientChannelListener;

import java.nio.ByteBuffer;

public class RemoteChannelListener implements ClientChannelListener
{
    private ClientChannel channel;
    private ServerMessageReceiver callback;
    
    public RemoteChannelListener(ClientChannel channel)
    {
        this.channel = channel;
    }
    
    public void setCallback(ServerMessageReceiver callback)
    {
        this.callback = callback;
    }
    
    public ServerMessageReceiver getCallback()
    {
        return callback;
    }
    
    @Override
    public void leftChannel(ClientChannel channel)
    {
     
    }

    @Override
    public void receivedMessage(ClientChannel channel, ByteBuffer message)
    {
        String strMessage = RemoteGameServer.decodeString(message);
        // Messages arriving before setCallback, or after it is set to null, are decoded and then
        // dropped.
        if (callback != null)
        {
            callback.receivedMessageFromServer(strMessage);
        }
    }    
}
