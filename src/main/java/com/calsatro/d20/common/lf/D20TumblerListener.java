/*
 * Callback through which a tumbler reports each signed step value.
 */
package com.calsatro.d20.common.lf;

public interface D20TumblerListener {

	void recognizeTumblerDelta(int delta);

}
