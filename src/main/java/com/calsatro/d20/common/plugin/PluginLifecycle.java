/*
 * Loads plugins from jar bytes, remembers their state and order, and removes them from the stored
 * object store. start reads the saved InstalledPluginMemory from the app's plugin pref file and
 * stop writes it back; start must run before add, asList, peekState or the move methods, as
 * _memory is null until then. add scans the bytes for plugins, keeps them by byte key and
 * registers each in the memory; asList joins the loaded plugins with the memory's order.
 */
package com.calsatro.d20.common.plugin;

import com.ralvavia.plugin.Plugin;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.control.event.ProgressListener;
import com.calsatro.common.plugin.Factory;
import com.calsatro.common.plugin.HotFactoryLocator;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.SwingSafe;
import com.calsatro.storedobject.StoredObjectManager;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

public final class PluginLifecycle {

	private static final Logger Log = LoggingManager.getLogger(PluginLifecycle.class);
	
	private final AbstractApp<?> _app;
	/**
	 * Loaded plugins per byte key; kept only while running and not saved by stop.
	 */
	private final Map<String, List<Plugin<?>>> _plugins;
	private InstalledPluginMemory _memory;

	public PluginLifecycle(AbstractApp<?> app) {
		this._app = app;
		this._plugins = new HashMap<String, List<Plugin<?>>>();
	}

	public void start() {
		this._memory = readMemory();
	}

	private final InstalledPluginMemory readMemory() {
		D20LF.throwIfEventThread();
		
		InstalledPluginMemory memory;
		try {
			memory = (InstalledPluginMemory)XML.fromXML(this._app.getPrefFile_PluginMemory());
		} catch (Exception e) {
			// A missing file is not logged; any failure gives an empty memory, so saved states and
			// order are dropped.
			if(!(e instanceof FileNotFoundException))
				Log.error("Failed to read Plugin memory", e);
			memory = new InstalledPluginMemory();
		}
		return memory;
	}

	private void writeMemory(InstalledPluginMemory memory) {
		try {
			File file = this._app.getPrefFile_PluginMemory();
			FileLibrary.ensurePathExists(file);
			XML.toXML(memory, file);
		} catch (Exception e) {
			LoggingManager.severe(AbstractApp.class, "Failed to write Plugin memory", e);
		}
	}
	
	public List<Plugin<?>> add(String byteKey, byte[] data, ProgressListener progress) throws IOException, XMLException {
		SwingSafe.throwIfEventThread();

		HotFactoryLocator<Plugin<?>> locator = new HotFactoryLocator<>(byteKey, data);
		List<Plugin<?>> plugins = locatePlugins(locator);
		// Replaces any earlier list for the same key.
		this._plugins.put(byteKey, plugins);

		for(com.ralvavia.plugin.Plugin<?> plugin : plugins)
			this._memory.ensureState(byteKey, plugin);

		return plugins;
	}

	public void remove(Collection<InstalledPlugin> plugins,
			BlockerView blocker) throws UserVisibleException {
		SwingSafe.throwIfEventThread();

		Set<Short> byteKeysToSlay = new HashSet<Short>();
		for(InstalledPlugin plugin : plugins)
			byteKeysToSlay.add(Short.valueOf(plugin.peekByteKey()));
		for(Short byteKey : byteKeysToSlay)
			this._plugins.remove(byteKey.toString());

		// Requires the app to be a DM; memory states and handles are left in place, so asList then
		// logs a warning for those keys.
		remove(((DM)this._app).accessStoredObjManager(), byteKeysToSlay);
	}

	public static void remove(StoredObjectManager store, Set<Short> refsToRemove) throws UserVisibleException {
		D20LF.throwIfEventThread();

		try {
			ArrayList<StoredPluginReference> refs = store.getReferencesForCategory("plugin");

			List<StoredPluginReference> deadRefsWalking = new ArrayList<>(refsToRemove.size());
			// Matches stored refs by their short ID, e.g. key "12" removes the ref with ID 12.
			for(StoredPluginReference ref : refs)
				if(refsToRemove.contains(ref.accessIDAsShort()))
					deadRefsWalking.add(ref);

			store.batchDeleteAndRemove("plugin", deadRefsWalking);
		} catch (Exception e) {
			String msg = "Failed to remove";
			Log.warn(msg, e);
			// Any failure, including one in the store, becomes a UserVisibleException with a
			// generic message; the cause is only logged.
			throw new UserVisibleException(msg);
		}
	}

	PluginState peekState(String byteKey, Plugin<?> plugin) {
		return this._memory.peekState(byteKey, plugin);
	}
	
	public List<InstalledPlugin> asList() {
		return PluginHandle.asSortedList(this._plugins, this._memory.getOrder());
	}

	public void stop() {
		writeMemory(this._memory);
	}

	public boolean moveUp(Map<Integer, InstalledPlugin> plugins) {
		return this._memory.moveUp(plugins);
	}

	public boolean moveDown(Map<Integer, InstalledPlugin> plugins) {
		return this._memory.moveDown(plugins);
	}
	
	public static List<Plugin<?>> locatePlugins(HotFactoryLocator<Plugin<?>> locator) {
		Set<String> classnames = new HashSet<String>();
		List<Plugin<?>> plugins = new ArrayList<>();
	
		locator.scanForJarChanges();
		ArrayList<Factory<Plugin<?>>> factories = locator.getFactories();
		// A class name already seen from any factory keeps its first plugin; the name is recorded
		// even if the cast then fails.
		for(Factory<Plugin<?>> factory : factories)
			for(Object uncast : factory.getPlugins()) {
				String classname = uncast.getClass().getName();
				boolean added = classnames.add(classname);
				if(added) {
					try {
						plugins.add((Plugin<?>)uncast);
					} catch (Exception e) {
						Log.warn("Failed to add plugin: "+uncast, e);
					}
				}else
					Log.warn("Ignoring duplicate plugin: "+classname);
			}
		return plugins;
	}
	
}
