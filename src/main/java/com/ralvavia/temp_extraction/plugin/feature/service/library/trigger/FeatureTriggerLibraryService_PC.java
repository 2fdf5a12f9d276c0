/*
 * A player-side trigger library with no storage of its own: its trigger list is replaced from the
 * common data sync manager whenever it is read, synced or reloaded. Every storage operation either
 * does nothing or returns null, and broadcastChanges and refreshAfterStorageChanged do nothing as
 * well.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.trigger;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.d20.common.AbstractApp;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.List;

public class FeatureTriggerLibraryService_PC extends AbstractTriggerLibraryService {

    public FeatureTriggerLibraryService_PC(AbstractApp app) {
        super(app);
    }

    @Override
    public void broadcastChanges() {

    }

    @Override
    public void syncLibWithCommonData() {
        // No null check is made on the sync manager, so it must exist before triggers are read or
        // reloaded.
        this.setFeatureTriggers(this.app.accessCommonDataSyncManager().getFeatureLibraryCommonData().getFeatureTriggers());
    }

    @Override
    public FeatureTrigger createInStorage( String type ) throws UserVisibleException {
        // Creation is not available on this side, and callers get null.
        return null;
    }

    @Override
    public List<FeatureTrigger> getFeatureTriggers() {
        // Every read resyncs, so the returned list reflects the latest common data.
        this.syncLibWithCommonData();
        return this.featureTriggers;
    }

    @Override
    public FeatureTrigger createInStorage() throws UserVisibleException {
        return null;
    }

    @Override
    public List<FeatureTrigger> reloadFromStorage() {
        this.syncLibWithCommonData();
        // getFeatureTriggers syncs again, so a reload pulls from common data twice.
        return this.getFeatureTriggers();
    }

    /**
     * Writes to storage are ignored here, and the held list is left as it was.
     */
    @Override
    public void addToStorage(FeatureTrigger commonFeatureTrigger) throws UserVisibleException {

    }

    @Override
    public void deleteFromStorage(List<FeatureTrigger> commonFeatureTriggers) throws IOException, XMLException {

    }

    @Override
    public void refreshAfterStorageChanged() {

    }

    @Override
    public void updateInStorage(FeatureTrigger commonFeatureTrigger) throws IOException, XMLException {

    }

    @Override
    public FeatureTrigger copyInStorage(FeatureTrigger trigger) throws UserVisibleException {
        // Copying is not supported here, and callers get null rather than a clone.
        return null;
    }

    @Override
    public void deleteFromStorage(FeatureTrigger featureTrigger) throws IOException, XMLException {

    }

    @Override
    public void addToStorage(List<FeatureTrigger> triggers) throws UserVisibleException {

    }

    @Override
    public void updateInStorage(List<FeatureTrigger> triggers) throws IOException, XMLException {

    }

    @Override
    public List<FeatureTrigger> copyInStorage(List<FeatureTrigger> triggers) throws UserVisibleException {
        // As with the single copy, callers get null rather than a list.
        return null;
    }

}
