package com.sun.sgs.impl.client.comm;

import com.sun.sgs.client.ServerSessionListener;

/**
 * Callbacks from a client connection to its owner. Session ids are raw byte arrays. startMessages
 * returning false asks for incoming messages to be held until this listener is ready.
 */
public interface ClientConnectionListener {

    /** Notifies this listener that the client is connected. */
    void connected(ClientConnection connection);

    /** Notifies this listener that the client is reconnecting. */
    void reconnecting(byte[] sessionId);

    /** Notifies this listener that the client is reconnected. */
    void reconnected(byte[] sessionId);

    /** Notifies this listener that the client is disconnected. */
    void disconnected(boolean graceful, byte[] sessionId);

    /** Notifies this listener that a message was received. */
    void receivedMessage(byte[] message);

    /** Notifies this listener that the session has started. */
    ServerSessionListener sessionStarted(byte[] sessionId);

    /** Returns {@code true} if this listener is ready to receive messages. */
    boolean startMessages();
}
