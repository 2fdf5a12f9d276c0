/*
 * Checked exception that carries only a message string.
 */
package com.calsatro.d20.common.geometry;

public class MalformedLightException extends Exception
{

	private static final long serialVersionUID = 140707832923188714L;

	public MalformedLightException( String message )
	{
		super(message);
	}
}
