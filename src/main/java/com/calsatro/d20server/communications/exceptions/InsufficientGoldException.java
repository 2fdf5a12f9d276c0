/*
 * An unchecked PurchaseException subtype that adds no state, forwarding a message and an optional
 * cause.
 */
package com.calsatro.d20server.communications.exceptions;

public class InsufficientGoldException extends PurchaseException
	{
		public InsufficientGoldException(String msg)
			{
				super(msg);
			}

		public InsufficientGoldException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
