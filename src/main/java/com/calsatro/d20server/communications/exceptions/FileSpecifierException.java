package com.calsatro.d20server.communications.exceptions;

/**
 * Base class for exceptions resulting from accessing file objects in the server.
 */
public class FileSpecifierException extends D20ServerException
	{
		/**
		 * Unchecked through D20ServerException. DigestMismatch, ProductExists and UnknownProduct
		 * errors extend it.
		 */
		public FileSpecifierException(String msg)
			{
				super(msg);
			}


		public FileSpecifierException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
