/*
 * Root of the plugin service interfaces; its single default method supplies no anchor.
 */
package com.ralvavia.plugin.api;

import java.awt.Component;

/**
 * Base of the services the host app offers to a plugin.
 */
public interface PluginServices {

	/**
	 * The component a plugin's dialogs are shown over; none by default, so they centre on the screen.
	 */
	default Component accessAnchor() {
		return null;
	}
}
