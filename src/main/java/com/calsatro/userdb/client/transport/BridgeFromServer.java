package com.calsatro.userdb.client.transport;

/**
 * Clients use this class to provide an object that relays callbacks from the server.
 */
public class BridgeFromServer {
	
}
