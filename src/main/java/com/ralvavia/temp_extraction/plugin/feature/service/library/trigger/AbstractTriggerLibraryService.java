/*
 * Holds the library's FeatureTrigger entries in the featureTriggers list and answers queries over
 * it, while subclasses supply storage through the abstract load, add, update, copy, delete and
 * create methods. Reserved source names with numeric ranks, read from the rules or taken from
 * built-in defaults, feed both syncPriorityComparator and the source lists offered to callers. To
 * pick a sync partner for a trigger, the enabled entries with the same name and source type are
 * narrowed down. An exact source-and-product match is preferred, then a source match, then the
 * highest-ranked reserved source.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.trigger;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.D20;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.skill.GenericSkillTrigger;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.item.ItemTemplate;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;

public abstract class AbstractTriggerLibraryService extends CommonRulesLibrary<FeatureTrigger> {

    protected static final Logger lg = LoggingManager.getLogger(AbstractTriggerLibraryService.class);

    /**
     * Maps a source name to its rank; a higher rank makes that source preferred when a sync
     * candidate is picked.
     */
    protected static final Map<String, Integer> reservedDefaultSources;

    static {
        reservedDefaultSources = new HashMap<>();
        HashMap<String, Integer> sourcesFromRules = new HashMap<>();
        // A lookup that throws, including a ClassCastException when the value is not a HashMap, is
        // swallowed and leaves the map empty, so the twelve built-in sources below are used. A
        // non-empty rules map is copied in their place.
        try {
            sourcesFromRules = (HashMap<String, Integer>) Rules.getInstance().getFieldValue("Rules.Trait.SOURCES");
        } catch (Exception e){
            // fall back to the default sources below
        }
        if(sourcesFromRules.isEmpty()){
            reservedDefaultSources.put("Movement", 12);
            reservedDefaultSources.put("Senses", 11);
            reservedDefaultSources.put("Spells", 10);
            reservedDefaultSources.put("Abilities", 9);
            reservedDefaultSources.put("Languages", 8);
            reservedDefaultSources.put("Skills", 7);
            reservedDefaultSources.put("Special", 6);
            reservedDefaultSources.put("Feats", 5);
            reservedDefaultSources.put("Features", 4);
            reservedDefaultSources.put("Creature", 3);
            reservedDefaultSources.put("General", 2);
            reservedDefaultSources.put("Source", 1);
        } else {
            for(Map.Entry<String, Integer> e : sourcesFromRules.entrySet()){
                reservedDefaultSources.put(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Orders triggers so that the head of a PriorityQueue has the preferred source. Sources that
     * are equal ignoring case tie. When both sources are reserved the higher rank comes first, so
     * Movement (12) against Source (1) gives -1 and Movement leads. A reserved source leads an
     * unreserved one. The rank lookups are case-sensitive, unlike the first check, and two
     * different unreserved sources give 1 in either order.
     */
    public static Comparator<FeatureTrigger> syncPriorityComparator = new Comparator<FeatureTrigger>() {
        @Override
        public int compare(FeatureTrigger o1, FeatureTrigger o2) {
            if(o1.getSource().equalsIgnoreCase(o2.getSource())){
                return 0;
            }

            if(reservedDefaultSources.containsKey(o1.getSource()) && reservedDefaultSources.containsKey(o2.getSource())){
                int order1 = reservedDefaultSources.get(o1.getSource());
                int order2 = reservedDefaultSources.get(o2.getSource());
                return order1 < order2? 1 :  order1 == order2? 0 : -1;
            }

            if(reservedDefaultSources.containsKey(o1.getSource()) && !reservedDefaultSources.containsKey(o2.getSource())){
                return -1;
            }

            if(!reservedDefaultSources.containsKey(o1.getSource()) && reservedDefaultSources.containsKey(o2.getSource())){
                return 1;
            }

            return 1;
        }
    };

    /**
     * Every query below reads this list, and getFeatureTriggers hands out the list itself, so
     * callers that change it change the library.
     */
    protected List<FeatureTrigger> featureTriggers = new ArrayList<>();

    /**
     * reloadFromStorage runs from this constructor, so a subclass implementation executes before
     * that subclass's own field initializers and constructor body. Its returned list is not used
     * here.
     */
    public AbstractTriggerLibraryService(AbstractApp app){
        super(app);
        reloadFromStorage();
    }

    @Override
    public abstract void syncLibWithCommonData();

    /**
     * Returns a new list of the enabled entries that share the trigger's name and source type.
     */
    public List<FeatureTrigger> findCandidatesToSyncWith(FeatureTrigger trigger){
        List<FeatureTrigger> retv = featureTriggers.stream()
                .filter(t -> t.isEnabled() && t.sameNameAndSourceType(trigger))
                .collect(Collectors.toList());
        return retv;
    }

    /**
     * Returns null when there is no candidate. Otherwise it takes any one entry whose source and
     * product both equal the trigger's, ignoring case, then any entry with just the same source,
     * then the queue head under syncPriorityComparator. For a trigger from "Homebrew" with
     * candidates from "Feats" (5) and "Skills" (7), neither filter matches and the "Skills" entry
     * is returned.
     */
    public FeatureTrigger findMostPrioritizedCandidate(FeatureTrigger trigger){
        List<FeatureTrigger> sameName = findCandidatesToSyncWith(trigger);
        if(!sameName.isEmpty()){
            Optional<FeatureTrigger> bestMatch  = sameName.stream()
                    .filter(trig -> trig.getSource().equalsIgnoreCase(trigger.getSource()) && trig.getProduct().equalsIgnoreCase(trigger.getProduct()))
                    .findAny();
            if(bestMatch.isPresent()){
                return bestMatch.get();
            }
            Optional<FeatureTrigger> sourceOnlyMatch = sameName.stream()
                    .filter(trig -> trig.getSource().equalsIgnoreCase(trigger.getSource()))
                    .findAny();
            if(sourceOnlyMatch.isPresent()){
                return sourceOnlyMatch.get();
            }
            Queue<FeatureTrigger> customSourcePriority = new PriorityQueue<>(syncPriorityComparator);
            customSourcePriority.addAll(sameName);
            return customSourcePriority.peek();
        }
        return null;
    }

    /**
     * Selects by the same three steps as the overload above.
     */
    public FeatureTrigger findMostPrioritizedCandidate(FeatureTrigger trigger, String source){
        List<FeatureTrigger> sameName = findCandidatesToSyncWith(trigger);
        if(!sameName.isEmpty()){
            Optional<FeatureTrigger> bestMatch  = sameName.stream()
                    .filter(trig -> trig.getSource().equalsIgnoreCase(trigger.getSource()) && trig.getProduct().equalsIgnoreCase(trigger.getProduct()))
                    .findAny();
            if(bestMatch.isPresent()){
                return bestMatch.get();
            }
            Optional<FeatureTrigger> sourceOnlyMatch = sameName.stream()
                    .filter(trig -> trig.getSource().equalsIgnoreCase(trigger.getSource()))
                    .findAny();
            if(sourceOnlyMatch.isPresent()){
                return sourceOnlyMatch.get();
            }
            Queue<FeatureTrigger> customSourcePriority = new PriorityQueue<>(syncPriorityComparator);
            customSourcePriority.addAll(sameName);
            return customSourcePriority.peek();
        }
        return null;
    }

    @Override
    public abstract void addToStorage(FeatureTrigger trait) throws UserVisibleException;

    @Override
    public abstract List<FeatureTrigger> reloadFromStorage();

    @Override
    public abstract void updateInStorage(FeatureTrigger instance) throws IOException, XMLException;

    @Override
    public abstract FeatureTrigger copyInStorage(FeatureTrigger instance) throws UserVisibleException;

    @Override
    public abstract void deleteFromStorage(List<FeatureTrigger> instances) throws IOException, XMLException;

    /**
     * Tries the suffixes " 2" through " 1000" on the original name until containsSame finds no
     * match. Because tries is compared before it is incremented, the first attempt uses 2 and the
     * 999th uses 1000. The trigger keeps the last name tried, so after a false return its name
     * ends in " 1000".
     */
    protected boolean generateUnusedName(FeatureTrigger trigger) {
        String name = trigger.getName();
        int tries = 1;

        while(tries++ < 1000) {
            trigger.setName(name + " " + tries);
            if(!containsSame(trigger)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void exportToXML(FeatureTrigger t, File location) throws UserVisibleException {

        // Encrypted entries can be exported only when D20.ALLOW_EXPORT is set, and this check runs
        // before the superclass writes anything.
        if (!D20.ALLOW_EXPORT && t.isEncrypted()) {
            throw new UserVisibleException("Locked entry may not be exported. \n" + "Please deselect any features that are locked and try again.");
        }

        super.exportToXML(t, location);
    }

    @Override
    public void exportToDirectory(FeatureTrigger trigger, File location) throws UserVisibleException {
        // Every character other than ASCII letters, digits, dot and hyphen becomes an underscore
        // in both the name and the source. For example, "Power Attack" from "Core Rules" is
        // written as Power_Attack-Core_Rules.xml. Routing through exportToXML keeps the lock
        // check.
        String regex = "[^a-zA-Z0-9.-]";
        String fn = trigger.getName().replaceAll(regex, "_") + "-" + trigger.getSource().replaceAll(regex, "_");
        File file = new File(location.getAbsoluteFile() + File.separator + fn + ".xml");
        exportToXML(trigger, file);
    }

    public abstract FeatureTrigger createInStorage(String filter) throws UserVisibleException;

    /**
     * Only the exact strings "Item", "Trait" and "Skill" build an entry, and any other filter
     * returns null. A skill starts with the source "generic" and no skill set.
     */
    public FeatureTrigger buildDefaultTrigger(String filter){
        FeatureTrigger trait = null;

        if(filter.equals("Item")){
            trait = new ItemTemplate();
            trait.setName("new item");
            trait.setSource("source");
        } else if (filter.equals("Trait")){
            trait = new GenericTrait();
            trait.setName("new trait");
            trait.setSource("source");
        } else if (filter.equals("Skill")){
            trait = new GenericSkillTrigger();
            trait.setName("new skill");
            trait.setSource("generic");
            ((GenericSkillTrigger) trait).setSkill(null);
        }
        return trait;
    }

    /**
     * Sameness is whatever FeatureTrigger.same decides, applied to every library entry.
     */
    @Override
    public boolean containsSame(FeatureTrigger trigger) {
        return !this.findSame(trigger).isEmpty();
    }

    @Override
    public List<FeatureTrigger> findSame(FeatureTrigger featureTrigger) {
        return this.featureTriggers.stream().filter((trigger) -> {
            return trigger.same(featureTrigger);
        }).collect(Collectors.toList());
    }

    /**
     * Returns the field itself, not a copy.
     */
    public synchronized List<FeatureTrigger> getFeatureTriggers(){
        return this.featureTriggers;
    }

    public void setFeatureTriggers(List<FeatureTrigger> triggers){
        this.featureTriggers = triggers;
    }

    public List<FeatureTrigger> getEnabledFeatureTriggers(){
        return this.featureTriggers.stream().filter((trigger) -> {
            return trigger.isEnabled();
        }).collect(Collectors.toList());
    }

    public List<FeatureTrigger> getEnabledFeatureTriggers(String type){
        return this.featureTriggers.stream().filter((trigger) -> {
            return trigger.isEnabled() && trigger.getType().equals(type);
        }).collect(Collectors.toList());
    }

    /**
     * The results are collected into a Set, so a name shared by entries from different sources
     * appears once. enabledOnly adds the isEnabled filter on top of the type filter.
     */
    public Set<String> getAllTriggerNames(String filter, boolean enabledOnly){
        if(enabledOnly) {
            return this.getFeatureTriggers().stream().filter((trigger) ->{
                return trigger.isEnabled() && trigger.getType().equals(filter);
            }).map(FeatureTrigger::getName).collect(Collectors.toSet());
        } else {
            return this.getFeatureTriggers().stream().filter((trigger) ->{
                return trigger.getType().equals(filter);
            }).map(FeatureTrigger::getName).collect(Collectors.toSet());
        }
    }

    public Set<String> getAllTriggerSources(String filter, boolean enabledOnly){
        // Starts from every reserved source name, so those are offered even when no entry of the
        // type uses them; the entries' own sources are then added.
        Set<String> results = new HashSet<>(reservedDefaultSources.keySet());
        if(enabledOnly) {
            results.addAll( this.getFeatureTriggers().stream().filter((trigger) -> {
                return trigger.isEnabled() && trigger.getType().equals(filter);
            }).map(FeatureTrigger::getSource).collect(Collectors.toSet()));
        } else {
            results.addAll(this.getFeatureTriggers().stream().filter((trigger) ->{
                return trigger.getType().equals(filter);
            }).map(FeatureTrigger::getSource).collect(Collectors.toList()));
        }
        return results;
    }

    public Set<String> getAllTriggerProducts(String filter, boolean enabledOnly){
        if(enabledOnly) {
            return this.getFeatureTriggers().stream().filter((trigger) -> {
                return trigger.isEnabled() && trigger.getType().equals(filter);
            }).map(FeatureTrigger::getProduct).collect(Collectors.toSet());
        } else {
            return this.getFeatureTriggers().stream().filter((trigger) ->{
                return trigger.getType().equals(filter);
            }).map(FeatureTrigger::getProduct).collect(Collectors.toSet());
        }
    }

    public Set<String> getAllTriggerTabs(String filter, boolean enabledOnly){
        if(enabledOnly) {
            return this.getFeatureTriggers().stream().filter((trigger) -> {
                return trigger.isEnabled() && trigger.getType().equals(filter);
            }).map(FeatureTrigger::getTab).collect(Collectors.toSet());
        } else {
            return this.getFeatureTriggers().stream().filter((trigger) ->{
                return trigger.getType().equals(filter);
            }).map(FeatureTrigger::getTab).collect(Collectors.toSet());
        }
    }

    /**
     * A null filter returns the live list itself, and any other filter returns a new list of the
     * entries whose type equals it exactly.
     */
    public synchronized List<FeatureTrigger> getFeatureTriggers(String filter){
        if (filter == null) {
            return this.getFeatureTriggers();
        } else {
            return this.getFeatureTriggers().stream().filter((trigger) -> {
                return trigger.getType().equals(filter);
            }).collect(Collectors.toList());
        }
    }
}
