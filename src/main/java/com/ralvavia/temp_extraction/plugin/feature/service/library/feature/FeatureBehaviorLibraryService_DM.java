/*
 * Mirrors a feature behavior library into the DM app's stored references. Each add, copy, update
 * or delete first changes the DM's storage and then the two in-memory lists, references and
 * featureBehaviors, where index i of one belongs to index i of the other. findReference relies on
 * that pairing for its quick identity match. Every mutating path ends in syncLibWithCommonData,
 * which gives the common-data feature library a fresh copy of the behavior list.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.feature;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.StoredFeatureBehaviorReference;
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

/**
 * Feature library backed by the stored feature behavior references of the DM app. References and
 * behaviors are kept in matching order, and reloadFromStorage rebuilds both together.
 */
public class FeatureBehaviorLibraryService_DM extends AbstractFeatureBehaviorLibraryService {

    /**
     * Parallel to featureBehaviors. It is null only until the first reloadFromStorage, which the
     * constructor runs.
     */
    private List<StoredFeatureBehaviorReference> references;

    public FeatureBehaviorLibraryService_DM(AbstractApp app) {
        super(app);
        // Must run here so that both lists exist before any other method touches them.
        reloadFromStorage();
    }

    private DM accessDm() {
        // Assumes the app given to the constructor is a DM; any other AbstractApp fails here with
        // a ClassCastException.
        return (DM) app;
    }

    @Override
    public void broadcastChanges() {
        accessDm().broadcastGame();
    }

    @Override
    public FeatureBehavior createFeatureBehaviorInStorage(String type) throws UserVisibleException {
        // Returns null when no free name is found, whereas copyInStorage throws in that case.
        FeatureBehavior behavior = buildDefaultBehavior(type);
        if (generateUnusedName(behavior)) {
            addToStorage(behavior);
            return behavior;
        }
        return null;
    }

    // appends " 2", " 3", ... to the name until no same behavior exists
    private boolean generateUnusedName(FeatureBehavior behavior) {
        // A name that is already free is kept unchanged and true is returned. Otherwise tries is
        // raised in the loop test, so the suffixes tried run from 2 to 1000. For example, with
        // "Zap" and "Zap 2" both taken, the behavior becomes "Zap 3". On failure the behavior is
        // left renamed with suffix 1000 and false is returned.
        String name = behavior.getName();
        if (!containsSame(behavior)) {
            return true;
        }
        int tries = 1;
        while (tries++ < 1000) {
            behavior.setName(name + " " + tries);
            if (!containsSame(behavior))
                return true;
        }
        return false;
    }

    @Override
    public void addToStorage(FeatureBehavior behavior) throws UserVisibleException {
        // The DM store is updated first, then both lists are appended in the same order, which
        // keeps the index pairing.
        StoredFeatureBehaviorReference reference = new StoredFeatureBehaviorReference(behavior);
        accessDm().addStoredFeatureBehavior(reference);
        references.add(reference);
        featureBehaviors.add(behavior);
        syncLibWithCommonData();
    }

    @Override
    public void addToStorage(List<FeatureBehavior> behaviors) throws UserVisibleException {
        // Same steps as the single add, but the common data is synced only once, after the whole
        // batch.
        for (FeatureBehavior behavior : behaviors) {
            StoredFeatureBehaviorReference reference = new StoredFeatureBehaviorReference(behavior);
            accessDm().addStoredFeatureBehavior(reference);
            references.add(reference);
            featureBehaviors.add(behavior);
        }
        syncLibWithCommonData();
    }

    @Override
    public void updateInStorage(FeatureBehavior behavior) throws IOException, XMLException {
        // A behavior with no stored reference is skipped without error, but the common data is
        // still synced.
        StoredFeatureBehaviorReference reference = findReference(behavior);
        if (reference != null) {
            reference.commit(true);
        }
        syncLibWithCommonData();
    }

    @Override
    public void updateInStorage(List<FeatureBehavior> behaviors) throws IOException, XMLException {
        for (FeatureBehavior behavior : behaviors) {
            StoredFeatureBehaviorReference reference = findReference(behavior);
            if (reference != null) {
                reference.commit(true);
            }
        }
        syncLibWithCommonData();
    }

    @Override
    public FeatureBehavior copyInStorage(FeatureBehavior behavior) throws UserVisibleException {
        // Only the deep copy is renamed, so the source keeps its name.
        FeatureBehavior clone = ObjectLibrary.deepCloneUsingSerialization(behavior);
        if (generateUnusedName(clone)) {
            addToStorage(clone);
            return clone;
        }
        throw new UserVisibleException("Already exists");
    }

