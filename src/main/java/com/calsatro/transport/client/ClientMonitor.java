/*
 * Runs the client side of a server connection on its own thread: it opens the socket, logs the
 * client on, reads everything the server sends and hands it to the ClientDispatcher, and reopens
 * the connection after it drops. connect opens the socket, starts the monitor thread and then logs
 * on, so the thread is already reading when the logon reply arrives. Outgoing traffic, meaning the
 * client ID and heartbeat pings, goes through the ClientTransmitter queue and is not written here.
 * The shared state is the current ConnectionToServer, the initial-connection gate, the last logon
 * error and the bridge used during logon. run reads the gate and the error to decide whether to
 * reconnect or stop.
 */
package com.calsatro.transport.client;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.transport.socketio.SIOConnection;
import com.calsatro.transport.BridgeTable;
import com.calsatro.transport.ClientIdentification;
import com.calsatro.transport.CommonProperties;
import com.calsatro.transport.DispatchObject;
import com.calsatro.transport.RemoteInvocationBridge;
import com.calsatro.transport.Response;
import com.calsatro.transport.activity.ActivityListener;
import com.calsatro.transport.activity.ActivityNotifier;
import com.calsatro.transport.exceptions.AuthenticationException;
import com.calsatro.transport.exceptions.LocalException;
import com.calsatro.transport.exceptions.NotConnectedException;
import com.sengent.common.threading.SafeThread;
import com.sengent.common.threading.StoppableRunnable;

import java.io.IOException;
import java.io.InvalidClassException;
import java.net.ConnectException;
import java.net.Socket;

/**
 * Identifies myself to the server and manages all incoming data from the connection with the Server.
 */
public class ClientMonitor extends StoppableRunnable {
    private static final int RECONNECT_PAUSE_INTERVAL_SECS = 3;
    private static final long PAUSE_DELAY_MS = 200;
    /**
     * Logon timeout for reconnects, and also the first wait on a stuck reconnect thread in run.
     * Since logon waits twice, a reconnect logon can take up to 20000 ms.
     */
    private static final long LOGON_DELAY_MS = 10000;

    /**
     * True until the first logon succeeds. While it is true, run does not reconnect and ends the
     * thread after any error, and a logon failure is only thrown to the caller instead of
     * prompting the user to reconnect.
     */
    private volatile boolean _initialConnectionGate;
    private String _serverHost;
    private int _serverPort;
    private TransportClient _client;
    private ClientDispatcher _dispatcher;
    private ClientTransmitter _transmitter;
    private ActivityNotifier _activityNotifier;
    private SIOConnection _conn;

    /**
     * Current connection, or null when none is open. It is volatile because the monitor,
     * reconnector and caller threads all read it, while replacement happens under this object's
     * lock.
     */
    private volatile ConnectionToServer _sCon;

    /**
     * Non-null only while logon is waiting for a reply, so monitorConnection can turn a read
     * failure into an ExceptionResponse addressed to the logon request's number.
     */
    private RemoteInvocationBridge _logonBridge;
    private volatile boolean _connected;
    /**
     * Last logon failure, cleared after a successful logon; while it is set, run stops the thread
     * instead of retrying.
     */
    private volatile Exception _logonErr;
    private volatile  boolean _isSocketIO;

    /**
     * Starts disconnected and, through setConnectionStatus, tells the client so on a separate
     * thread.
     */
    public ClientMonitor(TransportClient client, String serverHost, int serverPort, ClientDispatcher dispatcher, ClientTransmitter transmitter) {
        super("Client.Monitor");
        LoggingManager.warn(ClientMonitor.class, "Created using ServerHost and Port parameters");
        this._client = client;
        this._serverHost = serverHost;
        this._serverPort = serverPort;
        this._dispatcher = dispatcher;
        this._transmitter = transmitter;
        this._initialConnectionGate = true;
        this._activityNotifier = new ActivityNotifier();
        this._isSocketIO = false;
        setConnectionStatus(false);
    }

    public ClientMonitor(TransportClient client, SIOConnection conn, ClientDispatcher dispatcher, ClientTransmitter transmitter) {
        super("Client.Monitor");
        LoggingManager.warn(ClientMonitor.class, "Created using Connection parameters");
        this._client = client;
        this._dispatcher = dispatcher;
        this._transmitter = transmitter;
        this._conn = conn;
        this._initialConnectionGate = true;
        this._activityNotifier = new ActivityNotifier();
        this._isSocketIO = false;
    }

    /**
     * Initial connection: opens the socket, starts this monitor thread and logs on, throwing any
     * logon failure to the caller.
     */
    protected final void connect(long timeout) throws IOException, AuthenticationException, NotConnectedException {
        connectToServer(timeout, true);
    }

