/*
 * Server-side transmitter whose thread pool sizes come from CommonProperties.
 */
package com.calsatro.transport.server;

import com.calsatro.transport.AbstractTransmitter;
import com.calsatro.transport.CommonProperties;

public class ServerTransmitter extends AbstractTransmitter {
	public ServerTransmitter() {
		super("Server.Transmitter", CommonProperties.getMaxServerTransmitterThreads(), CommonProperties.getMinServerTransmitterThreads());
		setWaitTime(Long.MAX_VALUE);
	}
}
