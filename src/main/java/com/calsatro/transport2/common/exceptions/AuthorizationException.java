/*
 * Signals a failed role check; it is a TransportException kept apart from the connection and
 * authentication failures.
 */
package com.calsatro.transport2.common.exceptions;

/**
 * The caller's role may not invoke the requested method.
 */
public class AuthorizationException extends TransportException {

    public AuthorizationException(String message) {
        super(message);
    }

    public AuthorizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
