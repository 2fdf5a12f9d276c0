/*
 * Holds the settings for an HTML operation and the file it targets, through two separate init
 * calls: one records source, tag, type and dry-run flag, the other resolves the target File and
 * gives it a fresh, empty Properties object.
 */
package com.evrenix.util;

import java.io.File;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HTMLManager {

    private static final Log LOG = LogFactory.getLog(HTMLManager.class);
    public String _filePath;
    public File _file;
    public Properties _properties;

    private boolean _test = false;
    private String _source;
    private String _startTag;
    private String _type;
    private String _mode;

    /**
     * Stores the settings for an operation.
     *
     * @param source - The property data, usually a formatted string.
     * @param startTag - The tag in the data where the operation begins.
     * @param type - Optional; defaults to "feature".
     * @param test - dry run
     * @return - always true
     */
    public boolean init(String source, String startTag, String type, boolean test) {
        _source = source;
        _startTag = startTag;
        _type = type;
        // _mode keeps the type exactly as passed, so it stays null when no type is given even
        // though _type falls back to "feature".
        _mode = type;
        _test = test;
        if (_type == null) {
            _type = "feature";
        }
        return true;
    }

    public boolean init() {
        // An existing _file wins over _filePath, and each successful call replaces any earlier
        // _properties with a new empty one.
        if (_file == null && _filePath == null) {
            return false;
        }
        if (_file == null && _filePath != null) {
            _file = new File(_filePath);
        }
        _properties = new Properties();
        return true;
    }

}
