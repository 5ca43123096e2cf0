// Stands in for SocketConnector of the Darkstar client (sgs-client 0.10.2), ported to MINA 2.
package com.sun.sgs.impl.io;

import com.sun.sgs.io.ConnectionListener;
import com.sun.sgs.io.Connector;

import java.io.IOException;
import java.net.SocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;

/**
 * Connects a MINA 2 {@link IoConnector} to the address of a {@link SocketEndpoint}; each session
 * it opens gets a {@link SocketConnection} that reports to the given listener.
 */
class SocketConnector implements Connector<SocketAddress> {

    private final SocketEndpoint endpoint;

    private final IoConnector connector;

    private ConnectFuture connectFuture;

    SocketConnector(SocketEndpoint endpoint, IoConnector connector) {
        this.endpoint = endpoint;
        this.connector = connector;
    }

    /** {@inheritDoc} */
    public void connect(final ConnectionListener listener) {
        // MINA 2 takes the handler on the service, not on each connect call.
        connector.setHandler(new SocketConnectionListener() {
            @Override
            public void sessionCreated(IoSession session) {
                session.setAttribute(SocketConnection.class,
                    new SocketConnection(listener, new CompleteMessageFilter(), session));
            }

            @Override
            public void sessionClosed(IoSession session) {
                super.sessionClosed(session);
                // A MINA 2 connector keeps its selectors and threads until it is disposed, which
                // its own I/O thread cannot do; this connector serves this one session only.
                new Thread(connector::dispose, "SocketConnector dispose").start();
            }
        });
        connectFuture = connector.connect(endpoint.getAddress());
    }

    /** {@inheritDoc} */
    public boolean waitForConnect(long timeout)
        throws IOException, InterruptedException
    {
        connectFuture.await(timeout);
        Throwable t = connectFuture.getException();
        if (t != null) {
            throw t instanceof IOException ? (IOException) t : new IOException(t);
        }
        return isConnected();
    }

    /** {@inheritDoc} */
    public boolean isConnected() {
        return connectFuture != null && connectFuture.isConnected();
    }

    /** {@inheritDoc} */
    public SocketEndpoint getEndpoint() {
        return endpoint;
    }

    /** {@inheritDoc} */
    public void shutdown() {
        connector.dispose();
    }
}
