/*
 * TransportException subtype whose two constructors pass the message, and the cause when one is
 * given, to TransportException unchanged.
 */
package com.calsatro.transport2.common.exceptions;

public class UnexpectedTransportException extends TransportException {

    public UnexpectedTransportException(String message) {
        super(message);
    }

    public UnexpectedTransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
