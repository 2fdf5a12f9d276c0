/*
 * Groupable gump that supplies one extra component through defineSharedEastPop.
 */
package com.calsatro.lf.gump;

import javax.swing.JComponent;

public interface SharedEastPopGroupableGump extends GroupableGump {
	JComponent defineSharedEastPop();
}
