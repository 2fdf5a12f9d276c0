/*
 * Groupable gump that supplies one extra component through defineSharedToolbar.
 */
package com.calsatro.lf.gump;

import javax.swing.JComponent;

public interface SharedToolbarGroupableGump extends GroupableGump {
	JComponent defineSharedToolbar();
}
