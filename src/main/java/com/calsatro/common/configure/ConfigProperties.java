/*
 * Contract for a store of configuration properties that can supply defaults, be read with an
 * optional refresh, and write changes back.
 */
package com.calsatro.common.configure;

import java.util.Properties;

public interface ConfigProperties {
    
    public abstract Properties buildDefaults();
    
    public abstract void commitChanges();
    
    public abstract void commitChanges(Properties props);
    
    public abstract Properties getProps();
    
    public abstract Properties getProps(boolean forceRefresh);
}
