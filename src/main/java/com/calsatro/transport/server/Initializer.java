/*
 * Queue between the Acceptor and the ServerMonitor. A worker gives each accepted socket a read
 * timeout and TCP_NODELAY, then registers it through addNewConnection. On any failure the socket
 * is closed rather than left open.
 */
package com.calsatro.transport.server;

import com.evrenix.util.LoggingManager;
import com.sengent.common.threading.threadedqueue.ThreadedQueue;

import java.net.Socket;

final class Initializer extends ThreadedQueue
{
	private ServerMonitor _monitor;

	protected Initializer( ServerMonitor monitor )
	{
		super( "Server.Initializer", 2, 1 );
		
		_monitor = monitor;
		setWaitTime( Long.MAX_VALUE );
		setTimeOut( 3 );
	}
	
	protected void handleThreadException( Throwable t )
	{
		LoggingManager.severe( Initializer.class, "Uncaught Throwable in Server.Initializer", t );
	}
	
	protected final void shutdown()
	{
		try
		{
			super.terminate();
			LoggingManager.info( Initializer.class, "Server.Initializer shutdown." );
		}
		catch( Exception ex )
		{
			LoggingManager.warn( Initializer.class, "Error shutting down Server.Initializer", ex );
		}
	}

	protected void dispatch( Object obj )
	{
		Socket socket = null;
		try
		{
			socket = (Socket)obj;
			// The value is in milliseconds, so a blocked read throws SocketTimeoutException after
			// 200 seconds.
			socket.setSoTimeout( 200000 );
			socket.setTcpNoDelay( true );
			_monitor.addNewConnection( socket );
		}
		catch( Exception e )
		{
			LoggingManager.warn( Initializer.class, "Error in Server.Initializer", e );
			if( socket != null )
				try { socket.close(); } catch( Exception ex ) { }
		}
	}
}
