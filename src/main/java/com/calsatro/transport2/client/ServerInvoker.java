/*
 * Thin facade that forwards logon, logoff and remote invocation to a single TransportClient, whose
 * constructor creates an instance and hands it to the configured server stub via setInvoker. Logon
 * must succeed before invocations are useful. Every invokeServerMethod overload ends in
 * TransportClient's five-argument method, which fills in defaults and dispatches the statement
 * through DispatchObject.invokeMethod.
 */
package com.calsatro.transport2.client;

import com.calsatro.transport2.common.RemoteStatement;
import com.calsatro.transport2.common.exceptions.TransportException;
import com.calsatro.transport2.common.handshake.Credentials;

import java.lang.reflect.InvocationTargetException;

/**
 *<code>ServerInvoker</code> is used to invoke methods on the server from the
 * client. This is a handy way of hiding the mechanics of the actual remote
 * method invocation.
 */
public class ServerInvoker {

	/**
	 * Set once in the constructor and never reassigned; every call is delegated to it.
	 */
	private TransportClient _client;

	/**
	 * TransportClient's constructor creates the instance that the server stub uses.
	 */
	protected ServerInvoker(TransportClient client) {
		_client = client;
	}

	/**
	 * @return the client instance associated with this stub
	 */
	public final TransportClient getClient() {
		// Returns the client given at construction, which is never replaced.
		return _client;
	}

	/**
	 * Authenticate using the <code>Credentials</code> provided. After
	 * successful authentication, a session will be established with the
	 * server which allows methods on the server to be invoked at a later
	 * time.
	 * 
	 * @param creds
	 *            - The credentials for this client.
	 * @return the ServerInfo instance provided by the server used for post
	 *         initialization.
	 * @throws TransportException
	 *             if the authentication failes, or some other unexpected
	 *             errors occur in which the connection cannot be
	 *             successfully established.
	 */	
	public Object logon(Credentials creds) throws TransportException {
		// Delegates with null extra data; the credentials are stored on the client identification
		// before logon proceeds.
		return logon(creds, null);
	}

	/**
	 * Authenticate using the <code>Credentials</code> provided. After
	 * successful authentication, a session will be established with the
	 * server which allows methods on the server to be invoked at a later
	 * time.
	 * 
	 * @param creds
	 *            - The credentials for this client.
 	 * @param extraRequestData
	 *            - Some data object to be attached to the
	 *      		{@link com.calsatro.transport2.common.handshake.CredentialsRequest}.
	 *      		If this is not provided, it will not be sent.
	 *      
	 * @return the ServerInfo instance provided by the server used for post
	 *         initialization.
	 * @throws TransportException
	 *             if the authentication failes, or some other unexpected
	 *             errors occur in which the connection cannot be
	 *             successfully established.
	 */
	public Object logon(Credentials creds, Object extraRequestData) throws TransportException {
		// TransportClient stores the credentials, then calls the monitor's logon if already
		// connected, or initialConnect if a monitor exists but is disconnected; with no monitor,
		// before initiateServerConnection or after shutdown, it throws NotConnectedException.
		return _client.logon(creds, extraRequestData);
	}

	/**
	 * Authenticate using a <i>cookie</i> (server generated identification)
	 * value. After successful authentication, a session will be established
	 * with the server which allows methods on the server to be invoked at a
	 * later time. This is useful for restoring connections to the server
	 * once the other end has lost connection.
	 * 
	 * @param cookie
	 * @return the ServerInfo instance provided by the server used for post
	 *         initialization.
	 * @throws TransportException
	 *             if the authentication failes, or some other unexpected
	 *             errors occur in which the connection cannot be
	 *             successfully established.
	 */
	public Object logon(String cookie) throws TransportException {
		// Same as the two-argument cookie logon with null extra data.
		return logon(cookie, null);
	}
	
