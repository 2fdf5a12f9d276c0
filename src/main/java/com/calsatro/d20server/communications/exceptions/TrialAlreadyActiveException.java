/*
 * An unchecked TrialException subtype that adds no state, built from a message and an optional
 * cause.
 */
package com.calsatro.d20server.communications.exceptions;

public class TrialAlreadyActiveException extends TrialException
	{
		public TrialAlreadyActiveException(String msg)
			{
				super(msg);
			}

		public TrialAlreadyActiveException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
