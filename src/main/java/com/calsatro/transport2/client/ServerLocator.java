/*
 * TransportClient.initiateServerConnection calls locateServer when setting up a connection and
 * passes the returned host and port to ClientMonitor.
 */
package com.calsatro.transport2.client;

/**
 * Supplies the location of the server to connect to.
 */
public interface ServerLocator {

	/**
	 * @return the location of the server to contact.
	 */
	public ServerLocation locateServer();

	public static interface ServerLocation {
		public String getHost();
		public int getPort();
	}

}