    @Override
    public List<FeatureBehavior> copyInStorage(List<FeatureBehavior> behaviors) throws UserVisibleException {
        // Every clone is named before any is stored, so a naming failure part way through stores
        // none of them.
        List<FeatureBehavior> clones = new ArrayList<>();
        for (FeatureBehavior behavior : behaviors) {
            FeatureBehavior clone = ObjectLibrary.deepCloneUsingSerialization(behavior);
            if (!generateUnusedName(clone)) {
                throw new UserVisibleException("Already exists");
            }
            clones.add(clone);
        }
        addToStorage(clones);
        return clones;
    }

    @Override
    public void deleteFromStorage(FeatureBehavior behavior) throws IOException, XMLException {
        // Routes through the list version, so single and batch deletes share one path.
        deleteFromStorage(java.util.Collections.singletonList(behavior));
    }

    @Override
    public void deleteFromStorage(List<FeatureBehavior> behaviors) throws IOException, XMLException {
        // Behaviors without a reference are not deleted from storage, yet removeAll below still
        // drops them from featureBehaviors.
        List<StoredFeatureBehaviorReference> doomed = new ArrayList<>();
        for (FeatureBehavior behavior : behaviors) {
            StoredFeatureBehaviorReference reference = findReference(behavior);
            if (reference != null) {
                doomed.add(reference);
            }
        }
        // One batch call for the "feature" kind removes every found reference from the store. If
        // it throws, neither in-memory list has changed yet.
        accessDm().accessStoredObjManager().batchDeleteAndRemove("feature", doomed);
        // Both lists are trimmed using equals, after storage has succeeded.
        references.removeAll(doomed);
        featureBehaviors.removeAll(behaviors);
        syncLibWithCommonData();
    }

    @Override
    public void refreshAfterStorageChanged() {
        syncLibWithCommonData();
    }

    @Override
    public List<FeatureBehavior> reloadFromStorage() {
        // Cleared in place on later calls, so holders of the list see the reloaded contents.
        if (references == null) {
            references = new ArrayList<>();
            featureBehaviors = new ArrayList<>();
        } else {
            references.clear();
            featureBehaviors.clear();
        }
        try {
            // Each stored reference is loaded with accessObject and added at the same index in
            // both lists. A failure ends the loop and is only logged. The lists then hold just
            // what loaded before it, and that partial list is returned without an exception.
            for (StoredFeatureBehaviorReference ref : accessDm().accessStoredFeatureBehavior()) {
                featureBehaviors.add(ref.accessObject());
                references.add(ref);
            }
        } catch (XMLException | UserVisibleException | IOException e) {
            lg.error(e);
        }
        // Returns the live field itself, not a copy.
        return featureBehaviors;
    }

    /**
     * Matched by identity first, then by equals, so an edited behavior still finds its reference.
     */
    public StoredFeatureBehaviorReference findReference(FeatureBehavior behavior) throws IOException, XMLException {
        // First pass compares by reference and is bounded by the shorter of the two lists.
        for (int i = 0; i < references.size() && i < featureBehaviors.size(); i++) {
            if (featureBehaviors.get(i) == behavior) {
                return references.get(i);
            }
        }
        // Second pass loads each reference's object and returns the first one equal to the
        // behavior. accessObject can throw the declared IOException or XMLException.
        for (StoredFeatureBehaviorReference ref : references) {
            if (ref.accessObject().equals(behavior))
                return ref;
        }
        return null;
    }

    @Override
    public void forceSyncWithCreatures(FeatureBehavior behavior, Set<GenericCreatureModel> creatureModels) {
        // The set is copied into a list for the synchronization tool, and only the behavior's
        // feature is pushed.
        LibrarySynchronizationTool.push(behavior.getFeature(), new ArrayList<>(creatureModels), app);
    }

    @Override
    public void syncLibWithCommonData() {
        // Does nothing when the DM has no common-data sync manager. Otherwise the common data
        // receives a copy, so later changes to featureBehaviors reach it only at the next sync.
        if (accessDm().accessCommonDataSyncManager() != null)
            accessDm().accessCommonDataSyncManager().getFeatureLibraryCommonData().setBehaviors(new ArrayList<>(featureBehaviors));
    }
}
