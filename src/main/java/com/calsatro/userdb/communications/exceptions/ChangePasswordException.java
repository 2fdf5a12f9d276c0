/*
 * Unchecked, so callers of changePassword are not forced to catch it; its message is meant to be
 * shown to the user.
 */
package com.calsatro.userdb.communications.exceptions;

/**
 * The server refused the password change (wrong current password or an invalid new one). The message is shown to the user.
 */
public class ChangePasswordException extends RuntimeException
	{
		public ChangePasswordException(String msg)
			{
				super(msg);
			}

		public ChangePasswordException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
