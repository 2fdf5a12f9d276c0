/*
 * Base for wizard pages that builds a page's Swing content once, wraps it in a padded area and
 * caches it. Subclasses supply buildContent, may turn off floating, and can relayout the cached
 * content.
 */
package com.calsatro.d20.laf.wizard;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;

import java.awt.BorderLayout;

import javax.swing.JComponent;

public abstract class AbstractWizardPage implements WizardPage {
	
	private JComponent _content = null;
	
	public final JComponent peekContent() {
		// The first call builds and caches the wrapper. Later calls return that same component
		// without calling buildContent again.
		if( null == _content ) {
			JComponent area = LAF.Area.clear();
			area.setBorder(D20LF.Brdr.padded(4));
			
			JComponent content = buildContent();
			if( doesContentFloat() )
				content = LAF.Area.Floating.vertical(content);
			
			area.add(content, BorderLayout.CENTER);
			
			_content = area;
		}
		
		return _content;
	}
	
	protected boolean doesContentFloat(){ return true; }
	
	protected abstract JComponent buildContent();
	
	
	/* Overridable Lifecycle Methods */
	public boolean processCancel(){ return false; }
	protected void validateAndRepaint(){
		if( null != _content ) {
			_content.validate();
			_content.repaint();
		}
	}
}
