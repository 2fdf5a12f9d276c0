/*
 * Marks a refused or unbuildable sign-in; InvalidCredentialsException extends it, so catching this
 * type also catches rejected usernames or passwords.
 */
package com.calsatro.transport2.common.exceptions;

/**
 * The client's identification or handshake was refused or could not be built.
 */
public class AuthenticationException extends TransportException {

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
