/*
 * Signals differing software versions between client and server; as a ConnectionException it is
 * caught with the other connection failures.
 */
package com.calsatro.transport2.common.exceptions;

/**
 * The server runs another version of the software than the client.
 */
public class VersionMismatchException extends ConnectionException {

    public VersionMismatchException(String message) {
        super(message);
    }

    public VersionMismatchException(String message, Throwable cause) {
        super(message, cause);
    }
}
