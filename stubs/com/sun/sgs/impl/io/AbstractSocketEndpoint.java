// Stands in for AbstractSocketEndpoint of the Darkstar client (sgs-client 0.10.2), ported to MINA 2:
// the jar's copy sets MINA 1 buffer defaults when it loads, and MINA 1 is not on the class path.
package com.sun.sgs.impl.io;

import java.net.SocketAddress;
import java.util.concurrent.Executor;

/**
 * The address and transport type of a socket endpoint.
 */
abstract class AbstractSocketEndpoint {

    /** The address of this endpoint. */
    protected final SocketAddress address;

    /** The transport type of this endpoint. */
    protected final TransportType transportType;

    protected AbstractSocketEndpoint(SocketAddress address,
                                     TransportType transportType)
    {
        this.address = address;
        this.transportType = transportType;
    }

    /**
     * The executor and the processor count are not used: the MINA 2 connector that
     * SocketEndpoint builds runs its own threads.
     */
    protected AbstractSocketEndpoint(SocketAddress address,
                                     TransportType transportType,
                                     Executor executor,
                                     int numProcessors)
    {
        this(address, transportType);
    }

    /** Returns the address of this endpoint. */
    public SocketAddress getAddress() {
        return address;
    }
}
