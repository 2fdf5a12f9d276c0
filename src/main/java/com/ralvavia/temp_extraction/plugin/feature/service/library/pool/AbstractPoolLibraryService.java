/*
 * Base for the pool libraries: holds the in-memory list of Pool objects and offers lookups, a
 * default pool, sameness search and XML export. Storage, naming lookup and sync operations are
 * left to the subclasses, which decide whether changes reach persistent storage. The export path
 * refuses encrypted pools unless the global D20.ALLOW_EXPORT flag is set.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.pool;

import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.D20;
import com.calsatro.d20.common.AbstractApp;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;

public abstract class AbstractPoolLibraryService extends CommonRulesLibrary<Pool> {

    protected static final Logger lg = LoggingManager.getLogger( AbstractPoolLibraryService.class );

    /**
     * The live list that subclasses reload, append to or replace outright; getPools returns this
     * same object, not a copy.
     */
    protected List<Pool> pools = new ArrayList<>();

    public AbstractPoolLibraryService(AbstractApp app) {
        super(app);
    }

    public List<Pool> getPools() {
        return pools;
    }

    /**
     * Returns a new list, so removing from it does not touch pools.
     */
    public List<Pool> getEnabledPools() {
        return getPools().stream().filter(pool -> pool.isEnabled()).collect(Collectors.toList());
    }

    public void setPools(List<Pool> pools) {
        this.pools = pools;
    }

    @Override
    public abstract void syncLibWithCommonData();

    public abstract Pool getPool(String name);

    @Override
    public abstract Pool createInStorage() throws UserVisibleException;

    @Override
    public abstract List<Pool> reloadFromStorage();

    @Override
    public abstract void addToStorage(Pool commonPool) throws UserVisibleException;

    @Override
    public abstract void deleteFromStorage(List<Pool> commonPools) throws IOException, XMLException;

    @Override
    public abstract void updateInStorage(Pool commonPool) throws IOException, XMLException;

    @Override
    public abstract Pool copyInStorage(Pool pool) throws UserVisibleException;

    /**
     * The starting point for newly created pools. Callers such as the DM library rename it before
     * storing, so the stored name gets a numeric suffix.
     */
    public Pool buildDefaultPool() {
        Pool pool = new Pool();
        pool.setName("new pool");
        pool.setTemplateName("new template");
        pool.setUsageType(PoolUsageTypes.AT_WILL);
        return pool;
    }

    @Override
    public List<Pool> findSame(Pool pool) {
        // Matching relies on Pool.same, not equals, and may return several pools.
        return pools.stream().filter(pl -> pl.same(pool)).collect(Collectors.toList());
    }

    @Override
    public void exportToDirectory(Pool pool, File location) throws UserVisibleException {
        // Every character outside letters, digits, dot and hyphen becomes an underscore, so "Fire
        // Pool #1" is written as Fire_Pool__1.xml in the given directory.
        String regex = "[^a-zA-Z0-9.-]";
        String fn = pool.getName().replaceAll(regex, "_");
        File file = new File(location.getAbsoluteFile() + File.separator + fn + ".xml");

        this.exportToXML(pool, file);
    }

    @Override
    public void exportToXML(Pool t, File location) throws UserVisibleException {

        // An encrypted pool is refused before anything is written, unless D20.ALLOW_EXPORT is set.
        if (!D20.ALLOW_EXPORT && t.isEncrypted()) {
            throw new UserVisibleException("Locked pool may not be exported. \nPlease deselect any features that are locked and try again.");
        }

        super.exportToXML(t, location);
    }
}
