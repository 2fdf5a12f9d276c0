/*
 * Checked exception that marks a user cancel, so callers must handle the cancel path explicitly.
 */
package com.sengent.common.control.exception;

/**
 * Thrown when the user backs out of a choice (a dialog, a file chooser), so the work that needed
 * it stops without an error.
 */
public class UserCancelledException extends Exception {
	/**
	 * Fixed so the serialized form stays compatible.
	 */
	private static final long serialVersionUID = 7706130950742935524L;

	public UserCancelledException(String message) {
		super(message);
	}
}
