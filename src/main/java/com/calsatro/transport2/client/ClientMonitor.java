/*
 * Owns the client's socket to the server and the thread that reads from it. initialConnect opens
 * the socket, checks the server's version string, starts the monitor thread and then performs the
 * handshake logon. The monitor thread queues incoming objects on the ClientDispatcher while the
 * ClientTransmitter sends outgoing ones, including keep-alive pings. Until the first logon
 * succeeds, a broken connection ends the thread; after that, it waits three seconds, reconnects
 * and logs on again from a separate thread.
 */
package com.calsatro.transport2.client;

import com.calsatro.common.threading.SafeThread;
import com.calsatro.common.threading.StoppableRunnable;
import com.calsatro.transport2.common.BridgeTable;
import com.calsatro.transport2.common.CommonProperties;
import com.calsatro.transport2.common.DispatchObject;
import com.calsatro.transport2.common.RemoteInvocationBridge;
import com.calsatro.transport2.common.Response;
import com.calsatro.transport2.common.activity.ActivityListener;
import com.calsatro.transport2.common.activity.ActivityNotifier;
import com.calsatro.transport2.common.exceptions.AuthenticationException;
import com.calsatro.transport2.common.exceptions.ConnectException;
import com.calsatro.transport2.common.exceptions.InvalidCredentialsException;
import com.calsatro.transport2.common.exceptions.NotConnectedException;
import com.calsatro.transport2.common.exceptions.TransportException;
import com.calsatro.transport2.common.exceptions.VersionMismatchException;
import com.calsatro.transport2.common.handshake.ClientIdentification;

