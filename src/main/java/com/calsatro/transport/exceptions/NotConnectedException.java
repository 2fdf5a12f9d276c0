/*
 * Checked TransportException signalling that no connection to the remote host exists.
 */
package com.calsatro.transport.exceptions;

/**
 * No connection to the remote host.
 */
public class NotConnectedException extends TransportException
{
	public NotConnectedException(String message)
	{
		super(message);
	}

	public NotConnectedException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
