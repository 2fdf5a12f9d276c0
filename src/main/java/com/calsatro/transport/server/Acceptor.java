/*
 * Listens for TCP connections on a port and hands each accepted socket to the Initializer for
 * dispatch. The constructor opens the server socket before starting the accept thread. Shutdown
 * marks the runnable dead before closing the socket, so the accept failure that the close causes
 * ends the loop instead of rebuilding the socket.
 */
package com.calsatro.transport.server;

import com.evrenix.util.LoggingManager;
import com.sengent.common.threading.StoppableRunnable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

final class Acceptor extends StoppableRunnable
{
	private ServerSocket _socket;
	private Initializer _initializer;
	private int _port;
	private String _bindAddress;
	
	protected Acceptor( int port, String bindAddress, Initializer initializer ) throws IOException
	{
		super( "Server.Acceptor" );
		
		_port = port;
		_bindAddress = bindAddress;
		_initializer = initializer;
		constructServerSocket();
		
		startThread();
	}

	private void constructServerSocket() throws IOException
	{
		// Backlog is 50; a null bind address listens on all local interfaces.
		_socket = new ServerSocket( _port, 50, (_bindAddress != null)? InetAddress.getByName( _bindAddress ):null );
		// A timeout of 0 makes accept block with no limit, so only a close or an error wakes it.
		_socket.setSoTimeout( 0 );
		
		LoggingManager.debug( Acceptor.class, "Listening on port: " + _port );
	}

	protected final void shutdown()
	{
		try
		{
			signalDeath();
			try
			{
				if( _socket != null )
					_socket.close();
			}
			catch( Exception e )
			{}
			super.shutDownAndJoin( 3000L );
			
			LoggingManager.info( Acceptor.class, "Server.Acceptor shutdown." );
		}
		catch( Exception ex )
		{
			LoggingManager.warn( Acceptor.class, "Error shutting down Server.Acceptor", ex );
		}
	}
	
	public final void run()
	{
		Socket sock = null;
		try
		{
			while( stillAlive() )
			{
				try
				{
					sock = _socket.accept();
					_initializer.addForDispatching( sock );
				}
				catch( Exception ex )
				{
					if( stillAlive() )
					{
						LoggingManager.warn( Acceptor.class, "Error in Acceptor, reconstructing socket", ex );

						try
						{
							_socket.close();
						}
						catch( Exception ee )
						{}

						// If rebuilding throws, the outer catch logs it as fatal and the thread
						// ends.
						constructServerSocket();
					}
				}
			}
		}
		catch( Throwable t )
		{
			LoggingManager.fatal( Acceptor.class, "Fatal Throwable in Server.Acceptor!", t );
		}
		
		LoggingManager.debug( Acceptor.class, "Server.Acceptor thread exiting." );
	}
}
