/*
 * An unchecked FileSpecifierException subtype that adds no state, passing a message and an
 * optional cause upward.
 */
package com.calsatro.d20server.communications.exceptions;

public class UnknownProductException extends FileSpecifierException
	{
		public UnknownProductException(String msg)
			{
				super(msg);
			}

		public UnknownProductException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
