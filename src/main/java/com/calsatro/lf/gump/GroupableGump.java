/*
 * Tabletop gump that also reports a group name; AbstractTabletopGump orders it by that rather than
 * by title.
 */
package com.calsatro.lf.gump;

public interface GroupableGump extends TabletopGump {
	String defineGroup();
}
