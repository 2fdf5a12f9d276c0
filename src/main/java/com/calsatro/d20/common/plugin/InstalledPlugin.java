/*
 * Pairs a plugin object with the byte key of the jar data it came from; its enabled state is
 * looked up in a PluginLifecycle, and equality needs both the key and the plugin to be equal.
 */
package com.calsatro.d20.common.plugin;

import com.ralvavia.plugin.Plugin;

public final class InstalledPlugin {

	private final String _byteKey;
	private final Plugin<?> _plugin;

	InstalledPlugin(String byteKey, Plugin<?> plugin) {
		this._byteKey = byteKey;
		this._plugin = plugin;
	}
	
	public PluginState peekState(com.calsatro.d20.common.plugin.PluginLifecycle lifecycle) {
		return lifecycle.peekState(this._byteKey, this._plugin);
	}

	public Plugin<?> peekPlugin() {
		return this._plugin;
	}

	String peekByteKey() {
		return _byteKey;
	}
	
	@Override
	public boolean equals(Object other) {
		if(other instanceof InstalledPlugin)
			return equals((InstalledPlugin)other);
		return false;
	}
	
	public boolean equals(InstalledPlugin other) {
		return this._byteKey.equals(other._byteKey)
				&& this._plugin.equals(other._plugin);
	}
}
