/*
 * Client authenticator that accepts every connection, since it returns without throwing for any
 * address, port or ID.
 */
package com.calsatro.transport.server;

import com.calsatro.transport.exceptions.AuthenticationException;

import java.io.Serializable;

public class AllowAllAuthenticator implements ClientAuthenticator
{
	public void authenticateClient( String hostAddress, int port, Serializable clientID ) throws AuthenticationException
	{		
		// Do nothing, allow all connections to go through
	}
}
