/*
 * Checked exception for XML failures. Its only constructor takes the underlying failure as the
 * cause.
 */
package com.sengent.common.exception;

/**
 * Encoding an object as XML, or decoding one from it, failed.
 */
public class XMLException extends Exception {
	private static final long serialVersionUID = -4671233604938420755L;

	public XMLException(String message, Throwable cause) {
		super(message, cause);
	}
}
