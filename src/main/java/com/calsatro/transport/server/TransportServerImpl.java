/*
 * Runs the server end of the transport. startup builds a chain of components: transmitter,
 * dispatcher, receiver, monitor, initializer, then acceptor, each handed the one built before it.
 * shutdown stops and clears them in reverse, from the acceptor back to the transmitter. Client
 * lookups, key listing and activity listeners read the monitor field to tell whether the server is
 * running, while invokeClientMethod also checks the transmitter field. The clientConnected,
 * clientAuthenticated, clientFailedAuthentication and clientDisconnected callbacks log each event
 * and fan it out by an integer code to the connection listeners held here.
 */
package com.calsatro.transport.server;

import com.evrenix.util.LoggingManager;
import com.calsatro.transport.BridgeTable;
import com.calsatro.transport.CommonProperties;
import com.calsatro.transport.DispatchObject;
import com.calsatro.transport.RemoteStatement;
import com.calsatro.transport.activity.ActivityListener;
import com.calsatro.transport.exceptions.AuthenticationException;
import com.calsatro.transport.exceptions.NotConnectedException;
import com.calsatro.transport.exceptions.TransportException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The server side of the transport: accepts clients on a port, authenticates them with the given
 * ClientAuthenticator, runs their RemoteStatements on the local bridge and invokes methods on
 * them through a ServerToClientStub of the given class.
 */
public class TransportServerImpl implements TransportServer
{
	/**
	 * Never null after construction, because a null argument is replaced by an
	 * AllowAllAuthenticator.
	 */
	private ClientAuthenticator _authenticator;
	/**
	 * Not used by this class except to hand it to the dispatcher at startup.
	 */
	private Object _localBridge;
	/**
	 * Passed only to the monitor at startup.
	 */
	private Class _stubClass;

	/**
	 * Created once in the constructor, so it outlives every startup and shutdown cycle; it is
	 * shared with the dispatcher and with each client invocation, and shutdown calls signalAll on
	 * it.
	 */
	private BridgeTable _bridgeTable;
	/**
	 * These six fields are null before startup and after shutdown. startup builds them together
	 * and shutdown clears them one by one.
	 */
	private ServerTransmitter _transmitter;
	private ServerDispatcher _dispatcher;
	private Receiver _receiver;
	private ServerMonitor _monitor;
	private Initializer _initializer;
	private Acceptor _acceptor;

	/**
	 * Raw set of ConnectionListener objects. The LinkedHashSet keeps registration order for
	 * notification and ignores a second add of the same listener. Access is guarded by
	 * synchronizing on the set itself.
	 */
	private LinkedHashSet _connectionListeners;

	/**
	 * Opens nothing on the network; no port is listened on until startup is called.
	 */
	public TransportServerImpl( ClientAuthenticator authenticator, Object bridgeFromClient, Class stubClass )
	{
		_authenticator = (authenticator != null)? authenticator:new AllowAllAuthenticator();
		_localBridge = bridgeFromClient;
		_stubClass = stubClass;

		_bridgeTable = new BridgeTable();
		_connectionListeners = new LinkedHashSet();
	}

	/**
	 * Synchronized with shutdown so a start and a stop cannot interleave. A non-null acceptor
	 * marks a running server, so a second call throws before anything is rebuilt.
	 */
	public synchronized void startup( int port, String bindAddress ) throws IOException
	{
		if( _acceptor != null )
			throw new IllegalStateException( "TransportServer already started" );

		// Built in dependency order: each component takes the one made just before it.
		_transmitter = new ServerTransmitter();
		_dispatcher = new ServerDispatcher( this, _authenticator, _localBridge, _transmitter, _bridgeTable );
		_receiver = new Receiver( _dispatcher );
		_monitor = new ServerMonitor( this, _receiver, _stubClass );
		_initializer = new Initializer( _monitor );
		try
		{
			// The acceptor takes the initializer, so the whole chain behind it must already exist
			// when the port is opened.
			_acceptor = new Acceptor( port, bindAddress, _initializer );
		}
		catch( IOException ex )
		{
			// If opening the port fails, the components already built are shut down and cleared.
			// The acceptor stays null, so startup can be called again, and the original
			// IOException is rethrown.
			shutdown();
			throw ex;
		}

		// For example, port 8000 with a null bindAddress logs just "Server started on port 8000";
		// a non-null address is appended in parentheses.
		LoggingManager.info( TransportServerImpl.class, "Server started on port " + port + ((bindAddress != null)? " (" + bindAddress + ")":"") );
	}

