/*
 * Keeps a Properties set in memory backed by a file, reloading it from disk at most once per check
 * interval and writing it back on commit. getProps is the single entry point for reads: it checks
 * without the lock, takes the lock on the shared Properties object, then checks again before
 * reloading. A forced call reloads only when the file's modification time differs from the one
 * last recorded. When the path is not a regular file, a reload writes buildDefaults to it instead.
 * The typed load*Prop helpers read through getProps and parse values with the static get*Prop
 * methods.
 */
package com.calsatro.common.configure;

import com.calsatro.common.FileLibrary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * TODO Determine if this has threading errors.
 */
public class PropertyController implements ConfigProperties {
    private static final Log logger = LogFactory.getLog(PropertyController.class);

    public final static long DEFAULT_CHECK_INTERVAL = 15000L;

    /**
     * The timestamps are volatile so the unlocked first interval check in getProps sees values
     * that other threads wrote under the lock.
     */
    private volatile long _lastRefresh;
    private volatile long _lastChecked;
    private volatile long _fileLastModified;
    private File _configFile;
    private String _headerDesc;
    private long _checkInterval;
    /**
     * The one Properties instance handed out to callers and used as the lock; it is cleared and
     * refilled in place and never replaced, so callers holding it see reloads.
     */
    private Properties _props;

    public PropertyController(File configFile) {
        this(configFile, "Runtime Config Properties", DEFAULT_CHECK_INTERVAL);
    }

    public PropertyController(File configFile, String headerDesc) {
        this(configFile, headerDesc, DEFAULT_CHECK_INTERVAL);
    }

    public PropertyController(File configFile, String headerDesc, long checkInterval) {
        _headerDesc = headerDesc;
        _checkInterval = checkInterval;
        _lastRefresh = 0l;
        _lastChecked = 0l;
        _fileLastModified = 0l;
        _props = new Properties();

        _configFile = configFile;

        // Forced load at construction; because _fileLastModified starts at 0, a file with any
        // nonzero modification time is read.
        getProps(true);
    }

    public boolean recentlyRefreshed(long inLastXMillis) {
        // True when the last load or store happened within the given window; before either has
        // happened _lastRefresh is 0, so this is false for any ordinary window.
        return (System.currentTimeMillis() - _lastRefresh) < inLastXMillis;
    }

    @Override
    public Properties buildDefaults() {
        return new Properties();
    }

    @Override
    public void commitChanges() {
        commitChanges(_props);
    }

    @Override
    public void commitChanges(Properties props) {
        synchronized (_props) {
            // Copying is skipped when the caller passes the shared instance itself, as
            // commitChanges() and updateProperty do; clearing it first would erase the very data
            // to be copied.
            if (props != _props) {
                _props.clear();
                _props.putAll(props);
            }
            try {
                FileLibrary.storeProperties(_props, _configFile, _headerDesc);
            } catch (IOException ioe) {
                throw new RuntimeException(
                        "Error storing context properties. file: " + _configFile.getAbsolutePath(), ioe);
            } finally {
                // The timestamps update even if the store failed, so a failure still restarts the
                // check interval and the next unforced read waits for it.
                _lastRefresh = System.currentTimeMillis();
                _lastChecked = _lastRefresh;
                _fileLastModified = _configFile.lastModified();
            }
        }
    }

    @Override
    public Properties getProps() {
        return getProps(false);
    }

    @Override
    public Properties getProps(boolean forceRefresh) {
        // check interval reached?
        if (forceRefresh || ((System.currentTimeMillis() - _lastChecked) > _checkInterval)) {
            // acquire lock
            synchronized (_props) {
                // lock acquired (2nd check to ensure it wasn't updated while
                // waiting)
                if (forceRefresh || ((System.currentTimeMillis() - _lastChecked) > _checkInterval)) {
                    // reload unless forced and the file is unchanged
                    if (!forceRefresh || (_fileLastModified != _configFile.lastModified())) {
                        // read properties now
                        _props.clear();
                        InputStream is = null;
                        try {
                            // Properties are read only when the path is a regular file. Otherwise
                            // the defaults are stored through commitChanges, which clears _props,
                            // writes the file and updates the timestamps, re-entering the lock
                            // already held here.
                            if (_configFile.isFile()) {
                                FileLibrary.loadProperties(_props, _configFile);
                                logger.debug("Config properties refreshed. file:" + _configFile.getAbsolutePath());
                            } else
                                commitChanges(buildDefaults());
                        } finally {
                            // These are recorded in finally, so a failed read still marks this
                            // file version as seen; a forced refresh then skips reloading until
                            // the file's modification time changes again.
                            _lastRefresh = System.currentTimeMillis();
                            _fileLastModified = _configFile.lastModified();
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                    // indicate last check
                    _lastChecked = System.currentTimeMillis();
                }
            }
        }
        // return properties
        return _props;
    }

    public static boolean getBooleanProp(Properties props, String key, boolean defaultVal) {
        String propVal = null;
        synchronized (props) {// synch no longer needed after hashtable being
                              // used - but keep
                              // in case threading model changes
            propVal = props.getProperty(key);
        }
        if (propVal == null)
            return defaultVal;
        // Boolean.parseBoolean yields true only for "true" in any case; any other text, such as
        // "yes" or "1", gives false rather than the default.
        return Boolean.parseBoolean(propVal.trim());
    }

    public void updateProperty(String key, String value) {
        // The forced read picks up outside edits to the file, detected by a changed modification
        // time, before this key is set and the whole set is written back.
        Properties props = getProps(true);
        props.setProperty(key, value);
        commitChanges(props);
    }

    public String getProperty(String key, String defaultVal) {
        Properties props = getProps(false);
        return props.getProperty(key, defaultVal);
    }

    public boolean loadBooleanProp(String key, boolean defaultVal) {
        Properties props = getProps(false);
        return getBooleanProp(props, key, defaultVal);
    }

    public static long getLongProp(Properties props, String key, long defaultVal) {
        String propVal = null;
        synchronized (props) {// synch no longer needed after hashtable being
                              // used - but keep
                              // in case threading model changes
            propVal = props.getProperty(key);
        }
        if (propVal == null)
            return defaultVal;
        // Long.parseLong throws NumberFormatException for non-numeric or out-of-range text; only a
        // missing key falls back to the default.
        return Long.parseLong(propVal.trim());
    }

    public long loadLongProp(String key, long defaultVal) {
        Properties props = getProps(false);
        return getLongProp(props, key, defaultVal);
    }

    public static int getIntProp(Properties props, String key, int defaultVal) {
        String propVal = null;
        synchronized (props) {// synch no longer needed after hashtable being
                              // used - but keep
                              // in case threading model changes
            propVal = props.getProperty(key);
        }
        if (propVal == null)
            return defaultVal;
        // As in the long case, surrounding whitespace is trimmed, but text such as " 12x" throws
        // instead of returning the default.
        return Integer.parseInt(propVal.trim());
    }

    public int loadIntProp(String key, int defaultVal) {
        Properties props = getProps(false);
        return getIntProp(props, key, defaultVal);
    }
}
