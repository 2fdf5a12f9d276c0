/*
 * Signals that the remote side failed to decode or invoke a statement; a TransportException kept
 * apart from local failures.
 */
package com.calsatro.transport2.common.exceptions;

/**
 * Failure on the remote side while decoding or invoking a remote statement.
 */
public class RemoteException extends TransportException {

    public RemoteException(String message) {
        super(message);
    }

    public RemoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
