/*
 * Swing action that opens the map properties dialog for the DM's current map, anchored on the app
 * blocker view.
 */
package com.calsatro.d20.dm;

import com.calsatro.d20.dm.console.MapPropertiesWRP;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EditMapPropertiesAction extends AbstractAction {
	
	EditMapPropertiesAction(DM dm) {
		this.dm = dm;
		putValue(SHORT_DESCRIPTION, "Open the Edit Map Properties Dialog");
	}
	
	final DM dm;
	
	public void actionPerformed(ActionEvent ae) {
		
		MapPropertiesWRP.showModifyMapWRP( dm, dm._maps.accessCurrentMap(), dm.accessAppBlockerView() );
	}

}
