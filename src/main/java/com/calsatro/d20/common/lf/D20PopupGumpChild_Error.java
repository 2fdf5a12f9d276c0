/*
 * Child popup titled "Error" that shows a message in an error dialog. Its commit does nothing, so
 * OK only closes it, and the cleared flag leaves the parent open.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.D20LF;

import javax.swing.JComponent;

public class D20PopupGumpChild_Error extends D20PopupGumpChild {

	public D20PopupGumpChild_Error( D20PopupGump parent, String message ) {
		super( parent );
		
		_message = message;
	}

	@Override
	protected String declareTitle() {
		return "Error";
	}

	@Override
	protected JComponent buildContent() {
		return new D20LF.Dlg.ErrorDialog( _message );
	}

	@Override
	protected void commit( D20PopupGump parentGump ) {
		// Do nothing
	}

	private String _message;
}
