/*
 * Carries coupon failures as a D20ServerException; the two-argument form keeps the underlying
 * cause.
 */
package com.calsatro.d20server.communications.exceptions;

/**
 * Unchecked base for coupon errors such as CouponExpiredException.
 */
public class CouponException extends D20ServerException
	{
		public CouponException(String msg)
			{
				super(msg);
			}

		public CouponException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
