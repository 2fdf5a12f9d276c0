/*
 * An InvalidOptionException subtype that adds no fields, forwarding a message and an optional
 * cause.
 */
package com.calsatro.d20server.communications.exceptions;

public class InvalidUpgradeOptionException extends InvalidOptionException
	{
		public InvalidUpgradeOptionException(String msg)
			{
				super(msg);
			}

		public InvalidUpgradeOptionException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