    /**
     * Signals the activity notifier first, then stops the thread and waits up to 6000 ms for it;
     * errors during shutdown are logged and not rethrown.
     */
    protected final void shutdown() {
        if (null != this._activityNotifier) {
            this._activityNotifier.signalDeath();
        }
        try {
            super.shutDownAndJoin(6000L);
            LoggingManager.info(ClientMonitor.class, "Client.Monitor shutdown.");
        } catch (Exception ex) {
            LoggingManager.warn(ClientMonitor.class, "Error shutting down Client.Monitor", ex);
        }
    }

    /**
     * @return The ConnectionToServer.
     * @throws NotConnectedException if there is no connection to the server.
     */
    protected final synchronized ConnectionToServer getConnection() throws NotConnectedException {
        // Synchronized like doConnect and closeServerConnection, so callers never see a connection
        // halfway through being replaced.
        if (this._sCon == null) {
            throw new NotConnectedException("[Client Transport Error] Not connected to the Server");
        }
        return this._sCon;
    }

    private synchronized void doConnect(boolean initialConnect) throws IOException {
        this._isSocketIO = false;  // force the connection to regular socket
        if (this._isSocketIO) {
            try {
                this._sCon = new ConnectionToServer(this._conn, this._activityNotifier);
            } catch (ConnectException ce) {
                System.out.println("Could not create a socketIO relay connection");
            }

        }
        else {
            // On a reconnect the old connection is closed first, which also reports the client as
            // disconnected; on the initial connect nothing is closed.
            if (this._sCon != null && !initialConnect) {
                closeServerConnection();
            }
            LoggingManager.debug(ClientMonitor.class, "Opening socket to server (" + this._serverHost + ":" + this._serverPort + ")...");
            try {
                // Other IOExceptions, such as an unresolvable host, propagate to the caller; only
                // ConnectException is caught below.
                Socket sock = new Socket(this._serverHost, this._serverPort);
                this._sCon = new ConnectionToServer(sock, this._activityNotifier);
            } catch (ConnectException ce) {
                // A refused connection is only printed, so doConnect returns normally and the
                // failure shows later when logon's getConnection finds no connection (on a
                // reconnect _sCon was already set to null above).
                System.out.println("Could not create a socket to " + this._serverHost + ":" + this._serverPort);
            }
        }
    }

    private void closeServerConnection() {
        synchronized (this) {
            // Once the connection is cleared, later calls return here, so the disconnected status
            // is reported only once per connection.
            if (this._sCon == null) {
                return;
            }
            this._sCon.close();
            this._sCon = null;
        }
        // Status is reported outside the lock, so the notification thread is started without
        // holding this object's monitor.
        setConnectionStatus(false);
    }

    /**
     * The flag is set at once so isConnected reflects it immediately, while the client callback
     * runs on a new thread for each call, so a slow listener does not block the caller.
     */
    private void setConnectionStatus(final boolean connected) {
        this._connected = connected;
        // asynchronously notify
        SafeThread thread = new SafeThread("ConnectionStatusHandler") {
            public void safeRun() {
                _client.updateConnectionStatus(connected);
            }
        };
        thread.start();
    }

    protected final boolean isConnected() {
        return this._connected;
    }

