/*
 * Callback pair, each taking a gump: one for addition, one for removal.
 */
package com.calsatro.lf.gump;

public interface TabletopGumpActivityListener {
	
	public void recognizeGumpAdded(TabletopGump gump);
	
	public void recognizeGumpRemoved(TabletopGump gump);
}
