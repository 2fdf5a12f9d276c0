/*
 * Checked exception that carries a text reason for a failed logon.
 */
package com.calsatro.d20.common.transport.exception;

public class LogonException extends Exception {
    public LogonException(final String reason) {
        super(reason);
    }
}
