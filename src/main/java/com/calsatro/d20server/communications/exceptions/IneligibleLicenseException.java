/*
 * A LicenseException subtype whose constructors only forward the message and an optional cause to
 * its parent.
 */
package com.calsatro.d20server.communications.exceptions;

public class IneligibleLicenseException extends LicenseException
	{
		public IneligibleLicenseException(String msg)
			{
				super(msg);
			}

		public IneligibleLicenseException(String msg,Throwable cause)
			{
				super(msg,cause);
			}
	}