import java.io.IOException;
import java.io.InvalidClassException;
import java.net.Socket;
import java.security.PublicKey;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientMonitor extends StoppableRunnable {
	
	private static final Log logger = LogFactory.getLog(ClientMonitor.class);

	/**
	 * Seconds between a lost connection and the next reconnect, multiplied by 1000 for fluidSleep.
	 */
	private static final int RECONNECT_PAUSE_INTERVAL_SECS = 3;

	/**
	 * Sleep between polls of the socket for available bytes.
	 */
	private static final long PAUSE_DELAY_MS = 2;

	/**
	 * Time in milliseconds to wait for a connection to be established with the
	 * server. The actual time to connect can take much longer than this value
	 * since it's also dependent upon whether a thread scheduler can switch to
	 * the callee thread...etc.
	 */
	private static final long DEFAULT_CONNECT_TIMEOUT_MS = 20000;
	
	private static final long MAX_CONNECT_TIMEOUT_MS = 45000;

	/**
	 * True until the first successful logon; while it is true, run never reconnects and exits
	 * after the first connection failure.
	 */
	private volatile boolean _initialConnectionGate;

	private String _serverHost;

	private int _serverPort;

	private TransportClient _client;

	private ClientDispatcher _dispatcher;

	private ClientTransmitter _transmitter;

	private ActivityNotifier _activityNotifier;

	/**
	 * Current connection, replaced on each reconnect and nulled on close; read from several
	 * threads, hence volatile.
	 */
	private volatile ConnectionToServer _sCon;

	/**
	 * Set only while a handshake is in progress, so monitorConnection can route a read failure to
	 * the waiting logon.
	 */
	private RemoteInvocationBridge _handshakeBridge;
	
	/**
	 * Serialises logons, so the initial logon and a reconnect logon never run a handshake at the
	 * same time.
	 */
	private Object _handshakeLock = new Object();

	/**
	 * Error from the last logon attempt, or null after a successful logon.
	 */
	private volatile AuthenticationException _lastLogonErr;

	/**
	 * Kept in step with the client by setConnectionStatus; only a successful logon sets it true.
	 */
	private volatile boolean _connected;
	
	public ClientMonitor(TransportClient client, String serverHost, int serverPort,
			ClientDispatcher dispatcher, ClientTransmitter transmitter) {
		super("Client.Monitor");
		_client = client;
		_serverHost = serverHost;
		_serverPort = serverPort;
		_dispatcher = dispatcher;
		_transmitter = transmitter;
		_initialConnectionGate = true;
		_activityNotifier = new ActivityNotifier();
		_lastLogonErr = null;
		// Pushes the disconnected state to the client from the start.
		setConnectionStatus(false);
	}
	
	protected final Object initialConnect(Object extraRequestData) throws TransportException {
		// Connect and Start the Threads
		connect(true);
		// The thread must run before logon, because only monitorConnection reads the socket and
		// the handshake reply arrives through it.
		startThread();
		// Attempt to logon. This will throw as authentication expceptions
		// happen.
		return logon(false, extraRequestData);
	}

	protected final void shutdown() {
		_activityNotifier.signalDeath();
		try {
			// The join waits up to 6000 ms; any failure is only logged, so shutdown never throws.
			super.shutDownAndJoin(6000);
			logger.info("Client.Monitor shutdown.");
		} catch (Exception ex) {
			logger.warn("Error shutting down Client.Monitor", ex);
		}
	}

	/**
	 * Returns the current connection once it exists and logon has marked it connected; otherwise
	 * it waits up to timeOut ms. A temporary listener wakes the wait on any status change. Each
	 * wait lasts at most 1000 ms, so with timeOut 2500 it waits about 1000, 1000 and 500 ms,
	 * rechecking in between. With timeOut 0, or a negative value clamped to 0, it checks once and
	 * throws at once.
	 */
	protected final ConnectionToServer getConnection(long timeOut)
			throws NotConnectedException {
		// Ensure value is positive
		timeOut = Math.max(0, timeOut);
		long start = System.currentTimeMillis();

		ConnectionListener connLis = null;

		// As soon as we find a connection, we remove the ConnListener and
		// exit. Otherwise, we will continue to wait for a connection to
		// be established up to the timeout.
		boolean added = false;
		try {
			AtomicBoolean flag = null;
			do {
				if (_sCon != null && isConnected()) {
					return _sCon;
				} else {
					if (!added) {
						flag = new AtomicBoolean(false);
						// Final pointer to flag
						final AtomicBoolean fflag = flag;
						
						connLis = new ConnectionListener() {

							public final void updateConnectionStatus(
									boolean connected) {
								synchronized (fflag) {
									fflag.set(connected);
									fflag.notifyAll();
								}
							}

							public final void sessionInvalidated() {
								// Ignored
							}
						};
						_client.addConnectionListener(connLis);
						added = true;
					}
					long remaining = timeOut
							- (System.currentTimeMillis() - start);
					long sleep = Math.min(1000, Math.max(0, remaining));

					logger.trace("Waiting to establish a connection. "
							+ remaining + "ms remaining of " + timeOut
							+ "ms timeout.");
					if (sleep > 0) {
						synchronized (flag) {
							try {
								flag.wait(sleep);
							} catch (Exception ex) {
								// Ignore if interrupted
							}
						}
					}
				}
			} while (System.currentTimeMillis() - start < timeOut
					&& timeOut > 0);
		} finally {
			// The listener is removed on every exit, whether a connection was returned or the
			// timeout exception follows.
			if (connLis != null) {
				_client.removeConnectionListener(connLis);
			}
		}

		throw new NotConnectedException(
				"Timed-out waiting for a connection to the Server");
	}

	private void setConnectionStatus(boolean connected) {
		_connected = connected;
		_client.updateConnectionStatus(connected);
	}

	protected final boolean isConnected() {
		return _connected;
	}

	/**
	 * Runs one handshake over the current connection. A fresh bridge from the BridgeTable supplies
	 * the request number. The prepared ClientIdentification is queued on the transmitter, and the
	 * bridge is then waited on for up to 20 s. A good reply is a ClientIdentification whose data
	 * is captured into the client's own ID, and its extra response data is returned.
	 */
	private Object authenticateWithServer(boolean reconnect, Object extraRequestData)
			throws AuthenticationException, VersionMismatchException {

		logger.debug("Authenticating (reconnect: " + reconnect
				+ ") ID with server (" + _serverHost + ":" + _serverPort
				+ ")...");
		ClientIdentification clientID = _client.getClientID();

		// The server's public key used for the handshake
		PublicKey serverPubKey = _client.getServerPublicKey();

		BridgeTable bridgeTable = this._client.getBridgeTable();
		RemoteInvocationBridge bridge = null;
		try {
			// Assign the handshake reqNum
			bridge = bridgeTable.getAvailableBridge();
			_handshakeBridge = bridge;

			// Prepare for handshake
			clientID.prepareHandshake(bridge.getReqNum(), serverPubKey, extraRequestData, reconnect);

			// Transmit ClientID
			DispatchObject ID = new DispatchObject(_sCon, clientID);
			_transmitter.addForDispatching(ID);

			Response response = bridge
					.waitForResponse(DEFAULT_CONNECT_TIMEOUT_MS);
			if (response == null) {
				// Timed-out.
				throw new AuthenticationException(
						"Unable to logon. Timed-out waiting for authentication.");

			} else if (response instanceof Response.ExceptionResponse) {
				Exception ex = ((Response.ExceptionResponse) response)
						.getExceptionObject(null);
				// These class errors can come from monitorConnection, which routes a failed read
				// of the server's reply to this bridge; they are reported as a version mismatch.
				if (ex instanceof InvalidClassException
						|| ex instanceof ClassNotFoundException) {
					throw new VersionMismatchException(
							"The server you are connecting to appears to be running a different version of the software.  Please verify that you are running the same version and try again.\n\n"
									+ "Your current client version is: "
									+ _client.getClientVersion(), ex);

				} else if (ex instanceof AuthenticationException) {
					throw (AuthenticationException) ex;
				} else {
					throw new AuthenticationException(
							"Error in authentication with server", ex);
				}
			} else {
				// Unwrap the ClientIdentification returned by the server and
				// capture it in the client's ID.
				Object resObj = ((Response.ObjectResponse) response)
						.getResponseObject(null);
				if (resObj instanceof ClientIdentification) {
					ClientIdentification fromServerResponseID = (ClientIdentification) resObj;
					clientID.decodeAndCaptureResponse(fromServerResponseID);
					logger.debug("Authentication successful.");

					return fromServerResponseID.getExtraResponseData();
				} else {
					throw new AuthenticationException(
							"Handshake respose was not a ClientIdentification object.  It was a "
									+ resObj.getClass().getName());
				}
			}
		} catch (Throwable t) {
			// Any failure, including those thrown above, calls autheticationFailure on the client
			// ID. AuthenticationExceptions pass through unchanged, and anything else is wrapped as
			// a local error.
			clientID.autheticationFailure();
			// Wrap with a helpful message
			if (t instanceof AuthenticationException) {
				throw (AuthenticationException) t;
			}
			throw new AuthenticationException(
					"Unable to logon. Authentication failed due to local error.", t);
		} finally {
			// Runs on every outcome: the handshake bridge is cleared and removed from the table,
			// and the handshake data is discarded.
			_handshakeBridge = null;
			if (bridge != null && bridgeTable != null) {
				bridgeTable.remove(bridge);
			}
			if (clientID != null) {
				clientID.clearHandshakeData();
			}
		}
	}

	public void addActivityListener(ActivityListener listener) {
		this._activityNotifier.addActivityListener(listener);
	}

	public void removeActivityListener(ActivityListener listener) {
		this._activityNotifier.removeActivityListener(listener);
	}

	/**
	 * Opens a new socket with a 20000 ms read timeout and reads the server's version string, which
	 * must equal the client's version exactly. An existing connection is closed first only on
	 * reconnect. Every failure in the version step, including the mismatch thrown inside it, is
	 * rewrapped into one VersionMismatchException naming the client's version.
	 */
	private void connect(boolean initialConnect) throws TransportException {
		if (_sCon != null && !initialConnect) {
			closeServerConnection();
		}

		String connStr = _serverHost + ":" + _serverPort;
		logger.debug("Opening socket to server (" + connStr + ")...");

		try {
			Socket socket = new Socket(_serverHost, _serverPort);
			// Set the socket read timeout
			socket.setSoTimeout((int) DEFAULT_CONNECT_TIMEOUT_MS);
			// Turn off nagle algorithm
			socket.setTcpNoDelay(true);
			_sCon = new ConnectionToServer(socket, _activityNotifier);
		} catch (Exception e) {
			logger.debug("Failed to connect to server: " + connStr, e);
			throw new ConnectException("Failed to connect to server: " + connStr, e);
		}

		String clientVersion = _client.getClientVersion();
		// Check the server's version
		try {
			String serverVersion = _sCon.readDirectUTF();
			if (serverVersion == null) {
				throw new VersionMismatchException(
						"Unable to understand server's version.");
			} else if (!serverVersion.equals(clientVersion)) {
				throw new VersionMismatchException("Client Version ("
						+ clientVersion + ") does not match Server Version ("
						+ serverVersion + ")");
			}
		} catch (Exception e) {
			logger.debug("Version Mismatch error", e);
			throw new VersionMismatchException(
					"The server you are connecting to appears to be running a different version of the software.  Please verify that you are running the same version and try again.\n\n"
							+ "Your current client version is: " + clientVersion,
					e);
		}
	}

	/**
	 * A credential rejection leaves the connection open, while any other failure closes it. The
	 * error is kept in _lastLogonErr and rethrown. Success clears that error, marks the client
	 * connected and opens the initial gate, so run reconnects after later failures.
	 */
	Object logon(boolean reconnect, Object extraRequestData) throws AuthenticationException {
		Object rtn = null;
		synchronized(_handshakeLock) {
			try {
				rtn = authenticateWithServer(reconnect, extraRequestData);
				_lastLogonErr = null;
			} catch (Throwable t) {
				if (!(t instanceof InvalidCredentialsException)) {
					closeServerConnection();
				}

				// Cast it or wrap it
				if (t instanceof AuthenticationException) {
					_lastLogonErr = (AuthenticationException) t;
				} else {
					_lastLogonErr = new AuthenticationException(
							"Unknown error occurred while logging on.", t);
				}
				throw _lastLogonErr;
			}
			logger.info("Connected to server (" + _serverHost + ":" + _serverPort + ")...");
			setConnectionStatus(true);
			// Open the Gate the first time through
			_initialConnectionGate = false;
		}
		return rtn;
	}

	/**
	 * Reports disconnected even when there is no connection to close.
	 */
	private void closeServerConnection() {
		setConnectionStatus(false);

		if (_sCon == null) {
			return;
		}
		_sCon.close();
		_sCon = null;
	}

	/**
	 * Queues a ping when nothing has been sent for longer than the heartbeat interval. This runs
	 * after every received object and every poll, so the check repeats often before the ping goes
	 * out.
	 */
	private void keepAlive(ConnectionToServer sCon) {
		long diff = System.currentTimeMillis() - sCon.getlastOutgoingTimestamp();
		// Are we too old and need a dispatch?
		if (diff > CommonProperties.getHeartbeatInterval()) {
			_transmitter.addUniqueForDispatching(new DispatchObject.Ping(sCon));
		}
	}

	/**
	 * run treats this as the server ending the session: it logs off, stops the loop and later
	 * shuts the client down.
	 */
	protected static class SessionClosedException extends RuntimeException {
		// Nothing
	}

	/**
	 * Runs until the monitor is stopped or the connection fails. It drains every available object
	 * into the dispatcher, then sleeps 2 ms between polls. A closed connection or a read error
	 * leaves by exception, which run handles as a broken connection.
	 */
	private void monitorConnection(ConnectionToServer sCon) throws IOException, Exception {
		// Sit in here monitoring the incoming connection for messages.
		while (stillAlive()) {
			// Throw Connection Closed exception to bubble up
			if (sCon.isClosed()) {
				throw new IOException("Connection to server is closed");
			}

			// Process Incoming Transmissions
			int available = sCon.available();
			while (available > 0) {
				try {
					// Read
					Object receivedObj = sCon.readObject();
					// Dispatch
					_dispatcher.addForDispatching(new DispatchObject(sCon, receivedObj));

				} catch (Exception e) {
					// If the exception happens during logon, AND the
					// handshake bridge is set, pass this exception along...
					if (_handshakeBridge != null) {
						// Without this, the waiting logon would fail only after its 20 s timeout.
						_dispatcher.addForDispatching(new DispatchObject(sCon,
								new Response.ExceptionResponse(_handshakeBridge.getReqNum(), e)));
					}
					throw e;
				}

				// Keep ourselves alive
				keepAlive(sCon);

				// Gives other threads a turn between objects while a burst of data is waiting.
				Thread.yield();
				available = sCon.available();
			}

			// Keep ourselves alive
			keepAlive(sCon);

			try {
				Thread.sleep(PAUSE_DELAY_MS);
			} catch (Exception ex) {
				// IGNORED
			}
		}
	}

	/**
	 * Connects synchronously on the monitor thread but logs on from a new thread, because the
	 * logon waits for a reply that only this thread's monitorConnection reads. If that logon
	 * fails, closing the connection makes monitorConnection throw, which starts the next reconnect
	 * cycle.
	 */
	private Thread reconnect() throws TransportException {
		// Connect to the server
		connect(false);

		// Reconnect Thread (this causes the
		// thread to detach)
		SafeThread thread = new SafeThread("ReConnector") {
			public void safeRun() {
				try {
					logon(true, null);
				} catch (Throwable t) {
					logger.warn("Unable to reconnect to the server", t);
					// Close the connection, resetting the
					// thread running state
					closeServerConnection();
				}
			}
		};
		thread.start();
		return thread;
	}

	/**
	 * Each pass monitors the current connection until it breaks. After the initial logon, every
	 * further pass first reconnects. Before that, it ends any previous reconnect thread, which
	 * gets 20 s, then an interrupt and about 10 s more.
	 */
	public final void run() {
		Thread reconnectThread = null;
		boolean startedMonitoring = false;
		boolean performDelayedSutdown = false;
		while (stillAlive()) {
			try {
				// startedMonitoring keeps the first pass from reconnecting when the initial logon
				// finishes before this thread gets here, which would discard the connection opened
				// by initialConnect.
				if (startedMonitoring && !_initialConnectionGate) {
					// Check Reconnect
					if ((reconnectThread != null) && reconnectThread.isAlive()) {
						// Wait to stop reconnect
						reconnectThread.join(DEFAULT_CONNECT_TIMEOUT_MS);

						// Check the Thread
						if (reconnectThread.isAlive()) {
							logger.error("Previous reconnect thread is stuck, interrupting...");
							reconnectThread.interrupt();
							reconnectThread.join(10001);

							// If it is active still... log this error
							if (reconnectThread.isAlive()) {
								logger.error("Unable to interrupt previous reconnect thread. Ignoring and continuing.");
							}
						}
					}
					// Detach and Reconnect on a thread. This call
					// will actually run thread.start() to cause
					// the thread to detach.
					reconnectThread = reconnect();
				}

				// Read once, so a concurrent close that nulls _sCon cannot swap the connection
				// being monitored.
				ConnectionToServer sCon = _sCon;
				if (sCon != null) {
					// !!Do NOT remove !!
					startedMonitoring = true;
					monitorConnection(sCon);
				} else {
					try {
						Thread.yield();
					} catch (Exception ex) {
						// Ignore, we were trying to be nice.
					}
				}
			} catch (ConnectException ce) {
				logger.info("Error Connecting to Server", ce);
			} catch (IOException ioe) {
				logger.info("Connection with Server broken", ioe);

			} catch (SessionClosedException sce) {
				logger.info("Session was closed on the server, signaling logoff...");
				performDelayedSutdown = true;
				// signalDeath ends the loop; the client shutdown itself is deferred until after
				// the loop.
				_client.logoff();
				signalDeath();
			} catch (Throwable t) {
				// Catchall for Client
				logger.error("Error in Client.Monitor", t);
			}

			// Before the first successful logon, the thread gives up instead of reconnecting.
			if (_initialConnectionGate) {
				closeServerConnection();
				// Kick out when we are done with the
				// initial connection gate
				return;
			} else if (stillAlive()) {
				// Close the current connection
				closeServerConnection();

				logger.info("Not connected to server. Waiting for "
						+ RECONNECT_PAUSE_INTERVAL_SECS
						+ " seconds until reconnect...");
				// Waits 3000 ms before the next pass reconnects.
				fluidSleep(RECONNECT_PAUSE_INTERVAL_SECS * 1000);
			}
		}

		// Close the connection
		closeServerConnection();

		if (performDelayedSutdown) {
			SafeThread delayedShutdown = new SafeThread(
					"ClientMonitor.DelayedShutdown") {
				protected final void safeRun() {
					// Shutdown the client itself
					_client.shutdown();
					_client.notifySessionInvalidated();
				}
			};
			// Run the reset methods and signal notification in a separate
			// thread after we let the Transmitter and Dispatcher wrap up any
			// transmissions.
			delayedShutdown.start();
		}

		logger.info("Exiting Client.Monitor.");
	}
}
