/*
 * Callback contract for being told which entity id was chosen.
 */
package com.calsatro.d20.common.lf.res;

public interface EntitySelectionListener {
	public void entitySelected(short id);
}
