/*
 * Extends UserVisibleException, so any handler that shows user-visible errors also shows
 * verification failures.
 */
package com.sengent.common.control.exception;

/**
 * Input or data that failed a check; the message tells the user what to correct.
 */
public class VerificationException extends UserVisibleException {
	private static final long serialVersionUID = 4093851130867437325L;

	public VerificationException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause while the message stays addressed to the user.
	 */
	public VerificationException(String message, Throwable cause) {
		super(message, cause);
	}
}