    private void logon(long timeout) throws AuthenticationException, NotConnectedException {
        LoggingManager.debug(ClientMonitor.class, "Authenticating ID with server (" + this._serverHost + ":" + this._serverPort + ")...");
        // Logon is a request/response exchange. The client ID is stamped with a bridge's request
        // number and queued on the transmitter, then this thread waits on the bridge for the
        // reply, which the monitor thread reads off the connection.
        BridgeTable bridgeTable = this._client.getBridgeTable();
        RemoteInvocationBridge bridge = null;
        try {
            bridge = bridgeTable.getAvailableBridge();
            // give the dispatcher the bridge to use to relay an error
            this._logonBridge = bridge;
            ClientIdentification clientID = this._client.getClientID();
            // The request number ties the server's reply to this bridge; it is reset to -1 after a
            // successful logon.
            clientID.setRequestNumber(bridge.getReqNum());
            // Throws NotConnectedException if doConnect could not open a socket.
            DispatchObject ID = new DispatchObject(getConnection(), clientID);
            this._transmitter.addForDispatching(ID);
            // With two waits the total can reach twice the timeout, for example 10000 ms each on a
            // reconnect, up to 20000 ms.
            Response response = bridge.waitForResponse(timeout);
            if (response == null) {
                // give the response one more wait
                response = bridge.waitForResponse(timeout);
            }

            if (response == null) {
                throw new AuthenticationException("Log on queue is full or the connection timed out. Please wait a moment and try again.");
            } else if (response instanceof Response.ExceptionResponse) {
                Exception ex = ((Response.ExceptionResponse) response).getExceptionObject();
                // A version mismatch is inferred from serialization failures. An
                // AuthenticationException from the server is rethrown as is, and any other
                // exception is wrapped with its message.
                if (ex instanceof InvalidClassException || ex instanceof ClassNotFoundException) {
                    throw new AuthenticationException("The server you are connecting to appears to be running a different version of the software.  Please verify that you are running the same version and try again.\n\nYour current client version is: " + this._client.getClientVersion(), ex);
                } else if (ex instanceof AuthenticationException) {
                    throw ((AuthenticationException) ex);
                } else {
                    throw new AuthenticationException(ex.getMessage(), ex);
                }
            }
            // log on successful
            LoggingManager.debug(ClientMonitor.class, "Authentication successful.");
            clientID.setRequestNumber((short) -1);
        } catch (LocalException le) {
            throw new AuthenticationException("Unable to logon. Authentication failed due to local error.", le);
        } finally {
            this._logonBridge = null;
            if ((bridge != null) && (bridgeTable != null)) {
                bridgeTable.remove(bridge);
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
     * During the initial connection only the error is recorded, and the caller gets the exception.
     * Afterwards the user is asked on a separate thread whether to reconnect, and declining or any
     * failure while handling the answer exits the application.
     */
    private synchronized void processLogonError(Exception ex) {
        this._logonErr = ex;
        if (!this._initialConnectionGate) {
            final String errMsg = "Connection to the host (" + this._serverHost + ":" + this._serverPort + ") has been lost.\r\n\r\n" + "Do you wish to attempt to reconnection?";
            LoggingManager.info(ClientMonitor.class, errMsg, ex);
            SafeThread thread = new SafeThread("ReconnectErrorHandler") {
                public void safeRun() {
                    try {
                        if (D20LF.Dlg.showConfirmation(null, errMsg)) {
                            // the monitor stopped on the logon error: a fresh one reconnects and reads the replies
                            getThread().join(); reset(); startThread();
                        } else {
                            String errMsg = "Could not reconnect\r\n\r\n" + "Error reconnecting to server (" + _serverHost + ":" + _serverPort + ").\r\n\r\n" + "Details: " + ObjectLibrary.buildCollapsedExceptionMessage(ex);
                            LoggingManager.info(ClientMonitor.class, errMsg, ex);
                            AbstractApp.surpriseExit(errMsg);
                        }
                    } catch (Exception e) {
                        String errMsg = "Could not reconnect\r\n\r\n" + "Error reconnecting to server (" + _serverHost + ":" + _serverPort + ").\r\n\r\n" + "Details: " + ObjectLibrary.buildCollapsedExceptionMessage(ex);
                        LoggingManager.info(ClientMonitor.class, errMsg, ex);
                        AbstractApp.surpriseExit(errMsg);
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Success clears the logon error and marks the client connected. On the initial connect it
     * also closes the gate, so run starts reconnecting after later failures. Both exception types
     * go through processLogonError before being rethrown.
     */
    private void doLogonConnect(long timeout, boolean initialConnect) throws AuthenticationException, NotConnectedException {
        try {
            logon(timeout);
            this._logonErr = null;
        } catch (NotConnectedException ex) {
            processLogonError(ex);
            throw ex;
        } catch (AuthenticationException ex) {
            processLogonError(ex);
            throw ex;
        }
        setConnectionStatus(true);
        LoggingManager.info(ClientMonitor.class, "Connected to server (" + this._serverHost + ":" + this._serverPort + ").");
        if (initialConnect) {
            this._initialConnectionGate = false;
        }
    }

    private void connectToServer(long timeout, boolean initialConnect) throws IOException, AuthenticationException, NotConnectedException {
        doConnect(initialConnect);
        // The thread must be running before logon waits, because monitorConnection is what reads
        // the logon reply and passes it to the dispatcher; on a reconnect it is already running.
        if (initialConnect) {
            // start the monitor thread
            startThread();
        }
        doLogonConnect(timeout, initialConnect);
    }

    /**
     * Queues a ping only when nothing has been written for longer than the heartbeat interval. For
     * example, with a 30000 ms interval and a last write 31000 ms ago, diff is 31000 and a ping is
     * queued. ClientTransmitter.sendPing repeats the check when the ping is sent.
     */
    private void keepAlive() throws NotConnectedException {
        ConnectionToServer conn = getConnection();
        long diff = System.currentTimeMillis() - conn.getlastOutgoingTimestamp();
        if (diff > CommonProperties.getHeartbeatInterval()) {
            this._transmitter.addUniqueForDispatching(new DispatchObject.Ping(conn));
        }
    }

    /**
     * Polls instead of blocking: it reads only while bytes are available, pausing 10 ms between
     * objects, and otherwise sends keepalives and sleeps 200 ms. It returns only when the thread
     * is stopped; a closed or missing connection or a read failure ends it with an exception that
     * run handles.
     */
    public void monitorConnection() throws IOException, Exception {
        while (stillAlive()) {
            ConnectionToServer conn = getConnection();
            if (conn.isClosed()) {
                throw new IOException("Connection to server is closed");
            }
            for (int available = conn.available(); available > 0; available = conn.available()) {
                try {
                    Object receivedObj = conn.readObject();
                    this._dispatcher.addForDispatching(new DispatchObject(conn, receivedObj));
                } catch (Exception e) {
                    // During logon, a read failure is also posted as an ExceptionResponse with the
                    // logon bridge's request number before being rethrown, so the waiting logon
                    // can receive the error.
                    if (this._logonBridge != null) {
                        this._dispatcher.addForDispatching(new DispatchObject(conn, new Response.ExceptionResponse(this._logonBridge.getReqNum(), e)));
                    }
                    throw e;
                }
                keepAlive();
                try {
                    // Interruptions of these pauses are swallowed; the loop ends only through
                    // stillAlive or an exception.
                    Thread.currentThread();
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            }
            keepAlive();
            try {
                Thread.currentThread();
                Thread.sleep(200L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The socket is opened on the monitor thread, but logon runs on a separate Reconnector thread,
     * because this thread has to return to monitorConnection to read the logon reply. A failed
     * logon closes the connection, which makes the monitor loop fail and lets run decide whether
     * to retry.
     */
    private Thread reconnect() throws IOException {
        doConnect(false);
        SafeThread thread = new SafeThread("Reconnector") {
            public void safeRun() {
                try {
                    doLogonConnect(LOGON_DELAY_MS, false);
                } catch (Throwable t) {
                    LoggingManager.warn(ClientMonitor.class, "Unable to reconnect to the server", t);
                    closeServerConnection();
                }
            }
        };
        thread.start();
        return thread;
    }

    @Override
    public final void run() {
        Thread reconnectThread = null;
        try {
            while (stillAlive()) {
                try {
                    // Before the first successful logon, the connection opened by connect is
                    // monitored as is; after it, every pass reconnects first.
                    if (!this._initialConnectionGate) {

                        // A reconnect thread still alive from the previous pass gets up to 10000
                        // ms to finish, then is interrupted and given 5000 ms more. At most about
                        // 15 s is spent here before a new one is started anyway.
                        if ((reconnectThread != null) && (reconnectThread.isAlive())) {
                            reconnectThread.join(LOGON_DELAY_MS);
                            if (reconnectThread.isAlive()) {
                                LoggingManager.severe(ClientMonitor.class, "Previous reconnect thread is stuck, interrupting...");
                                reconnectThread.interrupt();
                                reconnectThread.join(5000);
                                if (reconnectThread.isAlive()) {
                                    LoggingManager.severe(ClientMonitor.class, "Unable to interrupt previous reconnect thread. Ignoring and continuing.");
                                }
                            }
                        }
                        reconnectThread = reconnect();
                    }
                    monitorConnection();
                } catch (AuthenticationException ae) {
                    LoggingManager.warn(ClientMonitor.class, "Authentication Error with Server", ae);
                } catch (IOException ioe) {
                    LoggingManager.info(ClientMonitor.class, "Error Communicating with Server", ioe);
                } catch (Throwable t) {
                    LoggingManager.severe(ClientMonitor.class, "Error in Client.Monitor", t);
                }
                // Stops the thread if no logon has ever succeeded or the last one failed; the
                // reconnect prompt in processLogonError joins this thread and restarts it.
                if (this._initialConnectionGate || this._logonErr != null) {
                    closeServerConnection();
                    return;
                }
                // Otherwise the connection is dropped and, after a 3000 ms pause, the loop
                // reconnects.
                if (stillAlive()) {
                    closeServerConnection();
                    LoggingManager.warn(ClientMonitor.class, "Connection closed or not connected.");
                    LoggingManager.info(ClientMonitor.class, "Not connected to server. Waiting for " + RECONNECT_PAUSE_INTERVAL_SECS + " seconds until reconnect...");
                    fluidSleep(3000);
                }
            }
            // Reached once stillAlive is false.
            closeServerConnection();
        } finally {
            LoggingManager.info(ClientMonitor.class, "Exiting Client.Monitor.");
        }
    }
}
