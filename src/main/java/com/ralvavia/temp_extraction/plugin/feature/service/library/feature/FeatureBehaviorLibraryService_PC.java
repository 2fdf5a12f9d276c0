/*
 * Player-side library whose list mirrors the feature behaviors in the common data received from
 * the DM. getFeatureBehaviorList resyncs before every read, so all inherited look-ups see the
 * latest list. Storage operations do nothing, and create and copy return null, so callers must
 * handle null results.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.feature;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.calsatro.d20.common.AbstractApp;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.List;

/**
 * Player-side library: its behavior list mirrors the common data received from the DM, and
 * storage operations do nothing or return null.
 */
public class FeatureBehaviorLibraryService_PC extends AbstractFeatureBehaviorLibraryService {

    public FeatureBehaviorLibraryService_PC(AbstractApp app) {
        super(app);
    }

    @Override
    public void broadcastChanges() {
    }

    @Override
    public void syncLibWithCommonData() {
        // A null list keeps the previous one. Otherwise the common data's own list becomes the
        // library list, with no copy made.
        List<FeatureBehavior> behaviors = this.app.accessCommonDataSyncManager().getFeatureLibraryCommonData().getBehaviors();
        if (behaviors != null) {
            this.setFeatureBehaviors(behaviors);
        }
    }

    @Override
    public List<FeatureBehavior> getFeatureBehaviorList() {
        // Each read resyncs first, so callers always see the latest common data.
        this.syncLibWithCommonData();
        return this.featureBehaviors;
    }

    @Override
    public FeatureBehavior createFeatureBehaviorInStorage(String type) throws UserVisibleException {
        // Always null: players cannot create behaviors, and callers have to check for that.
        return null;
    }

    @Override
    public List<FeatureBehavior> reloadFromStorage() {
        // Reloading here only means resyncing from the common data.
        return this.getFeatureBehaviorList();
    }

    @Override
    public void addToStorage(FeatureBehavior behavior) throws UserVisibleException {
    }

    @Override
    public void addToStorage(List<FeatureBehavior> behaviors) throws UserVisibleException {
    }

    @Override
    public void updateInStorage(FeatureBehavior behavior) throws IOException, XMLException {
    }

    @Override
    public void updateInStorage(List<FeatureBehavior> behaviors) throws IOException, XMLException {
    }

    @Override
    public FeatureBehavior copyInStorage(FeatureBehavior behavior) throws UserVisibleException {
        return null;
    }

    @Override
    public List<FeatureBehavior> copyInStorage(List<FeatureBehavior> behaviors) throws UserVisibleException {
        return null;
    }

    @Override
    public void deleteFromStorage(FeatureBehavior behavior) throws IOException, XMLException {
    }

    @Override
    public void deleteFromStorage(List<FeatureBehavior> behaviors) throws IOException, XMLException {
    }

    @Override
    public void refreshAfterStorageChanged() {
    }
}
