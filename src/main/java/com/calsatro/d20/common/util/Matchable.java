/*
 * Pairs a UIN getter with a matches test against another Matchable.
 */
package com.calsatro.d20.common.util;

/**
 * Something identified by a UIN, which two objects compare to tell whether they stand for the same
 * thing.
 */
public interface Matchable {

	public long getUIN();

	public boolean matches(Matchable o);
}
