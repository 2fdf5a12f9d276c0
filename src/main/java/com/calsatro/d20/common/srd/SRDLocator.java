/*
 * Finds reference plugins in jars under judge/addon/srd and picks one from a list by its class
 * name.
 */
package com.calsatro.d20.common.srd;

import com.ralvavia.plugin.api.srd.SRDPlugin;
import com.calsatro.common.plugin.Factory;
import com.calsatro.common.plugin.HotFactoryLocator;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.ArrayList;
import java.util.List;

public class SRDLocator {

    private static final String PLUGIN_DIR = "judge/addon/srd";

    public static List<SRDPlugin> locatePlugins() {
        // Must run off the Swing event thread; throwIfEventThread enforces that before the jar
        // scan.
        SwingSafe.throwIfEventThread();
        HotFactoryLocator<SRDPlugin> locator = new HotFactoryLocator<SRDPlugin>(PLUGIN_DIR);
        locator.scanForJarChanges();

        List<SRDPlugin> srds = new ArrayList<SRDPlugin>();
        for (Factory<SRDPlugin> fac : locator.getFactories())
            srds.addAll(fac.getPlugins());
        return srds;
    }

    /**
     * Instantiates the specified SRD from the specified set.
     *
     * @throws UserVisibleException if the SRD class is not in the specified list.
     */
    public static SRDPlugin instantiate(String classname, List<SRDPlugin> plugins) throws UserVisibleException {
        // Returns the instance already in the list rather than creating a new one, and the first
        // class-name match wins.
        for (SRDPlugin plugin : plugins) {
            if (plugin.getClass().getName().equals(classname))
                return plugin;
        }
        throw new UserVisibleException("Unable to find Reference Plugin: " + classname);
    }

}
