/*
 * Base for server-side bridges; it finds the client behind the current call from the ClientKey
 * stored on the running thread.
 */
package com.calsatro.transport.server;

import com.sengent.common.util.HasContent;

public abstract class ClientToServerBridge
{
	/**
	 * The thread must implement HasContent with a non-null ClientKey as content; otherwise it
	 * throws IllegalStateException.
	 */
	public static final ConnectionToClient.ClientKey getInvokingClient()
	{
		Thread currentThread = Thread.currentThread();
		if( currentThread instanceof HasContent )
		{
			HasContent contentThread = (HasContent)currentThread;
			ConnectionToClient.ClientKey clientKey = (ConnectionToClient.ClientKey)contentThread.getContent();
			if( clientKey != null )
				return clientKey;
			else
				throw new IllegalStateException( "Current thread does not have content set, unable to determine invoking client" );
		}
		else
			throw new IllegalStateException( "Current thread does not support getting content" );
	}
}
