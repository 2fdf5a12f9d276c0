package com.ralvavia.plugin.api;

/**
 * Base of the services the host app offers to a plugin.
 */
public interface PluginServices {
}
