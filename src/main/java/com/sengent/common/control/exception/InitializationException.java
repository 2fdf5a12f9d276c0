/*
 * Checked exception for start-up failures. seeLog can mark the message so that it points the
 * reader to the log.
 */
package com.sengent.common.control.exception;

/**
 * A start-up step that failed.
 */
public class InitializationException extends Exception {
	private static final long serialVersionUID = -6408542771093517016L;

	/**
	 * Starts as false and only seeLog sets it. The flag is never cleared once set.
	 */
	private boolean _seeLog = false;

	public InitializationException(String message) {
		super(message);
	}

	public InitializationException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Points the reader of the message to the log for the details.
	 *
	 * @return this exception, so it can be thrown in the same statement
	 */
	public InitializationException seeLog() {
		_seeLog = true;
		return this;
	}

	@Override
	public String getMessage() {
		// For example, "Cannot start" becomes "Cannot start (see the log for details)" after
		// seeLog() is called.
		return _seeLog ? super.getMessage() + " (see the log for details)" : super.getMessage();
	}
}
