/*
 * Fills a FeatureLibraryCommonData holder with the lookup lists and maps that feature editing
 * draws on. The sources are rules fields read through Rules.getInstance().getFieldValue, numbered
 * game files fetched from the DM, and the DM's skill, status, behavior, pool, trigger and script
 * libraries. build fills a new holder. rebuild empties an existing holder and refills it, so code
 * already holding that instance sees the new contents. When a rules field is missing, most
 * sections log a warning and either use hard-coded defaults or leave their entry empty.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.feature;

import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.evrenix.common.FileCommon;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.skill.GenericSkillTemplate;
import com.calsatro.d20.common.game.spell.GenericSpell;
import com.calsatro.d20.dm.DM;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.logging.log4j.Logger;

public class LibraryCommonDataBuilder {

    private static final Logger lg = LoggingManager.getLogger( LibraryCommonDataBuilder.class );
    
    /**
     * Supplies the game files, skill list and libraries read by every section; set once in the
     * constructor.
     */
    private DM dm;

    public LibraryCommonDataBuilder(DM app) {
        dm = app;
    }

    public FeatureLibraryCommonData build() {

        FeatureLibraryCommonData featureLibraryCommonData = new FeatureLibraryCommonData();

        setData(featureLibraryCommonData);

        return featureLibraryCommonData;
    }

    /**
     * A null holder gets a fresh one. Otherwise the same instance is cleared and refilled, so
     * references to it stay valid.
     */
    public FeatureLibraryCommonData rebuild(FeatureLibraryCommonData featureLibraryCommonData) {

        if (featureLibraryCommonData == null) {
            featureLibraryCommonData = build();
        } else {
            clearData(featureLibraryCommonData);
            setData(featureLibraryCommonData);
        }

        return featureLibraryCommonData;
    }

    /**
     * Needed before refilling because several sections append rather than replace (modify types,
     * usage names, classes, statuses, use-save values). Without it a rebuild would double their
     * entries.
     */
    private void clearData(FeatureLibraryCommonData featureLibraryCommonData) {
        featureLibraryCommonData.getModifyGroupToTarget().clear();
        featureLibraryCommonData.getFeatureEffectModifyTypes().clear();
        featureLibraryCommonData.getFeatureClasses().clear();
        featureLibraryCommonData.getFeatureEffectUseSave().clear();
        featureLibraryCommonData.getFeatureEffectStatuses().clear();
        featureLibraryCommonData.getFeatureTriggers().clear();
        featureLibraryCommonData.getFeatureEffectActionTypes().clear();
        featureLibraryCommonData.getFeaturePools().clear();
        featureLibraryCommonData.getUsageNames().clear();
        featureLibraryCommonData.getBehaviors().clear();
    }

    private void setData(FeatureLibraryCommonData featureLibraryCommonData) {

        setModifyTypes(featureLibraryCommonData);

        setModifyGroupsAndTargets(featureLibraryCommonData);

        setFeatureClasses(featureLibraryCommonData);

        setFeatureUsages(featureLibraryCommonData);

        setStatuses(featureLibraryCommonData);

        setFeatureTriggers(featureLibraryCommonData);

        setFeatureBehaviors(featureLibraryCommonData);

        setActionAndTypes(featureLibraryCommonData);

        setPools(featureLibraryCommonData);

        setFeatureTriggers(featureLibraryCommonData);

        setScrypts(featureLibraryCommonData);

        // Use-save values come from the enum itself, so this entry never depends on rules or
        // files.
        featureLibraryCommonData.getFeatureEffectUseSave().addAll(FeatureEffectUseSave.listValues());
    }

    private void setModifyTypes(FeatureLibraryCommonData featureLibraryCommonData) {
        // Entries from game file 1400 go first, with duplicates inside the file dropped. Rules
        // types or the defaults below are then appended after them.
        featureLibraryCommonData.getFeatureEffectModifyTypes().addAll(readListFile((short) 1400, false));

        // fallback modify types, used when the rules define none
        List<String> mt = new ArrayList<String>();
        mt.add("None");
        mt.add("Circumstance");
        mt.add("Dodge");
        mt.add("Competence");
        mt.add("Deflection");
        mt.add("Natural");
        mt.add("Armor");
        mt.add("Shield");
        mt.add("Enhancement");

        List<String> fromRules = new ArrayList<>();
        try {
            // If the field is missing or not a map, the cast or the TreeMap copy throws and
            // fromRules stays empty. The TreeMap sorts the keys, so {Dodge, Armor} becomes [Armor,
            // Dodge].
            Map<String, Boolean> types = (Map<String, Boolean>) Rules.getInstance().getFieldValue("Rules.ModifyType.MODIFY_TYPES");

            TreeMap<String, Boolean> sorted = new TreeMap<>(types);
            fromRules = new ArrayList<>(sorted.keySet());
        } catch (Exception e) {
            // rules without modify types fall back to the defaults
        }


        // The defaults are used only when the rules yield no keys at all; an empty rules map also
        // counts as none.
        if (fromRules.isEmpty()) {
            featureLibraryCommonData.getFeatureEffectModifyTypes().addAll(mt);
        } else {
            featureLibraryCommonData.getFeatureEffectModifyTypes().addAll(fromRules);
        }

    }
    
    private void setFeatureUsages(FeatureLibraryCommonData featureLibraryCommonData) {
        try {
            // A missing field or a value that is not a String[] lands in the catch, which uses the
            // five default names instead.
            featureLibraryCommonData.getUsageNames().addAll(Arrays.asList((String[]) Rules.getInstance().getFieldValue("Rules.Usage.NAMES")));
        } catch (Exception e) {
            lg.warn("Failed to load usage names from rules");
            String[] NAMES = { "At Will", "Per Day", "Per Init", "Charge", "Recharge" };
            featureLibraryCommonData.getUsageNames().addAll(Arrays.asList(NAMES));
        }
    }

    private void setFeatureClasses(FeatureLibraryCommonData featureLibraryCommonData) {
        try {
            // On failure the map holds only two entries, Feature and Spell, each mapped to its
            // class's canonical name.
            featureLibraryCommonData.getFeatureClasses().putAll((Map<String, String>)Rules.getInstance().getFieldValue("Rules.Features.CLASSES_MAP"));
        } catch (Exception e) {
            lg.warn("Failed to load classes_map from rules");

            Map<String, String> CLASSES_MAP = new HashMap<String, String>();
            CLASSES_MAP.put("Feature", Feature.class.getCanonicalName());
            CLASSES_MAP.put("Spell", GenericSpell.class.getCanonicalName());
            featureLibraryCommonData.getFeatureClasses().putAll(CLASSES_MAP);
        }
    }
    
    private void setModifyGroupsAndTargets(FeatureLibraryCommonData featureLibraryCommonData) {
        try {
            Map<String, List<String>> basic = (Map<String, List<String>>)Rules.getInstance().getFieldValue("Rules.ModifyGroupsAndTargets.GROUP_TO_TARGET");
            // Group lists from game file 1500 are the base. Rules targets are appended to groups
            // the file already has, and groups only the rules define get their own copied list.
            Map<String, List<String>> file = loadActionsMapFile((short) 1500);

            for (Map.Entry<String, List<String>> entry : basic.entrySet()) {
                if (file.containsKey(entry.getKey())) {
                    // Keys from one file block share a single list object, so targets appended
                    // here show under every key of that block.
                    file.get(entry.getKey()).addAll(entry.getValue());
                } else {
                    file.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
                }
            }

            List<String> skils = new ArrayList<String>();
            for (GenericSkillTemplate skill : dm.accessBinder_Skill().accessSkills()) {
                skils.add(skill.getName());
            }
            // Both groups must exist in the merged map. If either is missing, the
            // NullPointerException is caught and nothing is stored for this section.
            file.get("Skill Rank").add("All Skills");
            file.get("Skill Rank").addAll(skils);
            file.get("Skill Misc").add("All Skills");
            file.get("Skill Misc").addAll(skils);

            featureLibraryCommonData.getModifyGroupToTarget().putAll(file);

        } catch (Exception e) {
            lg.warn("Failed to load modify types and/or abilities from rules");
        }
    }

    private void setActionAndTypes(FeatureLibraryCommonData featureLibraryCommonData) {
        try {
            Map<String, List<String>> basic = (Map<String, List<String>>)Rules.getInstance().getFieldValue("Rules.Actions.ACTIONS_MAP");
            // Same merge as the modify groups, using game file 1300 and the rules actions map.
            // Here a rules-only key is stored with the rules' own list rather than a copy.
            Map<String, List<String>> file = loadActionsMapFile((short) 1300);

            for (Map.Entry<String, List<String>> entry : basic.entrySet()) {
                if (file.containsKey(entry.getKey())) {
                    file.get(entry.getKey()).addAll(entry.getValue());
                } else {
                    file.put(entry.getKey(), entry.getValue());
                }
            }
            featureLibraryCommonData.getFeatureEffectActionTypes().putAll(file);
        } catch (Exception e) {
            // Any failure, including a missing rules field, is logged and leaves the action types
            // empty.
            lg.error(e.getMessage());
        }
    }

    /**
     * Trims each line and skips blank lines and lines starting with #. With duplicates false,
     * later repeats are dropped with a warning, so " Dodge", "Dodge" and "#x" give [Dodge].
     */
    private List<String> readListFile(short id, boolean duplicates){
        List<String> result = new ArrayList<String>();

        File file = getFile(id);
        FileCommon.BufferedReaderProvider readerProvider = FileCommon.BuffereReaderProvider_UTF_8();

        BufferedReader reader = null;
        try{
            reader = readerProvider.provide( file );

            String line;

            Set<String> duplicateNamePreventer = new HashSet<String>();
            while( ( line = reader.readLine() ) != null ){
                line = line.trim();

                if( line.isEmpty() || line.startsWith( "#" ) )
                    continue;

                if (duplicates) result.add(line);
                else {
                    if (duplicateNamePreventer.contains(line)) {
                        lg.warn("Ignored duplicate by name: "+ line);
                        continue;
                    }
                    result.add(line);
                    duplicateNamePreventer.add(line);
                }
            }
        }
        catch( IOException e ){
            lg.warn( "Failed to read file", e );
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    lg.warn("Failed to close reader", e);
                }
            }
        }
        return result;
    }

    // file layout: "action:" line, line of comma separated keys, "types:" line, then values until the next "action:"
    private Map<String, List<String>> loadActionsMapFile(short id) {

        Map<String, List<String>> result = new HashMap<String, List<String>>();

        List<String> fileString = readListFile(id, true);

        // Example: the lines action:, Melee,Ranged, types:, Attack, Damage give Melee -> [Attack,
        // Damage] and Ranged -> the same list object. Keys are split on commas without trimming.
        int i = 0;
        while (i < fileString.size()) {

            String[] keys = new String[0];
            List<String> values = new ArrayList<String>();

            // The keys line is the one right after "action:"; i then points at the line expected
            // to be "types:".
            if (fileString.get(i).contains("action:")) {
                keys = fileString.get(++i).split(",");
                i++;
            }

            // Values run until the next "action:" line or the end. The outer loop then restarts on
            // that action line.
            if (fileString.get(i).contains("types:")) {
                i++;
                while (i<fileString.size() && !fileString.get(i).contains("action:")) {
                    values.add(fileString.get(i));
                    i++;
                }
                // A "types:" block with no preceding action line has no keys, so its values are
                // read past and dropped.
                for (String key : keys) {
                    result.put(key, values);
                }
            } else if (!fileString.get(i).contains("action:")) {
                i++;
            }
        }

        return result;
    }


    /**
     * Returns null after logging when the DM cannot supply the file; readListFile then gets that
     * null file.
     */
    private File getFile(short id) {
        try {
            return dm.accessGameFile(id);
        } catch (Exception e) {
            lg.warn("RES could not find classes file", e);
            return null;
        }
    }

    /**
     * Appends rather than replaces, so it relies on clearData before a rebuild to avoid repeated
     * names.
     */
    public void setStatuses(FeatureLibraryCommonData statuses) {
        statuses.getFeatureEffectStatuses().addAll(dm.accessBinder_Status().getImageNames());
    }

    /**
     * Behaviors, pools, triggers and scripts are each replaced with a new list copied from the DM
     * library, not appended.
     */
    public void setFeatureBehaviors(FeatureLibraryCommonData featureBehaviors) {
        featureBehaviors.setBehaviors(new ArrayList<>(dm.accessFeatureBehaviorLibrary().getFeatureBehaviorList()));
    }

    public void setPools(FeatureLibraryCommonData pools) {
        pools.setFeaturePools(new ArrayList<>(dm.accessPoolLibrary().getPools()));
    }

    public void setFeatureTriggers(FeatureLibraryCommonData featureTriggers) {
        featureTriggers.setFeatureTriggers(new ArrayList<>(dm.accessFeatureTriggerLibrary().getFeatureTriggers()));
    }

    public void setScrypts(FeatureLibraryCommonData scrypts) {
        scrypts.setScripts(new ArrayList<>(dm.accessScriptLibrary().getScripts()));
    }
}
