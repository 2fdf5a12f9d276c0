/*
 * Checked root of the transport's exceptions; the subclasses only pass a message and an optional
 * cause up to Exception.
 */
package com.calsatro.transport.exceptions;

/**
 * Checked base exception for errors in the transport between the game-master and the player apps.
 */
public class TransportException extends Exception
{
	private static final long serialVersionUID = 4183503390620416725L;

	public TransportException(String message)
	{
		super(message);
	}

	public TransportException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
