// Stands in for SocketConnection of the Darkstar client (sgs-client 0.10.2), ported to MINA 2.
package com.sun.sgs.impl.io;

import com.sun.sgs.io.Connection;
import com.sun.sgs.io.ConnectionListener;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

/**
 * A {@link Connection} over a MINA 2 session: whole messages go through a
 * {@link CompleteMessageFilter} both ways.
 */
public class SocketConnection implements Connection, FilterListener {

    private final ConnectionListener listener;

    private final CompleteMessageFilter filter;

    private final IoSession session;

    SocketConnection(ConnectionListener listener,
                     CompleteMessageFilter filter,
                     IoSession session)
    {
        this.listener = listener;
        this.filter = filter;
        this.session = session;
    }

    /** {@inheritDoc} */
    public void sendBytes(byte[] message) {
        filter.filterSend(this, message);
    }

    /** {@inheritDoc} */
    public void close() {
        session.closeOnFlush();
    }

    /** Messages are never held back. */
    public boolean startMessages() {
        return true;
    }

    /** {@inheritDoc} */
    public void filteredMessageReceived(IoBuffer buf) {
        byte[] message = new byte[buf.remaining()];
        buf.get(message);
        listener.bytesReceived(this, message);
    }

    /** {@inheritDoc} */
    public void sendUnfiltered(IoBuffer buf) {
        session.write(buf);
    }

    ConnectionListener getConnectionListener() {
        return listener;
    }

    CompleteMessageFilter getFilter() {
        return filter;
    }
}
