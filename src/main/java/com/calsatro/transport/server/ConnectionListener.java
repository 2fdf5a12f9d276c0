/*
 * Server-side callbacks for a client connection, each identified by its ClientKey: connected,
 * authenticated, failed authentication with its cause, and disconnected.
 */
package com.calsatro.transport.server;

import com.calsatro.transport.exceptions.AuthenticationException;

import java.util.EventListener;

public interface ConnectionListener extends EventListener
{
	void clientConnected( ConnectionToClient.ClientKey client );
	void clientAuthenticated( ConnectionToClient.ClientKey client );
	void clientFailedAuthentication( ConnectionToClient.ClientKey client, AuthenticationException authenticationException );
	void clientDisconnected( ConnectionToClient.ClientKey client );
}
