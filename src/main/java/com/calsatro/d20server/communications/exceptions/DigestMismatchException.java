/*
 * An unchecked FileSpecifierException subtype that passes a message, and optionally a cause,
 * straight upward.
 */
package com.calsatro.d20server.communications.exceptions;

public class DigestMismatchException extends FileSpecifierException
	{
		public DigestMismatchException(String msg)
			{
				super(msg);
			}

		public DigestMismatchException(String msg,Throwable cause)
			{
				super(msg,cause);
			}
	}
