/*
 * Reports the wall-clock milliseconds since construction as a prefixed message.
 */
package com.evrenix.jfx.thread;

/**
 * Measures the milliseconds since it was created.
 */
public class ElapsedTime
{
	/**
	 * Wall-clock time, so a change of the system clock skews the result.
	 */
	private final long _start = System.currentTimeMillis();

	/**
	 * For example "Loaded in: 42ms".
	 */
	public String formatElapsedMessage(final String prefix)
	{
		return prefix + (System.currentTimeMillis() - _start) + "ms";
	}
}
