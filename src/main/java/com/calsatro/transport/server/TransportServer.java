/*
 * Contract between a server implementation and the classes around it. It covers startup and
 * shutdown, lookup of connections and stubs by ClientKey, listener registration, and invoking
 * methods on a given client. The clientConnected, clientAuthenticated, clientFailedAuthentication
 * and clientDisconnected callbacks are fired by ServerMonitor and ServerDispatcher as a client
 * moves through its lifecycle.
 */
package com.calsatro.transport.server;

import com.calsatro.transport.RemoteStatement;
import com.calsatro.transport.activity.ActivityListener;
import com.calsatro.transport.exceptions.AuthenticationException;
import com.calsatro.transport.exceptions.NotConnectedException;
import com.calsatro.transport.exceptions.TransportException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public interface TransportServer {
	public static final boolean USE_SOCKETIO = false;

	public void startup(int port, String bindAddress) throws IOException;

	public void startup(String bindAddress) throws IOException;

	public void shutdown();
	
	public List getClientKeys();
	
	public ConnectionToClient accessConnectionForClient(ConnectionToClient.ClientKey clientKey) throws NotConnectedException;
	
	public void addActivityListener(ActivityListener listener);

	public void removeActivityListener(ActivityListener listener);
	
	public void addConnectionListener(ConnectionListener listener);

	public void removeConnectionListener(ConnectionListener listener);
	
	public ServerToClientStub accessStubForClient(ConnectionToClient.ClientKey clientKey) throws NotConnectedException;
	
	/**
	 * ServerToClientStub calls these overloads with its own stored key.
	 */
	public Object invokeClientMethod(ConnectionToClient.ClientKey clientKey, RemoteStatement statement) throws TransportException, InvocationTargetException;
	
	public Object invokeClientMethod(ConnectionToClient.ClientKey clientKey,RemoteStatement statement, long timeOut) throws TransportException, InvocationTargetException;
	
	public Object invokeClientMethod(ConnectionToClient.ClientKey clientKey,RemoteStatement statement, long timeOut, boolean zipRequest, boolean zipResponse) throws TransportException, InvocationTargetException;
	
	/**
	 * ServerDispatcher calls this and clientAuthenticated, after sending the reply. In the
	 * decode-failure case no lock is held. After an authentication attempt, LOGON_LOCK is held, so
	 * implementations run while other logins wait.
	 */
	public void clientFailedAuthentication(ConnectionToClient.ClientKey clientKey, AuthenticationException ae);
	
	/**
	 * Called by ServerMonitor after the connection has left its map and been closed.
	 */
	public void clientDisconnected(ConnectionToClient.ClientKey clientKey);
	
	public void clientAuthenticated(ConnectionToClient.ClientKey clientKey);
	
	/**
	 * Called by ServerMonitor after the new connection is already queued for polling.
	 */
	public void clientConnected(ConnectionToClient.ClientKey clientKey);
}
