/*
 * Holds the feature library data that the sync managers exchange, and gives them its hashCode as a
 * version and a serialized-size measure. The data lives in a static field, so every instance in
 * the process shares one copy. Each new manager replaces that copy with an empty
 * FeatureLibraryCommonData. Subclasses supply update() and the transport.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.common.sync;

import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.apache.logging.log4j.Logger;

public abstract class AbstractCommonDataSyncManager implements CommonDataSyncManager {
    protected static final Logger lg = LoggingManager.getLogger(AbstractCommonDataSyncManager.class);
    protected final AbstractApp abstractApp;
    /**
     * Static, so a value set through any instance is seen by all instances, including through the
     * getters of subclasses.
     */
    protected static FeatureLibraryCommonData featureLibraryCommonData;

    public AbstractCommonDataSyncManager(AbstractApp abstractApp) {
        this.abstractApp = abstractApp;
        featureLibraryCommonData = new FeatureLibraryCommonData();
    }

    public FeatureLibraryCommonData getFeatureLibraryCommonData() {
        return featureLibraryCommonData;
    }

    public void setFeatureLibraryCommonData(FeatureLibraryCommonData featureLibraryCommonData) {
        AbstractCommonDataSyncManager.featureLibraryCommonData = featureLibraryCommonData;
    }

    /**
     * The version is just the data's hashCode, so two copies count as the same version whenever
     * their hashCode values match.
     */
    public int calculateCurrentHash(){
        return featureLibraryCommonData.hashCode();
    }

    private ByteArrayOutputStream getByteArrayOutputStream(Object obj){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            lg.error(e);
        }
        return bos;
    }
    /**
     * Counts the bytes of the Java serialization of obj. If writing fails, the error is logged and
     * the length of whatever was written so far is returned instead of an exception.
     */
    public double sizeOf(Object obj) throws java.io.IOException {
        ByteArrayOutputStream bos = getByteArrayOutputStream(obj);

        return bos.toByteArray().length;
    }

}
