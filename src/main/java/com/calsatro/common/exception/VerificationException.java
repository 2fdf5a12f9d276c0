/*
 * A checked exception with only a message, so callers must catch or declare it.
 */
package com.calsatro.common.exception;

/**
 * Data that failed a check, such as a checksum that no longer matches.
 */
public class VerificationException extends Exception {
	private static final long serialVersionUID = -3539213640961815023L;

	public VerificationException(String message) {
		super(message);
	}
}
