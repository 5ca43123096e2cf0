// Stands in for SocketConnectionListener of the Darkstar client (sgs-client 0.10.2), ported to MINA 2.
package com.sun.sgs.impl.io;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * Passes the events of a MINA 2 session to the {@link SocketConnection} attached to it.
 */
class SocketConnectionListener extends IoHandlerAdapter {

    @Override
    public void sessionOpened(IoSession session) {
        SocketConnection conn = connection(session);
        conn.getConnectionListener().connected(conn);
    }

    @Override
    public void sessionClosed(IoSession session) {
        SocketConnection conn = connection(session);
        conn.getConnectionListener().disconnected(conn);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable exception) {
        SocketConnection conn = connection(session);
        conn.getConnectionListener().exceptionThrown(conn, exception);
    }

    @Override
    public void messageReceived(IoSession session, Object message) {
        SocketConnection conn = connection(session);
        conn.getFilter().filterReceive(conn, (IoBuffer) message);
    }

    private static SocketConnection connection(IoSession session) {
        return (SocketConnection) session.getAttribute(SocketConnection.class);
    }
}
