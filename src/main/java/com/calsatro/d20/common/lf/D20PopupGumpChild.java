/*
 * Popup opened over a parent popup. When it loses focus it may also dismiss the parent, and it
 * always clears the parent's record of it. Committing hands the parent to the subclass and stops
 * later dismissal from closing the parent.
 */
package com.calsatro.d20.common.lf;

import java.awt.event.WindowEvent;

public abstract class D20PopupGumpChild extends D20PopupGump {

	public D20PopupGumpChild( D20PopupGump parentGump ) {
		_parentGump = parentGump;
	}

	protected abstract void commit( D20PopupGump parentGump );
	
	protected final void commit() {
		_dismissParent = false;
		commit( _parentGump );
	}
	
	protected void dismiss( WindowEvent we ) {
		// The parent is closed only when this child was not committed and focus did not go to the
		// parent's window. Detaching first lets the parent's dismiss dispose it.
		boolean dismissParent = _dismissParent && we.getOppositeWindow() != _parentGump.accessWindow();
		if( dismissParent ) {
			_parentGump.detachChild();
			_parentGump.dismiss( we );
		}
		
		super.dismiss( we );
		
		if( !dismissParent )
			_parentGump.detachChild();
	}
	
	private boolean _dismissParent = true;
	private D20PopupGump _parentGump;
}
