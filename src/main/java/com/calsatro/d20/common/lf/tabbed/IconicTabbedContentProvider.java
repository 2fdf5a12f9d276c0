/*
 * Supplies one tab's icon and the content component shown when that tab is selected.
 */
package com.calsatro.d20.common.lf.tabbed;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface IconicTabbedContentProvider {
	public Icon declareIcon();
	public JComponent requestContent();
	public void dismissContent();
}
