/*
 * Keeps named feature usages, each a FeatureUsageHoldingModel built from a name, its effects and a
 * usage, in a map saved as XML in a user file. The constructor loads the map from that file. Each
 * save stores the entry in memory and then rewrites the whole file. Lookups read only the
 * in-memory map.
 */
package com.ralvavia.temp_extraction.plugin.feature.service;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsageHoldingModel;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.util.XML;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class FeatureUsageHolder implements Serializable{
    private static final long serialVersionUID = 86562942391435318L;
    /**
     * Part of the catalog file name. Since it is static, it applies to every instance.
     */
    private static String tag = "";

    private Map<String, FeatureUsageHoldingModel> usages;

    /**
     * Builds the catalog path from a fixed prefix, the tag and a .dat suffix. The path is relative
     * to the process working directory.
     */
    public static File declareItemCatalogFile() {
        return new File("user/feature_usages" + tag + ".dat");
    }

    public FeatureUsageHolder() {
        // Runs the file load on each construction, so every new instance reads the file again.
        this.usages = load();
    }

    private static Map<String, FeatureUsageHoldingModel> load() {
        File file = declareItemCatalogFile();

        try {
            // Unchecked cast: the file's contents are used as the usage map without checking their
            // type. A missing file is logged at info level, and any other failure is logged as a
            // warning. Both cases fall through to an empty map.
            return (Map<String, FeatureUsageHoldingModel>) XML.fromXML(file);
        } catch (FileNotFoundException fnfe) {
            LoggingManager.info(FeatureUsageHolder.class, "No saved effects file: " + file.getAbsolutePath());
        } catch (Exception e) {
            LoggingManager.warn(FeatureUsageHolder.class, "Unable to load effects", e);
        }

        return new HashMap<>();
    }


    /**
     * Writes the whole map each time. On failure it logs and rethrows as a UserVisibleException
     * carrying the cause's message.
     */
    private void saveToFile() throws UserVisibleException {
        try {
            XML.toXML(this.usages, declareItemCatalogFile());
            return;
        } catch (Exception e) {
            final String msg = "Unable to save effects";
            LoggingManager.warn(FeatureUsageHolder.class, msg, e);
            throw new UserVisibleException(msg + ": " + e.getMessage(), e);
        }
    }

    public boolean containsName(String name) {
        return this.usages.containsKey(name);
    }

    /**
     * Map key sets are views backed by the map, so names saved later appear in this set.
     */
    public Set<String> setOfExistingUsages() {
        return this.usages.keySet();
    }

    public FeatureUsageHoldingModel get(String name) {
        return this.usages.get(name);
    }

    /**
     * An existing entry with the same name is replaced. The in-memory map is updated before the
     * write, so the new entry stays in memory even if saving to the file throws.
     */
    public void save(String name, List<FeatureEffect> effects, FeatureUsage usage) throws UserVisibleException {
        this.usages.put(name, new FeatureUsageHoldingModel(name, effects, usage));
        saveToFile();
    }
}
