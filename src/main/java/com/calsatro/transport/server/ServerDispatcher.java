/*
 * Handles client identification on the server side and routes each dispatched message on a worker
 * thread. dispatch tags the current thread with the sending client's key, then hands off to the
 * superclass. A CLIENT_ID message that arrives through handleOther goes to handleClientID. That
 * method decodes the ID and authenticates it under a global lock. It replies with a plain or
 * exception Response, then tells the TransportServer the outcome. On failure it stalls the thread
 * and closes the connection.
 */
package com.calsatro.transport.server;

import com.evrenix.util.LoggingManager;
import com.calsatro.transport.AbstractDispatcher;
import com.calsatro.transport.BridgeTable;
import com.calsatro.transport.ClientIdentification;
import com.calsatro.transport.Connection;
import com.calsatro.transport.DispatchObject;
import com.calsatro.transport.Response;
import com.calsatro.transport.exceptions.AuthenticationException;
import com.sengent.common.util.HasContent;

import java.io.Serializable;

final class ServerDispatcher extends AbstractDispatcher {
	/**
	 * Static, so every ServerDispatcher instance shares it and only one authentication runs at a
	 * time across the whole JVM.
	 */
	private static final Object LOGON_LOCK = new Object();
	
	private TransportServer _server;
	private ClientAuthenticator _authenticator;
	
	protected ServerDispatcher(TransportServer server, ClientAuthenticator authenticator, Object localBridge, ServerTransmitter transmitter, BridgeTable bridgeTable) {
		super("Server.Dispatcher", 15, 3, localBridge, transmitter, bridgeTable);
		
		_server = server;
		_authenticator = authenticator;
	}

	/**
	 * Every failure path ends the same way: reply with an ExceptionResponse, call
	 * clientFailedAuthentication, sleep 3 seconds on this dispatch thread, then close. Success
	 * replies with an empty Response and calls clientAuthenticated. Both replies reuse the request
	 * number of the ClientIdentification.
	 */
	private void handleClientID(ConnectionToClient cCon, ClientIdentification clientID) {
		ConnectionToClient.ClientKey key = cCon.getKey();
		String hostAddress = key.getHostAddress();
		int port = key.getPort();
		
		Serializable clientIDObj = null;
		try {
			clientIDObj = clientID.getClientID();
			
		} catch (Exception ex) {
			AuthenticationException ae = new AuthenticationException("Failed to decode ClientIdentification", ex);
			
			Response response = new Response.ExceptionResponse(clientID.getRequestNumber(), ae);
			transmit(new DispatchObject(cCon, response));
			
			//Notify the server that this client failed authentication.
			_server.clientFailedAuthentication(key, ae);
			
			// Dispatch failed auth, pause for 3 seconds to throttle client - set in milliseconds
			try {
				// No lock is held here, so only this dispatch thread is stalled.
				Thread.currentThread().sleep(3000l);
			} catch(Exception exception) {}
			
			//Close this connection since client failed "authentication."
			cCon.close();
			
			return;
		}
		
		//Associate this ID with this client.
		cCon.associateClientID(clientIDObj);
		
		//Authenticate.
		//We only want one attempt to auth. to be happening at a time.
		AuthenticationException ae = null;
		synchronized(LOGON_LOCK){
			try {
				_authenticator.authenticateClient(hostAddress, port, clientIDObj);
			
			} catch (AuthenticationException aee) {
				ae = aee;
			
			} catch (Throwable t) {
				LoggingManager.warn(ServerDispatcher.class, "Server.Dispatcher error authenticating client", t);
				ae = new AuthenticationException("Authentication failed. Internal Server Error.", t);
			}
			
			if (ae == null) {
				Response response = new Response(clientID.getRequestNumber());
				transmit(new DispatchObject(cCon, response));
				
				//Notify the server that this client was successfully authenticated.
				_server.clientAuthenticated(key);
				
			} else {
				Response response = new Response.ExceptionResponse(clientID.getRequestNumber(), ae);
				transmit(new DispatchObject(cCon, response));
				
				//Notify the server that this client failed authentication.
				_server.clientFailedAuthentication(key, ae);
			}
		}
		
		
		// The throttle sleep and close run after LOGON_LOCK is released, so a rejected client does
		// not hold up other logins for 3 seconds.
		if (ae != null) {
			// Dispatch failed auth, pause for 3 seconds to throttle client
			try {
				Thread.currentThread().sleep(3000l);
			} catch(Exception exception) {}
			
			//Close this connection since client failed authentication.
			cCon.close();
		}
	}

	@Override
	protected void handleOther(Connection con, int type, Object unknown) {
		switch(type) {
		
			case DispatchObject.CLIENT_ID:
				handleClientID((ConnectionToClient)con, (ClientIdentification)unknown);
				break;
				
			default:
				// Any type other than CLIENT_ID goes to handleUnknown.
				handleUnknown(unknown);
		}
	}

	@Override	
	protected void dispatch(Object obj) {
		// Needs a thread that implements HasContent, otherwise it throws IllegalStateException.
		// obj must be a DispatchObject whose connection is a ConnectionToClient, or the casts
		// throw. The key is cleared in finally so a reused thread never carries a stale client
		// key.
		Thread currentThread = Thread.currentThread();
		if(currentThread instanceof HasContent) {
			HasContent contentThread = (HasContent)currentThread;
			
			DispatchObject dObj = (DispatchObject)obj;
			ConnectionToClient cCon = (ConnectionToClient)dObj.getConnection();
			
			contentThread.setContent(cCon.getKey());
			
			try {
				super.dispatch(obj);
			} finally {
				//Unset the content
				contentThread.setContent(null);
			}
			
		} else {
			throw new IllegalStateException("Server.Dispatcher dispatch threads do not support setting content");
		}
	}
}
