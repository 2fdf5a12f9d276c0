/*
 * An unchecked direct D20ServerException subtype that carries a message and optionally its cause.
 */
package com.calsatro.d20server.communications.exceptions;

public class UnknownCompanyException extends D20ServerException
	{
		public UnknownCompanyException(String msg)
			{
				super(msg);
			}

		public UnknownCompanyException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
