/*
 * Gives player-side code a read-only view of creature class templates: it keeps no storage and
 * rebuilds its set from the common data the sync manager holds. reloadFromStorage replaces the set
 * from common data, encodes any template lacking raw source and registers each one with the
 * creature class binder. The storage-changing methods either do nothing or return null.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.creatureclasstemplate;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.creatureclass.CreatureClassNotInstalledException;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.List;
import java.util.TreeSet;

public class CreatureClassTemplateLibraryService_PC extends AbstractCreatureClassTemplateLibraryService {

    public CreatureClassTemplateLibraryService_PC(AbstractApp app) {
        super(app);
    }

    @Override
    public CreatureClassTemplate getCreatureClassTemplate(String name) throws CreatureClassNotInstalledException {
        // Case-insensitive name match that returns null when nothing matches.
        for(CreatureClassTemplate t:creatureClassTemplates) {
            if(t.getName().equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }

    @Override
    public void broadcastChanges() {
        //no op
    }

    @Override
    public void syncLibWithCommonData(){
        // Builds a new set on each call. Unlike the DM side, it does not check the sync manager
        // for null.
        creatureClassTemplates = new TreeSet<>(new AbstractCreatureClassTemplateLibraryService.CCTComp());
        creatureClassTemplates.addAll(app.accessCommonDataSyncManager().getFeatureLibraryCommonData().getCreatureClassTemplates());
    }
    @Override
    public List<CreatureClassTemplate> findSame(CreatureClassTemplate creatureClassTemplate) {
        // Returns null rather than an empty list.
        return null;
    }

    @Override
    public CreatureClassTemplate createInStorage() {
        return null;
    }

    @Override
    public void addToStorage(CreatureClassTemplate creatureClassTemplate) throws UserVisibleException {

    }

    @Override
    public void updateInStorage(CreatureClassTemplate creatureClassTemplate) throws IOException, XMLException {

    }

    @Override
    public CreatureClassTemplate copyInStorage(CreatureClassTemplate creatureClassTemplate) throws UserVisibleException {
        return null;
    }

    @Override
    public void deleteFromStorage(CreatureClassTemplate creatureClassTemplate) throws IOException, XMLException {

    }

    @Override
    public void addToStorage(List<CreatureClassTemplate> t) throws UserVisibleException {

    }

    @Override
    public void updateInStorage(List<CreatureClassTemplate> t) throws IOException, XMLException {

    }

    @Override
    public List<CreatureClassTemplate> copyInStorage(List<CreatureClassTemplate> t) throws UserVisibleException {
        return null;
    }

    @Override
    public void deleteFromStorage(List<CreatureClassTemplate> t) throws IOException, XMLException {

    }

    @Override
    public void refreshAfterStorageChanged() {

    }

    @Override
    public List<CreatureClassTemplate> reloadFromStorage() {
        // Replaces the set from common data before registering templates with the binder. An
        // exception is logged and ends the loop, so templates after the failing one are not
        // registered, but they are still returned.
        syncLibWithCommonData();
        try {
            for(CreatureClassTemplate cts : creatureClassTemplates){
                if(cts.getRawSource() == null || cts.getRawSource().isEmpty()){
                    cts.encode();
                }
                getApp().accessBinder_CreatureClass().addCreatureClassTemplate(cts);
            }
        } catch (Exception e) {
            lg.error(e);
        }
        return getCreatureClassTemplates();
    }
}
