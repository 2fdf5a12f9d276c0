/*
 * Swing action that logs, then tells the DM's map manager to save the current map over the library
 * copy.
 */
package com.calsatro.d20.dm;

import com.evrenix.util.LoggingManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SaveMapAction extends AbstractAction {
	
	SaveMapAction(DM dm) {
		this.dm = dm;
		putValue(SHORT_DESCRIPTION, "Save the current Map, overwriting what is in the Library (F12)");
	}
	
	final DM dm;
	
	public void actionPerformed(ActionEvent ae) {
		
		LoggingManager.info(getClass(), "Saving Map...");
		
		dm._maps.saveCurrentMap();
	}
}
