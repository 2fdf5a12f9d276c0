/*
 * Records the start time so that conclude can sleep out whatever is left of the minimum. Create it
 * before the work and call conclude after it.
 */
package com.calsatro.lf;

/**
 * Makes a piece of work last at least a minimum time, so a blocker shown for it does not just
 * flicker. The clock starts at construction; conclude sleeps for what is left of the minimum.
 */
public class MinPause {
	private final long _start;
	private final long _minPause;

	public MinPause(long minPause) {
		// Captured here, so the minimum counts from construction rather than from the call to
		// conclude.
		_start = System.currentTimeMillis();
		_minPause = minPause;
	}

	/**
	 * 300 ms.
	 */
	public static MinPause blink() {
		return new MinPause(300);
	}

	/**
	 * 750 ms.
	 */
	public static MinPause quick() {
		return new MinPause(750);
	}

	/**
	 * Sleeps the remainder. Refused on the event thread, like SwingSafe.provideMinimumPause.
	 */
	public void conclude() {
		SwingSafe.provideMinimumPause(_start, _minPause);
	}
}
