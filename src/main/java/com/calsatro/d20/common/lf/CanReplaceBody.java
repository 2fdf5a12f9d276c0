/*
 * Implementations take the new body from the replacer and keep the original for restoreBody.
 */
package com.calsatro.d20.common.lf;

/**
 * A view whose body can be swapped for another one and put back.
 */
public interface CanReplaceBody {
	public void substituteBody(BodyReplacer replacer);

	public void restoreBody();
}
