/*
 * Marks failure to open the socket; catching ConnectionException also catches it, along with the
 * other connection failures.
 */
package com.calsatro.transport2.common.exceptions;

/**
 * The socket to the server could not be opened.
 */
public class ConnectException extends ConnectionException {

    public ConnectException(String message) {
        super(message);
    }

    public ConnectException(String message, Throwable cause) {
        super(message, cause);
    }
}
