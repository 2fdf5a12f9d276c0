/*
 * Contract of the client transport as used by ClientMonitor and ClientToServerStub. The monitor
 * takes the client ID, bridge table and version for logon and reports status through
 * updateConnectionStatus, while stubs send remote statements through invokeServerMethod.
 */
package com.calsatro.transport.client;

import com.calsatro.d20.common.live.lobby.GameLobbySession;
import com.calsatro.transport.BridgeTable;
import com.calsatro.transport.ClientIdentification;
import com.calsatro.transport.RemoteStatement;
import com.calsatro.transport.activity.ActivityListener;
import com.calsatro.transport.exceptions.AuthenticationException;
import com.calsatro.transport.exceptions.TransportException;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

public interface TransportClient {
    String getClientVersion();

    ClientIdentification getClientID();

    BridgeTable getBridgeTable();

    /**
     * Initiate the connection with the Server
     */
    void initiateServerConnection(Serializable identity, GameLobbySession session, String serverHost, int serverPort, long timeoutMilliseconds) throws IOException, AuthenticationException;

    /**
     * Overload without host and port; where the address comes from is left to the implementation.
     */
    void initiateServerConnection(Serializable identity, GameLobbySession session, long timeoutMilliseconds) throws IOException, AuthenticationException;

    void addActivityListener(ActivityListener listener);

    void removeActivityListener(ActivityListener listener);

    void addConnectionListener(ConnectionListener listener);

    void removeConnectionListener(ConnectionListener listener);

    /**
     * ClientMonitor calls this on a new thread for every status change, including once when it is
     * created with a host and port.
     */
    void updateConnectionStatus(boolean connected);

    boolean isConnected();

    void shutdown();

    ClientToServerStub accessStub();

    /**
     * Invokes a remote statement and returns its result; the overloads add a timeout and the
     * request and response zip flags.
     */
    Object invokeServerMethod(RemoteStatement statement) throws TransportException, InvocationTargetException;

    Object invokeServerMethod(RemoteStatement statement, long timeOut) throws TransportException, InvocationTargetException;

    Object invokeServerMethod(RemoteStatement statement, long timeOut, boolean zipRequest, boolean zipResponse) throws TransportException, InvocationTargetException;
}
