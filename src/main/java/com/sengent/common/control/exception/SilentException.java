/*
 * Unchecked, so it can pass through methods that declare no throws clause. Both constructors pass
 * their arguments on to RuntimeException.
 */
package com.sengent.common.control.exception;

/**
 * Unchecked; ends the current action without anything being shown to the user.
 */
public class SilentException extends RuntimeException {
	private static final long serialVersionUID = -1520467036473934196L;

	public SilentException(String message) {
		super(message);
	}

	public SilentException(String message, Throwable cause) {
		super(message, cause);
	}
}
