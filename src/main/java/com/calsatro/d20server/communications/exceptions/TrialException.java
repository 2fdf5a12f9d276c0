/*
 * An unchecked parent of TrialAlreadyActiveException and TrialExpiredException, forwarding a
 * message and a cause.
 */
package com.calsatro.d20server.communications.exceptions;

public class TrialException extends D20ServerException
	{
		public TrialException(String msg)
			{
				super(msg);
			}

		public TrialException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
