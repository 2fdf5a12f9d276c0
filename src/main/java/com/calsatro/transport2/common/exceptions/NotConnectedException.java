/*
 * Signals that no connection exists; as a ConnectionException it is caught with the other
 * connection failures.
 */
package com.calsatro.transport2.common.exceptions;

/**
 * No connection to the server is available.
 */
public class NotConnectedException extends ConnectionException {

    public NotConnectedException(String message) {
        super(message);
    }

    public NotConnectedException(String message, Throwable cause) {
        super(message, cause);
    }
}
