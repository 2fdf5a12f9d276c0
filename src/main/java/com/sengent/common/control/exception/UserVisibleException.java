/*
 * Checked exception whose message must be worded for the user. Both constructors pass their
 * arguments on to Exception.
 */
package com.sengent.common.control.exception;

/**
 * A checked exception whose message is written for the user and is shown to them as it is.
 */
public class UserVisibleException extends Exception {
	private static final long serialVersionUID = -2310386541379920614L;

	public UserVisibleException(String message) {
		super(message);
	}

	/**
	 * The cause keeps the technical detail for the log, while the message stays readable for the
	 * user.
	 */
	public UserVisibleException(String message, Throwable cause) {
		super(message, cause);
	}
}
