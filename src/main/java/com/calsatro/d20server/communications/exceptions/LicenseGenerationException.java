/*
 * A LicenseException subtype built from a message alone or a message wrapping an underlying cause.
 */
package com.calsatro.d20server.communications.exceptions;

public class LicenseGenerationException extends LicenseException
	{
		public LicenseGenerationException(String msg)
			{
				super(msg);
			}

		public LicenseGenerationException(String msg,Throwable cause)
			{
				super(msg,cause);
			}
	}
