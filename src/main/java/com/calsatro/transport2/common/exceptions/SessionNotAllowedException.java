/*
 * AuthorizationException subtype whose message-only and message-plus-cause constructors pass their
 * arguments straight to the superclass.
 */
package com.calsatro.transport2.common.exceptions;

public class SessionNotAllowedException extends AuthorizationException {

    public SessionNotAllowedException(String message) {
        super( message );
    }

    public SessionNotAllowedException(String message, Throwable cause) {
        super( message, cause );
    }
}
