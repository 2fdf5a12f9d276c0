package com.ralvavia.plugin.api;

import com.calsatro.d20.common.gamelog.GameLogEntryToken;

/**
 * What the host offers an extension plugin while it is open.
 */
public interface ExtensionServices extends PluginServices {

	/**
	 * Lays the extension's content out again after it changed size.
	 */
	void pack();

	/**
	 * Adds an entry of the given type to the game log, attributed to the current user.
	 */
	void addToGameLog(String type, GameLogEntryToken... tokens);
}
