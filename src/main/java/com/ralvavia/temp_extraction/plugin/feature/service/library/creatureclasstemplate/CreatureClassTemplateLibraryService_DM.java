/*
 * Keeps the DM's library of creature class templates as a sorted set, held in the inherited
 * creatureClassTemplates field, alongside the stored references the DM persists. reloadFromStorage
 * rebuilds both from the DM's stored references. Templates without raw source are encoded and
 * routed through the creature class binder during that rebuild. The add, copy and delete paths
 * create or remove references through the DM and assign or free library ids. Adding a dirty
 * template also turns its attached spells into spell behaviors in the feature behavior library and
 * then clears the dirty flag. updateInStorage is a delete followed by an add, and it always ends
 * with a reload.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.creatureclasstemplate;

import com.ralvavia.temp_extraction.feature.library.ui.fx.creatureclasstemplate.Console_CreatureClassTemplateLibrary;
import com.ralvavia.temp_extraction.feature.library.ui.fx.feature.Console_SpellFeatureLibrary;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.creatureclasstemplate.StoredCreatureClassTemplateReference;
import com.evrenix.jfx.thread.BlockerRegion;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.creatureclass.CreatureClassNotInstalledException;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.common.game.spell.GenericSpell;
import com.calsatro.d20.common.game.spell.SpellUniverse;
import com.calsatro.d20.dm.DM;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

public class CreatureClassTemplateLibraryService_DM extends AbstractCreatureClassTemplateLibraryService {

    /**
     * Holds the references from the last reload, in the order the DM returned them. findReference
     * searches only this list, and addToStorage does not append to it, so a newly added template's
     * reference can only be found after a reload.
     */
    private List<StoredCreatureClassTemplateReference> references;
    private boolean updatingSpells = false;

    public CreatureClassTemplateLibraryService_DM(AbstractApp app) {
        super(app);
        // Populates both the set and the reference list at construction; because references is
        // still null here, the reload creates them rather than clearing them.
        reloadFromStorage();
    }

    public BlockerRegion getBlocker(){
        // Reaches the blocker through the rules library's creature class template console;
        // isBlocked is true only when that blocker exists and reports blocked.
        return app.accessMenu().accessRulesLibrary().accessConsole(Console_CreatureClassTemplateLibrary.class).getBlocker();
    }

    public boolean isBlocked(){
        if(getBlocker() != null && getBlocker().isBlocked()) return true;
        return false;
    }
    @Override
    public void broadcastChanges() {
        accessDm().broadcastGame();
    }

    private DM accessDm() {
        return (DM) app;
    }

    @Override
    public CreatureClassTemplate getCreatureClassTemplate(String name) throws CreatureClassNotInstalledException {
        // Matches names case-insensitively and returns the first hit in the set's comparator
        // order. It returns null rather than throwing when nothing matches.
        for(CreatureClassTemplate t:creatureClassTemplates) {
            if(t.getName().equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }


    @Override
    public void syncLibWithCommonData() {
        // Does nothing when there is no sync manager; otherwise it hands common data a new list, a
        // snapshot that later changes to this set do not alter.
        if (accessDm().accessCommonDataSyncManager() != null)
            accessDm().accessCommonDataSyncManager().getFeatureLibraryCommonData().setCreatureClassTemplates(new ArrayList<>(getCreatureClassTemplates()));
    }

    @Override
    public void addToStorage(CreatureClassTemplate t) throws UserVisibleException {
        // Ids come first so the reference built in createReference carries them.
        generateIdIfRequired(t);
        if(t.getRawSource() == null || t.getRawSource().isEmpty()){
            t.encode();
        }
        createReference(t);
        // The template is marked dirty only after it joins the set, because addSpellsToLibrary
        // returns at once for clean templates; that method then clears the flag again.
        creatureClassTemplates.add(t);
        t.isDirty(true);
        addSpellsToLibrary(t);
    }

    public void addToBinder(CreatureClassTemplate t){
    }

    public void removeFromBinder(CreatureClassTemplate t){
    }

    // Assigns a library id and a UUID when either is missing.
    private void generateIdIfRequired(CreatureClassTemplate t) {
        // A library id of 0 counts as unassigned, and a null or empty id gets a random UUID.
        if(t.getIdInLib() == 0){
            t.setIdInLib(accessDm().generateID());
        }
        if(t.getId() == null || t.getId().isEmpty()){
            t.setId(UUID.randomUUID().toString());
        }
    }

    @Override
    public CreatureClassTemplate createInStorage() {
        // Unlike addToStorage, this neither encodes the template nor imports spells. If the DM
        // rejects the reference, the error is only logged and the template stays in the set and is
        // still returned.
        CreatureClassTemplate cts = buildDefaultCreatureClassTemplate();
        generateIdIfRequired(cts);
        StoredCreatureClassTemplateReference reference = new StoredCreatureClassTemplateReference(cts);
        creatureClassTemplates.add(cts);
        try {
            accessDm().addStoredCreatureClassTemplate(reference);
        } catch (UserVisibleException e) {
            lg.error(e);
        }
        return cts;
    }

    @Override
    public void addToStorage(List<CreatureClassTemplate> t) throws UserVisibleException {
        // Each template is added while holding this service's monitor.
        for(CreatureClassTemplate cts : t){
            synchronized (this){
                lg.info(cts.getName() + " added to storage.");
                cts.isDirty(true);
                addToStorage(cts);
            }
        }
    }

    @Override
    public void updateInStorage(List<CreatureClassTemplate> t) throws IOException, XMLException {
        // For each template it commits its stored reference and imports its spells if it is dirty;
        // the final reload rebuilds the set from storage.
        for(CreatureClassTemplate cts: t) {
            synchronized (this){
                generateIdIfRequired(cts);
                StoredCreatureClassTemplateReference reference = findReference(cts);
                reference.commit(true);
                addSpellsToLibrary(cts);
            }
        }
        reloadFromStorage();
    }

    private void createReference(CreatureClassTemplate t) throws UserVisibleException {
        generateIdIfRequired(t);
        StoredCreatureClassTemplateReference reference = new StoredCreatureClassTemplateReference(t);
        accessDm().addStoredCreatureClassTemplate(reference);
    }

    public StoredCreatureClassTemplateReference findReference(CreatureClassTemplate cts) throws IOException, XMLException {
        for(StoredCreatureClassTemplateReference ref:references){
            // Compares each reference's template with equals and returns null when none matches.
            if(ref.accessObject().equals(cts)){
                return ref;
            }
        }
        return null;
    }

    public void addSpellsToLibrary(CreatureClassTemplate cts){
        // Clean templates are skipped entirely, so the spell console is not reloaded for them
        // either.
        if(!cts.isDirty())return;
        lg.debug("Importing spells for " + cts.getName() + "." );
            // The behavior library is reloaded first so findBehaviorsForFeature sees behaviors
            // already in storage.
            app.accessFeatureBehaviorLibrary().reloadFromStorage();
            if(cts.accessSpellcasting() != null && cts.accessSpellcasting().accessUniverse() != null){
                SpellUniverse universe = cts.accessSpellcasting().accessUniverse();
                lg.debug("Found " + universe.accessFlattenedSpells().length + " spells attached to class.");
                int imported = 0;
                Map<String, GenericSpell> queue = new HashMap<>();
                // Only spells with no existing behavior get a new "Spell" behavior. For example, 5
                // flattened spells of which 2 already have behaviors import 3, provided none
                // fails. A failing spell prints its stack trace, is not counted and does not stop
                // the loop.
                for(GenericSpell spell:universe.accessFlattenedSpells()){
                    List<FeatureBehavior> retv= app.accessFeatureBehaviorLibrary().findBehaviorsForFeature(spell);
                    if((retv == null || retv.isEmpty()) && !queue.containsKey(spell.accessName())){
                        try {
                            FeatureBehavior newSpell = app.accessFeatureBehaviorLibrary().buildDefaultBehavior("Spell");
                            newSpell.setFeature(spell);
                            newSpell.setName(spell.accessName());
                            newSpell.setSource("D20PRO");
                            newSpell.getFeatureUsage().setActionWord("casts");
                            newSpell.setGroup(accessDm().accessCampaignConcrete().accessCampaignName());
                            newSpell.setEncrypted(false);
                            newSpell.setEnabled(true);
                            app.accessFeatureBehaviorLibrary().addToStorage(newSpell);
                            imported++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                lg.debug(imported + " spells imported for class " + cts.getName());
            }

        // Refreshes the spell feature table, then clears the dirty flag so a repeat call imports
        // nothing.
        app.accessMenu().accessRulesLibrary().accessConsole(Console_SpellFeatureLibrary.class).reloadTable();
        if(cts.isDirty()){
            cts.isDirty(false);
        }
    }

    @Override
    public CreatureClassTemplate copyInStorage(CreatureClassTemplate creatureClassTemplate) throws UserVisibleException {
        // The serialization clone is independent of the original. Clearing both ids makes
        // generateIdIfRequired give the copy a new library id and a new UUID. If
        // generateUnusedName returns false, nothing is stored and the exception is thrown.
        CreatureClassTemplate clone = ObjectLibrary.deepCloneUsingSerialization(creatureClassTemplate);
        if (generateUnusedName(clone)) {
            clone.setId(null);
            clone.setIdInLib(0);
            addToStorage(clone);
            return clone;
        }
        throw new UserVisibleException("Already exists");
    }

    @Override
    public void deleteFromStorage(CreatureClassTemplate creatureClassTemplate) throws IOException, XMLException {
        List<CreatureClassTemplate> doomed = new ArrayList<>();
        // Single deletes share the batch path.
        doomed.add(creatureClassTemplate);
        deleteFromStorage(doomed);
    }

    @Override
    public List<CreatureClassTemplate> copyInStorage(List<CreatureClassTemplate> t) throws UserVisibleException {
        // Every clone is built and named before any is stored, so a naming failure throws with
        // nothing added; unlike the single copy, these clones are also marked editable.
        List<CreatureClassTemplate> clones = new ArrayList<>();
        for (CreatureClassTemplate cts : t) {
            CreatureClassTemplate clone = ObjectLibrary.deepCloneUsingSerialization(cts);
            if (generateUnusedName(clone)) {
                clone.setId(null);
                clone.setIdInLib(0);
                clone.setEditable(true);
                clones.add(clone);
            } else throw new UserVisibleException("Already exists");
        }
        addToStorage(clones);
            return clones;
    }


    @Override
    public void deleteFromStorage(List<CreatureClassTemplate> cts) throws IOException, XMLException {
        List<StoredCreatureClassTemplateReference> doomed = new ArrayList<>();
        for (CreatureClassTemplate t : cts) {
            // ArrayList.add always returns true, so each template has its library id freed and is
            // disabled. The in-memory set is not changed here; callers such as updateInStorage
            // reload afterwards.
            if (doomed.add(findReference(t))) {
                accessDm().freeID(t.getIdInLib());
                t.setEnabled(false);
            }
        }
        ((DM) app).accessStoredObjManager().batchDeleteAndRemove("creatureclasstemplate", doomed);
    }

    @Override
    public void refreshAfterStorageChanged() {
        // Pushes the current set to common data before rebuilding it from storage.
        syncLibWithCommonData();
        reloadFromStorage();
    }

    @Override
    public List<CreatureClassTemplate> reloadFromStorage() {
        // The first call creates the set with the CCTComp ordering; later calls clear both
        // collections in place, so the same set object stays in use.
        if (references == null) {
            references = new ArrayList<>();
            creatureClassTemplates = new TreeSet<>(new AbstractCreatureClassTemplateLibraryService.CCTComp());
        } else {
            creatureClassTemplates.clear();
            references.clear();
        }

        try {

            for (StoredCreatureClassTemplateReference ref : accessDm().accessStoredCreatureClassTemplates()) {
                references.add(ref);

                    CreatureClassTemplate cts = ref.accessObject();
                    generateIdIfRequired(cts);
                    // A template without raw source is encoded and registered with the binder, and
                    // the binder's instance under that name is what goes into the set.
                    if(cts.getRawSource() == null || cts.getRawSource().isEmpty()){
                        cts.encode();
                        getApp().accessBinder_CreatureClass().addCreatureClassTemplate(cts);
                        cts = getApp().accessBinder_CreatureClass().getClasses().get(cts.getName());
                    }
                creatureClassTemplates.add(cts);
            }
            return new ArrayList<>(creatureClassTemplates);
        } catch (XMLException | UserVisibleException | IOException e) {
            // On failure it logs the error, registers the templates loaded so far with the binder
            // without clearing it, and returns whatever partial list it has.
            lg.error(e);
            syncToCreatureClassBinder(false);
            return new ArrayList<>(creatureClassTemplates);
        }
    }

    public ArrayList<String> getCreatureClassTemplateNames(){
        ArrayList<String> names = new ArrayList<>();
        getCreatureClassTemplates().forEach(t -> names.add(t.getName()));
        return names;
    }


    // Adds binder classes that are not yet in the library to storage.
    public void syncFromCreatureClassTemplateBinder(){
       // Loads game file 400 into the binder; a failure is printed and the sync goes on with
       // whatever the binder already holds.
       try{app.accessBinder_CreatureClass().load(app.accessGameFile((short)400));}
       catch(Exception e){System.out.println("Could not load binder from file classes.txt");}
       List<CreatureClassTemplate>binder = app.accessBinder_CreatureClass().getFullCreatureClassTemplateArrayList();
       binder.forEach(t -> t.setEnabled(true));

        List<String> names = app.accessBinder_CreatureClass().getInstalledClassNames();
       List<CreatureClassTemplate> library = app.accessCreatureClassTemplateLibrary().getCreatureClassTemplates();

       List<String> found = new ArrayList<>();
       // Drops every installed name that matches a library template case-insensitively and stores
       // the rest. For example, a binder with Fighter and Wizard and a library holding fighter
       // adds only Wizard. Failures for individual names are ignored.
       for(int b = 0; b < names.size(); b++){
           for(int l = 0; l < library.size(); l++){
               if(names.get(b).equalsIgnoreCase(library.get(l).getName())){
                   found.add(names.get(b));
               }
           }
       }
       names.removeAll(found);
       for(String name:names){
           try {
               addToStorage(app.accessBinder_CreatureClass().getClasses().get(name));
           } catch (Exception e) {
           }
       }
   }

    public void syncToCreatureClassBinder(boolean clear){
        // With clear set, the binder is emptied first, so every enabled template gets re-added.
        if(clear){
            app.accessBinder_CreatureClass().getClasses().clear();
        }
        for(CreatureClassTemplate t : getCreatureClassTemplates()) {
            // Only enabled templates missing from the binder's map under getName are added. The
            // check for an existing entry to remove uses accessName instead.
            if(t.isEnabled() && app.accessBinder_CreatureClass().getClasses().get(t.getName()) == null) {
                if (app.accessBinder_CreatureClass().hasClass(t.accessName())) {
                    app.accessBinder_CreatureClass().removeCreatureClassTemplate(t);
                }
                app.accessBinder_CreatureClass().addCreatureClassTemplate(t);
            }
        }
    }

    @Override
    public void updateInStorage(CreatureClassTemplate cts) throws IOException, XMLException {
        try {
            // The enabled flag is saved because deleting disables the template; it is restored
            // before re-adding.
            boolean enabled = cts.isEnabled();
            synchronized (this) {
                deleteFromStorage(cts);
            }
            cts.setEnabled(enabled);
            addToStorage(cts);
        } catch (UserVisibleException e) {
            // If re-adding fails, the set is rebuilt from storage and the error is rethrown as an
            // IOException.
            lg.error("Could not update in storage", e);
            reloadFromStorage();
            throw new IOException("Could not update in storage", e);
        }
        reloadFromStorage();
    }

}
