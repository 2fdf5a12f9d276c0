/*
 * An unchecked TrialException subtype whose constructors forward a message and optionally a cause.
 */
package com.calsatro.d20server.communications.exceptions;

public class TrialExpiredException extends TrialException
	{
		public TrialExpiredException(String msg)
			{
				super(msg);
			}

		public TrialExpiredException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
