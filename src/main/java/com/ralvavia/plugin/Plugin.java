package com.ralvavia.plugin;

import com.ralvavia.plugin.api.PluginServices;

/**
 * A plugin bundled in a jar and surfaced by a Factory (see HotFactoryLocator). S is the kind of
 * services the host hands the plugin when it runs.
 */
public interface Plugin<S extends PluginServices> {

	/**
	 * The name shown to the user.
	 */
	String getPluginName();
}
