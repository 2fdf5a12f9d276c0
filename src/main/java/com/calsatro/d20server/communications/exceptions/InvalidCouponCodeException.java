/*
 * A CouponException subtype built from a message, or a message plus the cause that triggered it.
 */
package com.calsatro.d20server.communications.exceptions;

public class InvalidCouponCodeException extends CouponException
	{
		public InvalidCouponCodeException(String msg)
			{
				super(msg);
			}

		public InvalidCouponCodeException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
