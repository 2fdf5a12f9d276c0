/*
 * Keeps the DM application's library of feature triggers in two parallel lists: stored references
 * registered with the DM, and the trigger objects in the inherited featureTriggers list.
 * reloadFromStorage fills both lists from the DM's stored triggers, and it must run before any
 * method that touches references, since that list starts null. Creating, adding and copying
 * register a new reference with the DM and then append to both lists, while updates and deletes
 * find a reference by comparing each stored object with equals. The sync methods push trigger data
 * to common data, creatures, pools and map items.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.trigger;

import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.StoredFeatureTriggerReference;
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
import java.util.UUID;

public class FeatureTriggerLibraryService_DM extends AbstractTriggerLibraryService {

    /**
     * Parallel to featureTriggers and null until the first reloadFromStorage call, so adding or
     * finding before then throws NullPointerException.
     */
    private List<StoredFeatureTriggerReference> references;

    public FeatureTriggerLibraryService_DM(AbstractApp app) {
        super(app);
    }

    private DM accessDm() {
        return (DM) app;
    }

    @Override
    public FeatureTrigger copyInStorage(FeatureTrigger trigger) throws UserVisibleException {
        // The clone's library id is reset to 0 so that generateIdIfRequired, reached through
        // addToStorage, gives it a fresh DM id instead of the original's.
        FeatureTrigger clone = ObjectLibrary.deepCloneUsingSerialization(trigger);
        clone.setIdInLib(0);
        // A false result from generateUnusedName stops the copy before anything is stored.
        if (this.generateUnusedName(clone)) {
            this.addToStorage(clone);
            return clone;
        } else {
            throw new UserVisibleException("Already exists");
        }
    }

    @Override
    public void deleteFromStorage(FeatureTrigger featureTrigger) throws IOException, XMLException {
        // The trigger must be one this service loaded or added, because findReference returns null
        // when no stored object equals it.
        StoredFeatureTriggerReference reference = this.findReference(featureTrigger);

        reference.delete();
    }

    @Override
    public FeatureTrigger createInStorage(String type) {
        FeatureTrigger trigger = buildDefaultTrigger(type);
        StoredFeatureTriggerReference reference = new StoredFeatureTriggerReference(trigger);
        // The reference is registered with the DM before either list changes, so a rejected
        // registration leaves both lists untouched.
        try {
            ((DM) app).addStoredFeatureTrigger(reference);
            this.references.add(reference);
            this.featureTriggers.add(trigger);
        } catch (UserVisibleException e) {
            // A failure to register the reference is logged; the trigger, never stored, is neither
            // listed nor returned.
            lg.error(e);
            return null;
        }
        return trigger;
    }

    @Override
    public List<FeatureTrigger> reloadFromStorage() {
        // The first call creates both lists; later calls clear them in place, so a caller holding
        // the returned list sees it refilled rather than replaced.
        if (this.references == null) {
            this.references = new ArrayList<>();
            this.featureTriggers = new ArrayList<>();
        } else {
            this.featureTriggers.clear();
            this.references.clear();
        }
        try {
            for (StoredFeatureTriggerReference ref : ((DM) app).accessStoredFeatureTrigger()) {
                this.references.add(ref);
                lg.debug("Found: " + ref.getName());
                FeatureTrigger trigger = ref.accessObject();
                // Triggers stored with id 0 get a DM-generated id as they load.
                generateIdIfRequired(trigger);
                // Pools loaded without an id get a random UUID string, and existing ids are kept.
                if (!trigger.getPools().isEmpty()) {
                    trigger.getPools().forEach(pool -> {
                        if (pool.getId() == null) {
                            pool.setId(UUID.randomUUID().toString());
                        }
                    });
                }
                this.featureTriggers.add(trigger);
            }
        } catch (XMLException | UserVisibleException | IOException e) {
            // A read failure ends the loop; triggers read before it stay in both lists and are
            // returned.
            lg.error(e);
        }
        return this.featureTriggers;
    }

    private void generateIdIfRequired(FeatureTrigger trigger) {
        // An id of 0 marks a trigger with no library id yet, such as a fresh clone from
        // copyInStorage.
        if (trigger.getIdInLib() == 0) {
            trigger.setIdInLib(accessDm().generateID());
        }
    }

    @Override
    public void addToStorage(FeatureTrigger trigger) throws UserVisibleException {
        createReference(trigger);
        this.featureTriggers.add(trigger);
    }

    private void createReference(FeatureTrigger trigger) throws UserVisibleException {
        generateIdIfRequired(trigger);
        StoredFeatureTriggerReference reference = new StoredFeatureTriggerReference(trigger);
        ((DM) app).addStoredFeatureTrigger(reference);
        this.references.add(reference);
    }

    @Override
    public void addToStorage(List<FeatureTrigger> triggers) throws UserVisibleException {
        for (FeatureTrigger trigger : triggers) {
            lg.info(trigger.getName() + " added to storage.");
            createReference(trigger);
        }
        // Every trigger is registered before any of them joins featureTriggers, so if one
        // registration throws, the earlier ones stay registered and in references but none is
        // added to featureTriggers.
        this.featureTriggers.addAll(triggers);
    }

    @Override
    public void updateInStorage(List<FeatureTrigger> triggers) throws IOException, XMLException {
        for (FeatureTrigger featureTrigger : triggers) {
            StoredFeatureTriggerReference reference = this.findReference(featureTrigger);

            reference.commit(true);
        }
    }

    @Override
    public List<FeatureTrigger> copyInStorage(List<FeatureTrigger> triggers) throws UserVisibleException {
        List<FeatureTrigger> clones = new ArrayList<>();
        for (FeatureTrigger featureBehavior : triggers) {
            FeatureTrigger clone = ObjectLibrary.deepCloneUsingSerialization(featureBehavior);
            // Unlike the single copy, these clones are also disabled and marked editable, and the
            // first name clash throws before any clone is stored.
            if (this.generateUnusedName(clone)) {
                clone.setIdInLib(0);
                clone.setEnabled(false);
                clone.setEditable(true);
                clones.add(clone);
            } else {
                throw new UserVisibleException("Already exists");
            }
        }
        this.addToStorage(clones);
        return clones;
    }

    @Override
    public void deleteFromStorage(List<FeatureTrigger> triggers) throws IOException, XMLException {
        List<StoredFeatureTriggerReference> doomed = new ArrayList<>();
        for (FeatureTrigger featureTrigger : triggers) {
            // ArrayList.add always returns true, so the id of every listed trigger is freed,
            // duplicates included, before all references are batch-deleted under the "trigger"
            // category.
            if (doomed.add(this.findReference(featureTrigger))) {
                accessDm().freeID(featureTrigger.getIdInLib());
            }

        }

        ((DM) app).accessStoredObjManager().batchDeleteAndRemove("trigger", doomed);
    }

    @Override
    public void refreshAfterStorageChanged() {
        this.syncLibWithCommonData();
    }

    @Override
    public void updateInStorage(FeatureTrigger featureTrigger) throws IOException, XMLException {
        StoredFeatureTriggerReference reference = this.findReference(featureTrigger);

        reference.commit(true);
    }

    public StoredFeatureTriggerReference findReference(FeatureTrigger trigger) throws IOException, XMLException {
        for (StoredFeatureTriggerReference ref : this.references) {
            // The first reference whose object equals the trigger wins, and null is returned when
            // none matches.
            if (ref.accessObject().equals(trigger)) {
                return ref;
            }
        }
        return null;
    }

    @Override
    public void broadcastChanges() {
        ((DM) app).broadcastGame();
    }

    @Override
    public void syncLibWithCommonData() {
        // With no common-data sync manager, nothing is pushed.
        if (this.accessDm().accessCommonDataSyncManager() != null) {
            // A new list holding the same triggers is handed over, so later additions or removals
            // here do not reach common data until the next sync.
            this.accessDm().accessCommonDataSyncManager().getFeatureLibraryCommonData()
                    .setFeatureTriggers(new ArrayList<>(this.getFeatureTriggers()));
        }
    }

    @Override
    public void forceSyncWithCreatures(FeatureTrigger trigger, Set<GenericCreatureModel> creatureModels) {
        LibrarySynchronizationTool.push(trigger, creatureModels, this.app);
    }

    @Override
    public void forceSyncWithDependentLibraries(FeatureTrigger trigger) {
        // For each of the trigger's pools, the pool library's pool with the same name takes its
        // properties, and the library is then updated with the trigger's own pool object; pools
        // with no match are skipped, and storage errors are logged while the loop goes on.
        for (Pool pool : trigger.getPools()) {
            Pool target = accessDm().accessPoolLibrary().getPool(pool.getName());
            if (target != null) {
                target.syncProperties(pool);
                try {
                    accessDm().accessPoolLibrary().updateInStorage(pool);
                } catch (IOException | XMLException e) {
                    lg.error(e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public void forceSyncItemsOnMap(FeatureTrigger trigger) {
        LibrarySynchronizationTool.pushToItemsOnMap(trigger, this.app);
    }

    @Override
    public void forceSyncAll() {
        // Each trigger is pushed to the creatures that findCreaturesWith reports as using it.
        for (FeatureTrigger trigger : featureTriggers) {
            LibrarySynchronizationTool.push(trigger, LibrarySynchronizationTool.findCreaturesWith(trigger, this.app), this.app);
        }
    }

    @Override
    public FeatureTrigger createInStorage() throws UserVisibleException {
        // The untyped createInStorage is not supported here and always throws.
        throw new UserVisibleException(" UVE! ");
    }
}
