/*
 * Signals a refused username or password; as an AuthenticationException it is caught with the
 * other sign-in failures unless it is caught first on its own.
 */
package com.calsatro.transport2.common.exceptions;

/**
 * The server refused the username or password; the connection stays open for another try.
 */
public class InvalidCredentialsException extends AuthenticationException {

    public InvalidCredentialsException(String message) {
        super(message);
    }

    public InvalidCredentialsException(String message, Throwable cause) {
        super(message, cause);
    }
}
