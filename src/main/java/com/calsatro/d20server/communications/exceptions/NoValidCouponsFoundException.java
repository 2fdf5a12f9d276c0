/*
 * A CouponException subtype whose one-line constructors forward a message and an optional cause.
 */
package com.calsatro.d20server.communications.exceptions;

public class NoValidCouponsFoundException extends CouponException
	{
		public NoValidCouponsFoundException(String msg)
			{ super(msg); }

		public NoValidCouponsFoundException(String msg,Throwable cause)
			{ super(msg,cause); }

	}
