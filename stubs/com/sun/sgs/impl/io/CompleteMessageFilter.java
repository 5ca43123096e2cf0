// Stands in for CompleteMessageFilter of the Darkstar client (sgs-client 0.10.2), ported to MINA 2.
package com.sun.sgs.impl.io;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Frames messages as an unsigned 16-bit big-endian length followed by that many bytes, and
 * gathers received bytes into whole messages.
 */
class CompleteMessageFilter {

    /** The received bytes not yet cut into whole messages. */
    private final IoBuffer msgBuf = IoBuffer.allocate(1024).setAutoExpand(true);

    /**
     * Adds the received bytes and passes each whole message to the listener, as long as the
     * listener takes messages; the rest stays for the next call.
     */
    void filterReceive(FilterListener listener, IoBuffer buf) {
        msgBuf.put(buf);
        msgBuf.flip();
        while (listener.startMessages() && msgBuf.remaining() >= 2) {
            int length = msgBuf.getUnsignedShort(msgBuf.position());
            if (msgBuf.remaining() < 2 + length) {
                break;
            }
            msgBuf.skip(2);
            byte[] message = new byte[length];
            msgBuf.get(message);
            listener.filteredMessageReceived(IoBuffer.wrap(message));
        }
        msgBuf.compact();
    }

    /** Sends the message with its length in front. */
    void filterSend(FilterListener listener, byte[] message) {
        IoBuffer buf = IoBuffer.allocate(2 + message.length);
        buf.putShort((short) message.length);
        buf.put(message);
        buf.flip();
        listener.sendUnfiltered(buf);
    }
}
