package com.sun.sgs.impl.io;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * An interface for objects that receive events and process I/O messages in the
 * {@link FilterProtocol}.
 */
interface FilterListener {

    /**
     * Returns true if this channel should emit its messages immediately, and
     * returns false if the messages should be held until the this listener
     * notifies that it is ready.  The filter must ensure that any filtered
     * messages are released even if this method returns true.
     *
     * @return true if this channel should emit its messages immediately
     */
    boolean startMessages();

    /**
     * Indicates that a filtered message was received from the client.
     *
     * @param buf the message that was received
     */
    
    void filteredMessageReceived(IoBuffer buf);

    /**
     * Sends a message not wrapped by the filter layer.  The filter layer
     * provides an unsynchronized method for sending a message payload without
     * encoding it with a filter specifier, for use by classes that know that
     * the filter layer will make no changes to the payload.
     */
    void sendUnfiltered(IoBuffer buf);
}