	/**
	 * The port-less start is the socket.io relay's, which is switched off (USE_SOCKETIO).
	 */
	public void startup( String bindAddress ) throws IOException
	{
		// Fails for every argument; callers must use startup(int, String) instead.
		throw new IOException( "The socket.io relay is switched off; start the server on a port." );
	}

	/**
	 * Each step runs only when its component exists, then nulls the field. Calling this again, or
	 * after a failed startup, skips what is already gone. Teardown begins at the acceptor, the
	 * component bound to the port.
	 */
	public synchronized void shutdown()
	{
		if( _acceptor != null )
		{
			_acceptor.shutdown();
			_acceptor = null;
		}

		if( _initializer != null )
		{
			_initializer.shutdown();
			_initializer = null;
		}

		if( _monitor != null )
		{
			_monitor.shutdown();
			_monitor = null;
		}

		if( _receiver != null )
		{
			_receiver.shutdown();
			_receiver = null;
		}

		if( _dispatcher != null )
		{
			_dispatcher.shutdown();
			_dispatcher = null;
		}

		if( _transmitter != null )
		{
			_transmitter.shutdown();
			_transmitter = null;
		}

		// Runs even when startup was never called, since the bridge table exists from
		// construction.
		_bridgeTable.signalAll();

		LoggingManager.info( TransportServerImpl.class, "Server shutdown." );
	}

	public List getClientKeys()
	{
		// The field is read once into a local. A concurrent shutdown nulling it between the check
		// and the call then cannot cause a NullPointerException, since these readers are not
		// synchronized.
		ServerMonitor monitor = _monitor;
		if( monitor == null )
			return Collections.EMPTY_LIST;
		return monitor.getAllClientKeys();
	}

	public ConnectionToClient accessConnectionForClient( ConnectionToClient.ClientKey clientKey ) throws NotConnectedException
	{
		ServerMonitor monitor = _monitor;
		// A null key, a stopped server, an unknown key and a closed connection all end in the same
		// NotConnectedException.
		ConnectionToClient cCon = (monitor != null && clientKey != null)? monitor.getClient( clientKey ):null;
		if( cCon == null || cCon.isClosed() )
			throw new NotConnectedException( "[Server Transport Error] Client not connected: " + clientKey );
		return cCon;
	}

	public void addActivityListener( ActivityListener listener )
	{
		// Unlike getClientKeys, these throw IllegalStateException when no monitor exists. Because
		// each startup builds a new monitor, activity listeners must be added again after every
		// restart.
		if( _monitor != null )
			_monitor.addActivityListener( listener );
		else
			throw new IllegalStateException( "TransportServer uninitialized" );
	}

	public void removeActivityListener( ActivityListener listener )
	{
		if( _monitor != null )
			_monitor.removeActivityListener( listener );
		else
			throw new IllegalStateException( "TransportServer uninitialized" );
	}

	/**
	 * Connection listeners are kept by this object, not by the monitor, so they survive shutdown
	 * and restart.
	 */
	public void addConnectionListener( ConnectionListener listener )
	{
		synchronized( _connectionListeners )
		{
			_connectionListeners.add( listener );
		}
	}

	public void removeConnectionListener( ConnectionListener listener )
	{
		synchronized( _connectionListeners )
		{
			_connectionListeners.remove( listener );
		}
	}

	/**
	 * Throws NotConnectedException in the same cases as accessConnectionForClient.
	 */
	public ServerToClientStub accessStubForClient( ConnectionToClient.ClientKey clientKey ) throws NotConnectedException
	{
		return accessConnectionForClient( clientKey ).accessStub();
	}

