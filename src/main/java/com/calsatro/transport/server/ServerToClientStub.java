/*
 * Base class for per-client stubs that forward remote calls to one connected client. Each overload
 * passes the stored ClientKey and the statement to the matching
 * TransportServer.invokeClientMethod. Trace logging happens in finally, so the elapsed time is
 * logged even when the call throws. Subclasses are built reflectively and must keep a public
 * (TransportServer, ClientKey) constructor.
 */
package com.calsatro.transport.server;

import com.evrenix.util.LoggingManager;
import com.calsatro.transport.RemoteStatement;
import com.calsatro.transport.exceptions.TransportException;

import java.lang.reflect.InvocationTargetException;

import org.apache.logging.log4j.Logger;

public class ServerToClientStub {
	private final static Logger logger = LoggingManager.getLogger(ServerToClientStub.class);
	
	private final TransportServer _server;
	private final ConnectionToClient.ClientKey _clientKey;
	
	public ServerToClientStub(TransportServer server, ConnectionToClient.ClientKey clientKey) {
		_server = server;
		_clientKey = clientKey;
	}

	protected final Object invokeClientMethod(RemoteStatement statement)
	throws TransportException, InvocationTargetException {
		long time = System.currentTimeMillis();

		try {		
			// Timing starts before the call, so the logged milliseconds cover the whole round
			// trip.
			return _server.invokeClientMethod(_clientKey, statement);

		} finally {
			if (logger.isTraceEnabled())
				logger.trace("invokeClientMethod: " + statement + " in "
						+ (System.currentTimeMillis() - time) + "ms");
		}
	}

	/**
	 * timeOut is passed unchanged; its units and meaning are set by the TransportServer
	 * implementation.
	 */
	protected final Object invokeClientMethod(RemoteStatement statement, long timeOut)
	throws TransportException, InvocationTargetException {
		long time = System.currentTimeMillis();
		
		try {		
			return _server.invokeClientMethod(_clientKey, statement, timeOut);
			
		} finally {
			if (logger.isTraceEnabled())
				logger.trace("invokeClientMethod: " + statement + " in "
						+ (System.currentTimeMillis() - time) + "ms");
		}
	}
	
	/**
	 * The zip flags are forwarded as given, one for the outgoing request and one for the response.
	 */
	protected final Object invokeClientMethod(RemoteStatement statement, long timeOut, boolean zipRequest, boolean zipResponse)
	throws TransportException, InvocationTargetException {
		long time = System.currentTimeMillis();

		try {			
			return _server.invokeClientMethod(_clientKey, statement, timeOut, zipRequest, zipResponse);
			
		} finally {
			if (logger.isTraceEnabled())
				logger.trace("invokeClientMethod: " + statement + " in "
						+ (System.currentTimeMillis() - time) + "ms");
		}
	}
}
