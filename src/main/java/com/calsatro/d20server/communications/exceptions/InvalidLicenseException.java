/*
 * A LicenseException subtype that carries only the message and an optional cause it is given.
 */
package com.calsatro.d20server.communications.exceptions;

public class InvalidLicenseException extends LicenseException
	{
		public InvalidLicenseException(String msg)
			{
				super(msg);
			}

		public InvalidLicenseException(String msg,Throwable cause)
			{
				super(msg,cause);
			}
	}