	/**
	 * Authenticate using a <i>cookie</i> (server generated identification)
	 * value. After successful authentication, a session will be established
	 * with the server which allows methods on the server to be invoked at a
	 * later time. This is useful for restoring connections to the server
	 * once the other end has lost connection.
	 * 
	 * @param cookie
	 * @param extraRequestData
	 *      The data sent in {@link com.calsatro.transport2.common.handshake.CredentialsRequest}. 
	 *      If not provided, it will not be sent.
	 * @return the ServerInfo instance provided by the server used for post
	 *         initialization.
	 * @throws TransportException
	 *             if the authentication failes, or some other unexpected
	 *             errors occur in which the connection cannot be
	 *             successfully established.
	 */
	public Object logon(String cookie, Object extraRequestData) throws TransportException {
		// The cookie replaces any stored credentials on the client identification, then follows
		// the same connected, disconnected or no-monitor branches as credential logon.
		return _client.logon(cookie, extraRequestData);
	}

	/**
	 * Disconnect from the server and terminate your session. This will
	 * shutdown all background Threads associated with this client.
	 */
	public final void logoff() {
		// Queues a logoff message and waits on a notifier registered for it, pauses a further 150
		// ms, then shuts down monitor, dispatcher and transmitter and resets the client
		// identification to the configured credentials; errors in the logoff step are swallowed so
		// shutdown always runs.
		_client.loggoffAndShutdown();
	}

	/**
	 * Execute remote method on the server. This will block until a result
	 * is received. The default method security and the default transmit
	 * timeout (20000) will be used.
	 * 
	 * @param statement
	 * @throws TransportException
	 * @throws InvocationTargetException
	 */
	public final Object invokeServerMethod(RemoteStatement statement)
			throws TransportException, InvocationTargetException {
		// Uses a 20000 ms timeout, the config's default method security and no compression of
		// request or response.
		return _client.invokeServerMethod(statement);
	}

	/**
	 * Execute remote method on the server. This will block until a result
	 * is received. The default transmit timeout (20000) will be used.
	 * 
	 * @param statement
	 * @param secure
	 *            - if true, remote method will be executed on a secure
	 *            connection.
	 * @throws TransportException
	 * @throws InvocationTargetException
	 */
	public final Object invokeServerMethod(RemoteStatement statement, boolean secure)
			throws TransportException, InvocationTargetException {
		// Same as above but with the given security flag; compression stays off.
		return _client.invokeServerMethod(statement, secure);
	}

	/**
	 * Execute remote method on the server. This will block until a result
	 * is received. The default method security will be used.
	 * 
	 * @param statement
	 * @param timeOut
	 *            - the maximum time to wait for the request to be sent.
	 * @throws TransportException
	 * @throws InvocationTargetException
	 *             if the remote method threw an exception. The Exception
	 *             instance of interest can be discovered by querying the
	 *             InvocationTargetException for its <i>targetException</i>.
	 * 
	 * @see TransportClient#invokeServerMethod(RemoteStatement, long, boolean,
	 *      boolean, boolean)
	 */
	public final Object invokeServerMethod(RemoteStatement statement, long timeOut)
			throws TransportException, InvocationTargetException {
		// The timeout first covers waiting for a connection from the monitor; whatever remains is
		// passed on, but never less than 2000 ms. For example, 5000 ms with 4000 ms spent getting
		// the connection leaves 1000, which is raised to 2000.
		return _client.invokeServerMethod(statement, timeOut);
	}

	/**
	 * Execute remote method on the server. This will block until a result
	 * is received.
	 * 
	 * @param statement
	 * @param timeOut
	 *            - the maximum time to wait for the request to be sent.
	 * @param secure
	 *            - if true, remote method will be executed on a secure
	 *            connection.
	 * @param zipRequest
	 *            - if true, request data will be zipped (gzipped).
	 * @param zipResponse
	 *            - if true, response data will be zipped (gzipped).
	 * @throws TransportException
	 * @throws InvocationTargetException
	 *             if the remote method threw an exception. The Exception
	 *             instance of interest can be discovered by querying the
	 *             InvocationTargetException for its <i>targetException</i>.
	 */
	public final Object invokeServerMethod(RemoteStatement statement, long timeOut, boolean secure,
			boolean zipRequest, boolean zipResponse) throws TransportException,
			InvocationTargetException {
		// Throws NotConnectedException when no monitor exists; otherwise passes the client's
		// master secret and bridge table along with these flags to DispatchObject.invokeMethod.
		return _client.invokeServerMethod(statement, timeOut, secure, zipRequest, zipResponse);
	}

}
