/*
 * Single-method contract the server uses to vet a connecting client by its host address, port and
 * client ID.
 */
package com.calsatro.transport.server;

import com.calsatro.transport.exceptions.AuthenticationException;

import java.io.Serializable;

public interface ClientAuthenticator
{
	/**
	 *	Chance for host to specify terms for accepting connections;
	 *	throws AuthenticationException to reject the connection
	 */
	
	void authenticateClient( String hostAddress, int port, Serializable clientID ) throws AuthenticationException;
}
