package com.calsatro.lf.gump;

/**
 * Marker only: it adds no methods, just a type to test for.
 */
public interface AvoidMainMenu extends TabletopGump {
	//passive interface, indicating gump should not overlap the main menu
}
