/*
 * Pool library for the DM application, backed by stored-object references kept by the DM. Each
 * Pool in pools is paired with a StoredPoolReference in references; reload rebuilds both lists
 * from the DM's stored pools, and add appends to both. Updates commit the pool's reference and
 * then push a copy of the pool list into the shared feature common data. The forceSync methods
 * push a pool's properties out to creatures, to triggers holding a pool with the same template
 * name, and to items on the map.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.pool;

import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.StoredPoolReference;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.service.library.sync.LibrarySynchronizationTool;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.dm.DM;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PoolLibraryService_DM extends AbstractPoolLibraryService {

    /**
     * Kept alongside pools; findReference searches it by each reference's object, so both lists
     * must be filled together.
     */
    private List<StoredPoolReference> references;

    public PoolLibraryService_DM(AbstractApp app){
        super(app);

        // Loading here means references is non-null for every later call.
        reloadFromStorage();
    }

    @Override
    public void broadcastChanges(){
        // Changes go out through the DM's game broadcast; the PC library does nothing here.
        accessDm().broadcastGame();
    }

    private DM accessDm() {
        return (DM)app;
    }

    /**
     * Case-insensitive name match returning the first hit, or null when none matches.
     */
    @Override
    public Pool getPool(String name) {
        for (Pool p: pools) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    @Override
    public Pool copyInStorage(Pool pool) throws UserVisibleException {

        // The clone gets a new suffixed name before storage; if none is free, nothing is stored
        // and the call fails.
        Pool clone = ObjectLibrary.deepCloneUsingSerialization(pool);
        if (generateUnusedName(clone)){
            addToStorage(clone);
            return clone;
        }else{
            throw new UserVisibleException("Already exists");
        }
    }

    @Override
    public void deleteFromStorage(Pool pool) throws IOException, XMLException {
        // The reference is found by comparing stored objects with Pool.equals.
        StoredPoolReference reference = findReference(pool);
        reference.delete();
    }

    @Override
    public void addToStorage(List<Pool> t) throws UserVisibleException {
        // Each pool gets its own reference, registered with the DM and appended to both lists.
        for (Pool p: t) {
            StoredPoolReference reference = new StoredPoolReference(p);
            ((DM)app).addStoredPool(reference);
            references.add(reference);
            pools.add(p);
        }
    }

    @Override
    public void updateInStorage(List<Pool> t) throws IOException, XMLException {
        for (Pool pool: t) {
            StoredPoolReference reference = findReference(pool);
            // Each pool's reference is committed, and the common data is synced once after the
            // whole batch.
            reference.commit(true);
        }
        syncLibWithCommonData();
    }

    @Override
    public List<Pool> copyInStorage(List<Pool> t) throws UserVisibleException {
        List<Pool> clones = new ArrayList<>();

        // Every clone is named before any is stored, so a naming failure throws before anything is
        // added.
        for (Pool pool: t) {
            Pool clone = ObjectLibrary.deepCloneUsingSerialization(pool);
            if (generateUnusedName(clone)){
                clones.add(clone);
            }else{
                throw new UserVisibleException("Already exists");
            }
        }
        addToStorage(clones);

        return clones;
    }

    @Override
    public Pool createInStorage() throws UserVisibleException {
        Pool commonPool = buildDefaultPool();
        // Returns null, storing nothing, when no free name is found.
        if (generateUnusedName(commonPool)){
            addToStorage(commonPool);
            return commonPool;
        }

        return null;
    }

    // appends " 2", " 3", ... to the name until no equal pool exists
    private boolean generateUnusedName(Pool pool){
        String name = pool.getName();
        int tries = 1;
        while (tries++<1000) {
            pool.setName(name+" "+tries);
            if(! containsSame(pool))
                return true;
        }
        return false;
    }

    @Override
    public List<Pool> reloadFromStorage(){
        // The first call, from the constructor, creates both lists. Later calls clear them in
        // place, so anyone holding the list from getPools sees the reload.
        if(references == null) {
            references = new ArrayList<>();
            pools = new ArrayList<>();
        }
        else {
            pools.clear();
            references.clear();
        }

        try {
            for ( StoredPoolReference ref : ((DM)app).accessStoredPool() ) {
                references.add(ref);
                pools.add(ref.accessObject());
            }
        } catch (XMLException | UserVisibleException | IOException e) {
            lg.error(e);
        }
        return pools;
    }

    @Override
    public void addToStorage(Pool commonPool) throws UserVisibleException{
        StoredPoolReference reference = new StoredPoolReference(commonPool);
        ((DM)app).addStoredPool(reference);
        references.add(reference);
        pools.add(commonPool);
    }

    @Override
    public void deleteFromStorage(List<Pool> commonPools) throws IOException, XMLException{
        // All references are looked up first, then deleted in one batch under the "pool" key.
        List<StoredPoolReference> doomed = new ArrayList<>();
        for ( Pool commonPool : commonPools ) {
            doomed.add(findReference(commonPool));
        }
        ( (DM)app ).accessStoredObjManager().batchDeleteAndRemove( "pool", doomed );
    }

    @Override
    public void refreshAfterStorageChanged(){
        syncLibWithCommonData();
    }

    @Override
    public void updateInStorage(Pool commonPool) throws IOException, XMLException{        
        StoredPoolReference reference = findReference(commonPool);
        reference.commit(true);
        syncLibWithCommonData();
    }

    /**
     * Linear search by equals on each reference's object; returns null when the pool is not
     * stored.
     */
    public StoredPoolReference findReference(Pool commonPool) throws IOException, XMLException{
        for ( StoredPoolReference ref : references ) {
            if(ref.accessObject().equals(commonPool))
                return ref;
        }
        return null;
    }

    @Override
    public void forceSyncWithCreatures(Pool pool, Set<GenericCreatureModel> assignedTo) {
        LibrarySynchronizationTool.push(pool, assignedTo, app);
    }

    @Override
    public void forceSyncWithDependentLibraries(Pool pool) {
        for (FeatureTrigger trigger : accessDm().accessFeatureTriggerLibrary().getFeatureTriggers()) {
            boolean updated = false;
            // Trigger pools are matched by template name, not by identity, and take the edited
            // pool's properties.
            for (Pool p : trigger.getPools() ) {
                if (p.getTemplateName().equals(pool.getTemplateName())) {
                    p.syncProperties(pool);
                    updated = true;
                }
            }
            // A trigger is written back only when one of its pools changed. A failing write is
            // logged and the loop goes on to the next trigger.
            if (updated) try{
                accessDm().accessFeatureTriggerLibrary().updateInStorage(trigger);
            }catch (IOException | XMLException e){
                lg.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void forceSyncItemsOnMap(Pool pool) {
        LibrarySynchronizationTool.pushToItemsOnMap(pool, app);
    }

    @Override
    public void forceSyncAll(){
        for ( Pool pool : pools ) {
            // Each pool is pushed to the creatures found holding it, then to items on the map.
            LibrarySynchronizationTool.push(pool, LibrarySynchronizationTool.findCreaturesWith(pool, app), app);
            LibrarySynchronizationTool.pushToItemsOnMap(pool, app);
        }
    }

    @Override
    public void syncLibWithCommonData() {
        // Skipped while the DM has no sync manager. The holder gets a copy, so later edits to
        // pools need another sync.
        if (accessDm().accessCommonDataSyncManager() != null)
            accessDm().accessCommonDataSyncManager().getFeatureLibraryCommonData().setFeaturePools(new ArrayList<>(pools));
    }
}
