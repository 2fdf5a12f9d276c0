/*
 * Holds whether a plugin is enabled, false by default, plus the live plugin object that
 * InstalledPluginMemory.ensureState binds; only the flag is non-transient.
 */
package com.calsatro.d20.common.plugin;

import com.ralvavia.plugin.Plugin;

public class PluginState {

	private boolean _enabled;
	private transient Plugin<?> _plugin;
	
	public PluginState() {
		this._enabled = false;
	}
	
	public boolean isEnabled() {
		return this._enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this._enabled = enabled;
	}
	
	void pokePlugin(Plugin<?> plugin) {
		this._plugin = plugin;
	}
	
	Plugin<?> peekPlugin() {
		return this._plugin;
	}
}
