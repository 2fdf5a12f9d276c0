/*
 * A CouponException subtype that adds no state, built from a message alone or a message with its
 * cause.
 */
package com.calsatro.d20server.communications.exceptions;

public class CouponAlreadyExchangedException extends CouponException
	{
		public CouponAlreadyExchangedException(String msg)
			{
				super(msg);
			}

		public CouponAlreadyExchangedException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
