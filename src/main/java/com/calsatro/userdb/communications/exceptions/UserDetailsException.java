/*
 * Unchecked exception thrown through updateUserDetails; its message is meant to be shown to the
 * user.
 */
package com.calsatro.userdb.communications.exceptions;

/**
 * The server refused the updated user details. The message is shown to the user.
 */
public class UserDetailsException extends RuntimeException
	{
		public UserDetailsException(String msg)
			{
				super(msg);
			}

		public UserDetailsException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
