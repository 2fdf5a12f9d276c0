/*
 * An unchecked D20ServerException subtype and the parent of InsufficientGoldException, forwarding
 * a message and a cause.
 */
package com.calsatro.d20server.communications.exceptions;

public class PurchaseException extends D20ServerException
	{
		public PurchaseException(String msg)
			{
				super(msg);
			}

		public PurchaseException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
