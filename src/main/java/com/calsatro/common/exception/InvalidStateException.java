/*
 * Carries a message and, when given, a wrapped cause, so helpers can turn checked failures into
 * unchecked ones.
 */
package com.calsatro.common.exception;

/**
 * Unchecked; the program reached a state it cannot go on from, such as a misconfigured cipher
 * or data that fails to decode.
 */
public class InvalidStateException extends RuntimeException {
	private static final long serialVersionUID = 6161592893507410742L;

	public InvalidStateException(String message) {
		super(message);
	}

	public InvalidStateException(String message, Throwable cause) {
		super(message, cause);
	}
}
