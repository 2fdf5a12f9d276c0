/*
 * Names a plugin by byte key and class name, so its order can be kept without holding the plugin
 * object. asSortedList matches these handles against the loaded plugins to produce the plugins in
 * handle order.
 */
package com.calsatro.d20.common.plugin;

import com.ralvavia.plugin.Plugin;
import com.evrenix.util.LoggingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

public final class PluginHandle {

	private static final Logger Log = LoggingManager.getLogger(PluginHandle.class);
	
	private String _byteKey;
	private String _classname;

	public PluginHandle(String byteKey, Plugin<?> plugin) {
		this._byteKey = byteKey;
		this._classname = plugin.getClass().getName();
	}
	
	/**
	 * Sort a Map that ignores order, into a prioritized list
	 * @param plugins a Map from byte key to a list of plugins
	 * @param order a list to determine sort order
	 * @return a list of plugins in the order indicated by order
	 */
	static List<InstalledPlugin> asSortedList(Map<String, List<Plugin<?>>> plugins,
			List<PluginHandle> order) {
		
		// Works on LinkedList copies, so claiming plugins below never changes the caller's map.
		Map<String, List<Plugin<?>>> copy = new HashMap<String, List<Plugin<?>>>();
		for(Map.Entry<String, List<Plugin<?>>> entry : plugins.entrySet())
			copy.put(entry.getKey(), new LinkedList<Plugin<?>>(entry.getValue()));
		
		ArrayList<InstalledPlugin> ordered = new ArrayList<>();
		// Each handle claims the first plugin of its key with the same class name and removes it,
		// so no plugin is listed twice. Plugins with no handle are left out, e.g. order
		// [(k1,B),(k2,A)] over {k1:[A,B], k2:[A]} gives k1/B then k2/A, without k1/A.
		for(PluginHandle handle : order) {
			String byteKey = handle.getByteKey();
			List<Plugin<?>> pluginsForByteKey = copy.get(byteKey);
			if(null != pluginsForByteKey) {
				String classname = handle.getClassname();
				Plugin<?> hit = null;

				Iterator<Plugin<?>> i = pluginsForByteKey.iterator();
				while(i.hasNext()) {
					Plugin<?> candidate = i.next();
					if(classname.equals(candidate.getClass().getName())) {
						Log.debug("Hit for byteKey: "+byteKey+", classname: "+classname);
						hit = candidate;
						i.remove();
						break;
					}
				}
				if(null != hit) {
					if(pluginsForByteKey.isEmpty())
						copy.remove(byteKey);

					ordered.add(new InstalledPlugin(byteKey, hit));
				}else
					Log.warn("No hit for byteKey: "+byteKey+", classname: "+classname);
			}else
				Log.warn("No plugins for byteKey: "+byteKey);
		}
		return ordered;
	}

	@Deprecated
	public PluginHandle() {
		// Leaves both fields null until the setters run.
		this._byteKey = null;
	}
	
	public String getByteKey() {
		return this._byteKey;
	}

	@Deprecated
	public void setByteKey(String byteKey) {
		this._byteKey = byteKey;
	}

	public String getClassname() {
		return this._classname;
	}

	@Deprecated
	public void setClassname(String classname) {
		this._classname = classname;
	}
	
}
