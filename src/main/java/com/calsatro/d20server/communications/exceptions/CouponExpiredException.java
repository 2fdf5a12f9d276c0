/*
 * A CouponException subtype that adds nothing beyond forwarding the message and an optional cause.
 */
package com.calsatro.d20server.communications.exceptions;

public class CouponExpiredException extends CouponException
	{
		public CouponExpiredException(String msg)
			{
				super(msg);
			}

		public CouponExpiredException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
