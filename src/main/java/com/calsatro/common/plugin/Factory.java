/*
 * Declares a source of plugins, created reflectively and then asked for its plugin list.
 */
package com.calsatro.common.plugin;

import java.util.List;

public interface Factory<P>
{
	public List<P> getPlugins();
}
