package com.calsatro.d20server.communications.exceptions;

/**
 * Thrown when a new product is attempting registration but an existing product name exists.
 */
public class ProductExistsException extends FileSpecifierException
	{
		/**
		 * File access error. It is unchecked and caught by handlers for FileSpecifierException.
		 */
		public ProductExistsException(String msg)
			{
				super(msg);
			}

		public ProductExistsException(String msg,Throwable cause)
			{
				super(msg,cause);
			}

	}
