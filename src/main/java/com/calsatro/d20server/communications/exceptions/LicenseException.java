/*
 * Carries license failures as a D20ServerException; the two-argument constructor keeps the
 * underlying cause.
 */
package com.calsatro.d20server.communications.exceptions;

/**
 * Unchecked base for license errors such as InvalidLicenseException.
 */
public class LicenseException extends D20ServerException
	{
		public LicenseException(String msg)
			{
				super(msg);
			}

		public LicenseException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
