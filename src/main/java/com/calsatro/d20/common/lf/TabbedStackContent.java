package com.calsatro.d20.common.lf;

import com.sengent.common.control.Named;

import javax.swing.JComponent;

public abstract class TabbedStackContent implements Named {
	
	/**
	 * Built on the first accessContent call and reused afterwards; transient, so it is rebuilt
	 * after deserialization.
	 */
	private transient JComponent _content;

	public final JComponent accessContent() {
		if(_content==null)
			_content = buildContent();
		return _content;
	}
	
	protected abstract JComponent buildContent();
	
	/**
	 * Use this method to request custom-made widget buttons to be displayed in a row 
	 * to the right of the content's name.  When overriding, you are allowed to attach
	 * <code>java.awt.event.ActionListener</code> the buttons as you see fit.
	 * @return <code>null</code>, will not be used if <code>null</code> is returned.
	 */
	public JComponent[] buildCommands() { return null; }
}
