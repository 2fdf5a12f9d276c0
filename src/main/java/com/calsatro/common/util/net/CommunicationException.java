/*
 * Checked exception for a failed exchange with a remote host. HTTPRequest.invoke wraps its
 * IOException in one, keeping it as the cause.
 */
package com.calsatro.common.util.net;

/**
 * Talking to a remote host failed or gave an unusable answer.
 */
public class CommunicationException extends Exception {
	private static final long serialVersionUID = 2146583620947733508L;

	public CommunicationException(String message) {
		super(message);
	}

	public CommunicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
