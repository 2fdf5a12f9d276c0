/*
 * Forwards each call unchanged to the com.evrenix class, so both names give the same text for the
 * same byte count.
 */
package com.calsatro.common.format;

/**
 * The com.calsatro name of {@link com.evrenix.common.format.MemoryFormatter}, which does the work.
 */
public class MemoryFormatter {

	private MemoryFormatter() {}

	/**
	 * @see com.evrenix.common.format.MemoryFormatter#parse(long)
	 */
	public static String parse(long bytes) {
		return com.evrenix.common.format.MemoryFormatter.parse(bytes);
	}
}
