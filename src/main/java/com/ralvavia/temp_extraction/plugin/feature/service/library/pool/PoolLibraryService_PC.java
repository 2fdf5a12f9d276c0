/*
 * Pool library for the PC application: a read-only view of the pools in the shared feature common
 * data. syncLibWithCommonData points pools at the holder's own list, so the view follows what the
 * DM side pushed. Every storage, copy and sync operation does nothing; those that must return a
 * value return null.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.pool;

import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public class PoolLibraryService_PC extends AbstractPoolLibraryService {

    public PoolLibraryService_PC(AbstractApp app){
        super(app);
    }

    @Override
    public void broadcastChanges() {
    }

    @Override
    public void syncLibWithCommonData() {
        // Assigns the holder's list object itself, so this library and the holder share one list
        // until the holder's list is replaced.
        pools = app.accessCommonDataSyncManager().getFeatureLibraryCommonData().getFeaturePools();
    }

    @Override
    public void forceSyncWithCreatures(Pool pool, Set<GenericCreatureModel> assignedTo) {
    }

    @Override
    public void forceSyncWithDependentLibraries(Pool pool) {
    }

    @Override
    public void forceSyncItemsOnMap(Pool pool) {
    }

    @Override
    public void forceSyncAll() {
    }

    /**
     * Case-insensitive match on the first pool with that name, or null.
     */
    @Override
    public Pool getPool(String name) {
        for (Pool p: pools) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    @Override
    public Pool createInStorage() {
        //can't
        return null;
    }

    @Override
    public List<Pool> reloadFromStorage() {
        // Reloading only re-reads the shared holder, so it reflects the last sync from the DM.
        syncLibWithCommonData();
        return getPools();
    }

    @Override
    public void addToStorage(Pool commonPool) throws UserVisibleException {
        //can't
    }

    @Override
    public void refreshAfterStorageChanged(){}

    @Override
    public void deleteFromStorage(List<Pool> commonPools) throws IOException, XMLException {
        //can't
    }

    @Override
    public void updateInStorage(Pool commonPool) throws IOException, XMLException{

    }

    @Override
    public Pool copyInStorage(Pool pool) throws UserVisibleException {
        //can't
        return null;
    }
    
    @Override
	public void deleteFromStorage(Pool pool) throws IOException, XMLException {
		
	}

    @Override
    public void addToStorage(List<Pool> t) throws UserVisibleException {

    }

    @Override
    public void updateInStorage(List<Pool> t) throws IOException, XMLException {

    }

    @Override
    public List<Pool> copyInStorage(List<Pool> t) throws UserVisibleException {
        return null;
    }
}
