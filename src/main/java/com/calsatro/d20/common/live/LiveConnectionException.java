/*
 * Checked, so every caller that links to the server must handle it. It carries a message and,
 * optionally, the transport failure behind it.
 */
package com.calsatro.d20.common.live;

/**
 * The online account server could not be reached, or the link to it was lost. Shown to the user
 * by ServerUnavailableWRP.
 */
public class LiveConnectionException extends Exception {

	public LiveConnectionException(String message) {
		super(message);
	}

	public LiveConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
