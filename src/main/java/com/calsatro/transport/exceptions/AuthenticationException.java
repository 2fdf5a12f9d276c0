/*
 * Checked TransportException thrown when the remote host rejects this connection's identification,
 * with an optional cause.
 */
package com.calsatro.transport.exceptions;

/**
 * The remote host refused the connection's identification.
 */
public class AuthenticationException extends TransportException
{
	public AuthenticationException(String message)
	{
		super(message);
	}

	public AuthenticationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
