/*
 * Unchecked exception with an optional message; it adds no state of its own.
 */
package com.evrenix.common.thread;

public final class StopSignalException extends RuntimeException {

    public StopSignalException() {
        super();
    }

    public StopSignalException(String msg) {
        super(msg);
    }

}
