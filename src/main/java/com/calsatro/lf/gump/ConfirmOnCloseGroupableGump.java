/*
 * Groupable gump that returns a boolean close decision for a given context component.
 */
package com.calsatro.lf.gump;

import javax.swing.JComponent;

public interface ConfirmOnCloseGroupableGump extends GroupableGump{
	public boolean confirmOnClose(JComponent context);
}
