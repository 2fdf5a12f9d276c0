/*
 * Carries a rejected option as a D20ServerException; the two-argument constructor keeps the
 * underlying cause.
 */
package com.calsatro.d20server.communications.exceptions;

/**
 * Unchecked base for rejected purchase or upgrade options.
 */
public class InvalidOptionException extends D20ServerException
	{
		public InvalidOptionException(String msg)
			{
				super(msg);
			}

		public InvalidOptionException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
