/*
 * Static access point for the shared connection and its single root channel, plus a way to open
 * further channels on that connection.
 */
package com.calsatro.d20.common.transport.socketio;

import com.evrenix.util.LoggingManager;

import org.apache.logging.log4j.Logger;

public class ConnectionFactory {

	private static final String ROOT_CH_ID = "GENERAL";

	private static final Logger logger = LoggingManager.getLogger(ConnectionFactory.class);

	private static SIOConnection conn;
	private static RootChannel rootChannel;

	/**
	 * Get connection
	 *
	 * @return Connection
	 */
	public static SIOConnection getConnection() {
		return conn;
	}

	/**
	 * The root channel is created on the first call, so the server flag matters only then; later
	 * calls return the same RootChannel.
	 */
	public static RootChannel getRootChannel(boolean server) {
		if (rootChannel == null) {
			rootChannel = new RootChannel(getConnection(), ROOT_CH_ID, server);
		}
		return rootChannel;
	}

	public static Channel createChannel(String channelId, boolean server) {
		return new Channel(getConnection(), channelId, server, true);
	}
}
