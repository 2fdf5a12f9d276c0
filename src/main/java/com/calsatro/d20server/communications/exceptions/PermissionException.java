/*
 * Both constructors pass straight to D20ServerException, one of them keeping the cause of a failed
 * role check.
 */
package com.calsatro.d20server.communications.exceptions;

/**
 * The user's roles do not allow the requested operation.
 */
public class PermissionException extends D20ServerException
	{
		public PermissionException(String msg)
			{
				super(msg);
			}

		public PermissionException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
