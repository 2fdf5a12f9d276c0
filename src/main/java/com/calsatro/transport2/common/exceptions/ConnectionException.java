/*
 * Groups ConnectException, NotConnectedException and VersionMismatchException under one catchable
 * TransportException type.
 */
package com.calsatro.transport2.common.exceptions;

/**
 * Base of the failures to reach or keep the connection to the server.
 */
public class ConnectionException extends TransportException {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
