/*
 * A CouponException subtype whose two constructors only forward a message and an optional cause.
 */
package com.calsatro.d20server.communications.exceptions;

public class CouponAlreadyHeldException extends CouponException
	{
		public CouponAlreadyHeldException(String msg)
			{
				super(msg);
			}

		public CouponAlreadyHeldException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
