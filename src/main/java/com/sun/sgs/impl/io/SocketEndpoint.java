package com.sun.sgs.impl.io;

import com.sun.sgs.impl.sharedutil.LoggerWrapper;
import com.sun.sgs.io.Connector;
import com.sun.sgs.io.Endpoint;

import java.net.SocketAddress;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.mina.core.service.IoConnector;
import org.apache.mina.transport.socket.nio.NioDatagramConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * An {@link Endpoint} over the SocketChannel and DatagramChannel interfaces
 * from the New I/O package.
 */
public class SocketEndpoint extends AbstractSocketEndpoint
    implements Endpoint<SocketAddress>
{
    /** The logger for this class. */
    private static final LoggerWrapper logger =
        new LoggerWrapper(Logger.getLogger(SocketEndpoint.class.getName()));

    /**
     * Creates an instance of this class for the specified address and
     * transport type.
     *
     * @param address the local address for this endpoint
     * @param transportType the transport for this endpoint
     */
    public SocketEndpoint(SocketAddress address,
                          TransportType transportType)
    {
	super(address, transportType);
    }

    /**
     * Creates an instance of this class for the specified address,
     * transport type, and executor, using a single processor thread.  See
     * the description of {@link
     * #SocketEndpoint(SocketAddress, TransportType, Executor, int)
     * SocketEndpoint(SocketAddress, TransportType, Executor, int)} for more
     * details.
     *
     * @param address the local address for this endpoint
     * @param transportType the transport for this endpoint
     * @param executor the executor to use for processing
     */
    public SocketEndpoint(SocketAddress address,
                          TransportType transportType,
                          Executor executor)
    {
	// Uses one processor thread.
	this(address, transportType, executor, 1);
    }

    /**
     * Creates an instance of this class for the specified address,
     * transport type, executor, and number of processor threads.
     *
     * @param address the local address for this endpoint
     * @param transportType the transport for this endpoint
     * @param executor the executor to use for processing
     * @param numProcessors the number of processor threads to use to handle
     *	      reads and writes for the current sessions
     */
    public SocketEndpoint(SocketAddress address,
                          TransportType transportType,
                          Executor executor,
                          int numProcessors)
    {
	super(address, transportType, executor, numProcessors);
    }
    
    /* -- Implement Endpoint -- */

    /** {@inheritDoc} */
    public Connector<SocketAddress> createConnector()  {
	IoConnector minaConnector;
	
	// RELIABLE uses TCP through NioSocketConnector. Every other transport type uses UDP through
	// NioDatagramConnector. Both are built with a processor count of 1.
	if (transportType.equals(TransportType.RELIABLE))
	    minaConnector = new NioSocketConnector(1);
	else 
	    minaConnector = new NioDatagramConnector(1);
	// Each call builds a new MINA connector and wrapper, and nothing is cached, so repeated calls
	// give independent connectors.
	SocketConnector connector = new SocketConnector(this, minaConnector);

	// Logged only when this class's logger is enabled for FINE.
	logger.log(Level.FINE, "returning {0}", connector);

	return connector;
    }
}
