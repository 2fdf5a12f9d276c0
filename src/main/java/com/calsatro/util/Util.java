/*
 * Holds static system checks.
 */
package com.calsatro.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Small system helpers.
 */
public class Util {

	private Util() {}

	/**
	 * @return whether a server socket can be bound to port on the loopback address right now
	 */
	public static boolean CheckForAvailablePort(int port) {
		// Binds the socket and releases it at once, so the port may be taken again before the
		// caller uses it; any IOException, such as the port being in use, gives false.
		try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
			socket.setReuseAddress(true);
			return true;
		} catch (IOException ioe) {
			return false;
		}
	}
}