	public Object invokeClientMethod( ConnectionToClient.ClientKey clientKey, RemoteStatement statement ) throws TransportException, InvocationTargetException
	{
		// Uses the default timeout from CommonProperties and leaves both request and response
		// unzipped.
		return invokeClientMethod( clientKey, statement, CommonProperties.getDefaultRemoteInvocationTimeout(), false, false );
	}

	public Object invokeClientMethod( ConnectionToClient.ClientKey clientKey, RemoteStatement statement, long timeOut ) throws TransportException, InvocationTargetException
	{
		return invokeClientMethod( clientKey, statement, timeOut, false, false );
	}

	public Object invokeClientMethod( ConnectionToClient.ClientKey clientKey, RemoteStatement statement, long timeOut, boolean zipRequest, boolean zipResponse ) throws TransportException, InvocationTargetException
	{
		// The client is checked first, so a missing client is reported before a stopped server.
		// The transmitter is then captured once, for the same reason the monitor is read into a
		// local.
		ConnectionToClient cCon = accessConnectionForClient( clientKey );
		ServerTransmitter transmitter = _transmitter;
		if( transmitter == null )
			throw new NotConnectedException( "[Server Transport Error] Server is shut down" );
		return DispatchObject.invokeMethod( _bridgeTable, transmitter, cCon, statement, timeOut, zipRequest, zipResponse );
	}

	/* ******** CALLED by the server's Monitor and Dispatcher ********** */

	public void clientConnected( ConnectionToClient.ClientKey clientKey )
	{
		LoggingManager.debug( TransportServerImpl.class, "Client connected: " + clientKey );
		// The codes 0 to 3 passed by these four callbacks must match the switch in
		// notifyListeners.
		notifyListeners( 0, clientKey, null );
	}

	public void clientAuthenticated( ConnectionToClient.ClientKey clientKey )
	{
		LoggingManager.info( TransportServerImpl.class, "Client authenticated: " + clientKey );
		notifyListeners( 1, clientKey, null );
	}

	public void clientFailedAuthentication( ConnectionToClient.ClientKey clientKey, AuthenticationException ae )
	{
		// ae must be non-null here, since its message is read before the listeners are notified.
		LoggingManager.info( TransportServerImpl.class, "Client failed authentication: " + clientKey + ", " + ae.getMessage() );
		notifyListeners( 2, clientKey, ae );
	}

	public void clientDisconnected( ConnectionToClient.ClientKey clientKey )
	{
		LoggingManager.info( TransportServerImpl.class, "Client disconnected: " + clientKey );
		notifyListeners( 3, clientKey, null );
	}

	/**
	 * event is 0 for connected, 1 for authenticated and 2 for failed authentication, which is the
	 * only case that passes ae on. Any other value is delivered as disconnected.
	 */
	private void notifyListeners( int event, ConnectionToClient.ClientKey clientKey, AuthenticationException ae )
	{
		// This emptiness check is unsynchronized, so the common case with no listeners skips the
		// lock.
		if( _connectionListeners.isEmpty() )
			return;

		// Listeners run while the set's lock is held, so add and remove calls from other threads
		// wait until notification ends.
		synchronized( _connectionListeners )
		{
			Iterator iter = _connectionListeners.iterator();
			while( iter.hasNext() )
			{
				ConnectionListener listener = (ConnectionListener)iter.next();
				// Each call is wrapped on its own. A Throwable from one listener, errors included,
				// is logged, and the remaining listeners are still notified.
				try
				{
					switch( event )
					{
						case 0: listener.clientConnected( clientKey ); break;
						case 1: listener.clientAuthenticated( clientKey ); break;
						case 2: listener.clientFailedAuthentication( clientKey, ae ); break;
						default: listener.clientDisconnected( clientKey ); break;
					}
				}
				catch( Throwable t )
				{
					LoggingManager.warn( TransportServerImpl.class, "Error propagating ConnectionListener event.", t );
				}
			}
		}
	}
}
