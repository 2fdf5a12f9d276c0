/*
 * Checked TransportException for failures on the local side of the transport, with an optional
 * cause.
 */
package com.calsatro.transport.exceptions;

/**
 * Failure on this side of the transport (no free bridge, time-out, encoding).
 */
public class LocalException extends TransportException
{
	public LocalException(String message)
	{
		super(message);
	}

	public LocalException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
