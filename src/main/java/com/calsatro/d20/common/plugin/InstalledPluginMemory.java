/*
 * Keeps per-plugin state and the plugin order, keyed by byte key and then by plugin class name, so
 * state can be matched to a newly loaded plugin object of the same class. ensureState registers a
 * plugin and prepends a PluginHandle for any new one; peekState reads its state; moveUp and
 * moveDown reorder the handles by index. PluginLifecycle reads and writes this object as XML.
 */
package com.calsatro.d20.common.plugin;

import com.ralvavia.plugin.Plugin;
import com.evrenix.util.LoggingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

public final class InstalledPluginMemory {

	private static final Logger Log = LoggingManager.getLogger(InstalledPluginMemory.class);
	
	private Map<String, Map<String, PluginState>> _plugins;
	private List<PluginHandle> _order;
	
	public InstalledPluginMemory() {
		this._plugins = new HashMap<String, Map<String,PluginState>>();
		this._order = new ArrayList<>();
	}
	
	private Map<String, PluginState> peekPluginsState(String byteKey) {
		Map<String, PluginState> plugins = this._plugins.get(byteKey);
		if(null == plugins) {
			plugins = new HashMap<String, PluginState>();
			this._plugins.put(byteKey, plugins);			
		}
		return plugins;
	}
	
	void ensureState(String byteKey, Plugin<?> plugin) {
		Map<String, PluginState> plugins = peekPluginsState(byteKey);
		String classname = plugin.getClass().getName();

		PluginState state = plugins.get(classname);
		if(null == state) {
			Log.info("Establishing state for byteKey: "+byteKey+", plugin: "+plugin);
			state = new PluginState();
			plugins.put(classname, state);
			// Index 0, so the newest plugin is listed first.
			this._order.add(0, new PluginHandle(byteKey, plugin));
		}
		// Runs for existing states too, rebinding them to the live plugin object.
		state.pokePlugin(plugin);
	}

	public PluginState peekState(String byteKey,
			Plugin<?> plugin) {
		Map<String, PluginState> plugins = peekPluginsState(byteKey);
		String classname = plugin.getClass().getName();
		
		PluginState state = plugins.get(classname);
		if(null == state) {
			Log.warn("No plugin state for byteKey: "+byteKey+", plugin: "+plugin);
			state = new PluginState();
			// Creates state but no handle, so the plugin still stays out of the sorted list.
			plugins.put(classname, state);
		}
		
		return state;
	}

	boolean moveUp(Map<Integer, InstalledPlugin> plugins) {
		// Keys are positions in _order and must iterate in ascending order, since only the first
		// is checked; an empty map makes next() throw. E.g. keys {2,3} in [A,B,C,D] swap twice to
		// give [A,C,D,B].
		if(plugins.keySet().iterator().next() == 0)
			return false;
		for(Map.Entry<Integer, InstalledPlugin> entry : plugins.entrySet()) {
			int index = entry.getKey().intValue();

			PluginHandle temp = this._order.get(index-1);
			this._order.set(index-1, this._order.get(index));
			this._order.set(index, temp);
		}
		return true;
	}

	boolean moveDown(Map<Integer, InstalledPlugin> plugins) {
		ArrayList<Integer> keys = new ArrayList<Integer>(plugins.keySet());
		
		int numKeys = keys.size();
		int finalIndex = keys.get(numKeys-1).intValue();
		if(finalIndex == (this._order.size()-1))
			return false;
		
		int i = numKeys;
		// Last key first, so a block moves as one: keys {0,1} in [A,B,C,D] give [C,A,B,D].
		while(i-- > 0) {
			int index = keys.get(i).intValue();

			PluginHandle temp = this._order.get(index+1);
			this._order.set(index+1, this._order.get(index));
			this._order.set(index, temp);			
		}
		return true;
	}

	@Deprecated
	public Map<String, Map<String, PluginState>> getPlugins() {
		return this._plugins;
	}

	@Deprecated
	public void setPlugins(Map<String, Map<String, PluginState>> plugins) {
		this._plugins = plugins;
	}

	public List<PluginHandle> getOrder() {
		return this._order;
	}

	@Deprecated
	public void setOrder(List<PluginHandle> order) {
		this._order = order;
	}
}
