/*
 * Single no-argument callback with no result.
 */
package com.calsatro.d20.common.map.mouse;

public interface MouserTrigger {

	void trigger();
}
