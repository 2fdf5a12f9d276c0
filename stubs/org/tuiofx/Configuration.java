/*
 * Plain stand-in for TUIOFX (a touch-table device toolkit that no registry serves): the members this program calls.
 * No TUIO device is attached here, so no touch or tangible events ever arrive.
 */
package org.tuiofx;

public final class Configuration {

    private final boolean _debug;

    private Configuration(boolean debug) {
        _debug = debug;
    }

    public static Configuration debug() {
        return new Configuration(true);
    }

    public boolean isDebugModeEnabled() {
        return _debug;
    }
}
