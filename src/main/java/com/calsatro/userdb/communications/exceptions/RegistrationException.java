/*
 * Unchecked exception thrown through registerUser; its message is meant to be shown to the user.
 */
package com.calsatro.userdb.communications.exceptions;

/**
 * The server refused the registration of a new user. The message is shown to the user.
 */
public class RegistrationException extends RuntimeException
	{
		public RegistrationException(String msg)
			{
				super(msg);
			}

		public RegistrationException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
