/*
 * The unchecked root of the server exception tree, taking a message and optionally a wrapped
 * cause.
 */
package com.calsatro.d20server.communications.exceptions;

public class D20ServerException extends RuntimeException
	{
		public D20ServerException(String msg)
			{
				super(msg);
			}

		public D20ServerException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
