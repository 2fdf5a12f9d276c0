/*
 * An InvalidOptionException subtype whose constructors hand a message and an optional cause to the
 * parent.
 */
package com.calsatro.d20server.communications.exceptions;

public class InvalidPurcahseOptionException extends InvalidOptionException
	{
		public InvalidPurcahseOptionException(String msg)
			{
				super(msg);
			}

		public InvalidPurcahseOptionException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
