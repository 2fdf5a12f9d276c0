/*
 * Groupable gump that supplies one extra component through defineSharedFooter.
 */
package com.calsatro.lf.gump;

import javax.swing.JComponent;

public interface SharedFooterGroupableGump extends GroupableGump {
	JComponent defineSharedFooter();
}
