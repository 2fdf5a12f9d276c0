/*
 * An unchecked direct D20ServerException subtype that carries a message and optionally the
 * underlying cause.
 */
package com.calsatro.d20server.communications.exceptions;

public class NameCollisionException extends D20ServerException
	{
		public NameCollisionException(String msg)
			{
				super(msg);
			}

		public NameCollisionException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
