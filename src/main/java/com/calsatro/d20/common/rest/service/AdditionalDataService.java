/*
 * Builds one map of reference data for REST callers: feats, skills, classes, creature types,
 * items, sizes, alignments, teams, attack styles and qualities, effect modifier types, save types
 * and special ability options. Some lists come straight from static tables. Several are read from
 * Rules by dotted field path, and feats, skills, classes and items come from the application held
 * in abstractApp, so setAbstractApp must run before collectData. Many tables become maps whose
 * Integer key is the entry's index in the source array.
 */
package com.calsatro.d20.common.rest.service;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.creature.attack.AttackOptionsMemory;
import com.calsatro.d20.common.creature.attack.CreatureAttackQuality;
import com.calsatro.d20.common.creature.attack.CreatureAttackStyle_1Hand;
import com.calsatro.d20.common.creature.attack.CreatureAttackStyle_2Hand;
import com.calsatro.d20.common.creature.attack.CreatureAttackStyle_OffHand;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.common.game.effect.EffectConstants;
import com.calsatro.d20.common.game.effect.EffectModifiersFormatter;
import com.calsatro.d20.common.game.feat.GenericFeat;
import com.calsatro.d20.common.rest.mapping.mappers.util.CreatureAttackQualityList;
import com.calsatro.d20.dm.DM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class AdditionalDataService {

    /**
     * Application the feat, skill, class and item lists are read from; it stays null until
     * setAbstractApp is called, and those collectors dereference it.
     */
    private AbstractApp abstractApp;

    public void setAbstractApp(AbstractApp abstractApp) {
        this.abstractApp = abstractApp;
    }

    /**
     * Each key is a fixed string, but the value types differ per key: Lists, String arrays,
     * Integer-keyed maps, and a plain string for the target mode.
     */
    public Map<String, Object> collectData() {
        Map<String, Object> data = new HashMap<>();
        data.put("feats", collectFeats());
        data.put("skills", collectSkills());
        data.put("classes", collectClasses());
        data.put("type", collectType());
        data.put("items", collectItems());
        data.put("size", collectSize());
        data.put("alignment", collectAlignment());
        data.put("team", collectTeams());
        data.put("attackType", collectAttackTypes());
        data.put("attackQuality", collectAttacQualities());
        data.put("attackDefense", collectAttackDefence());
        data.put("effectDurationMode", collectDurationMode());
        data.put("effectModifiersType", collectEffectModifiersType());
        data.put("specialAbilityUsesMode", collectUses());
        // Stored as the literal string "0" rather than a collected table, unlike every other entry
        // in the map.
        data.put("specialAbilityTargetMode", "0");
        data.put("saveTypes", collectSaveTypes());
        data.put("ifSaved", collectIfSaved());
        return data;
    }

    /**
     * Maps each index of SpecialAbility.Uses.NAMES to its name, so a NAMES array of three entries
     * yields keys 0, 1 and 2.
     */
    private Map collectUses() {
        Map<Integer, String> uses = new HashMap<>();
        for (int i = 0; i < SpecialAbility.Uses.NAMES.length; i++) {
            uses.put(i, SpecialAbility.Uses.NAMES[i]);
        }
        return uses;
    }

    /**
     * Reads the IF_SAVED array through Rules by its path. If the lookup or the cast to String[]
     * throws, the stack trace is printed and the empty array is returned instead.
     */
    private String[] collectIfSaved() {
        String[] retv = new String[0];
        try {
            retv = (String[]) Rules.getInstance().getFieldValue("Rules.Save.IF_SAVED");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retv;
    }

    /**
     * Uses the same lookup pattern as collectIfSaved, then keys the save names by index; a failed
     * lookup yields an empty map.
     */
    private Map collectSaveTypes() {
        String[] NAMES = new String[0];
        try {
            NAMES = (String[]) Rules.getInstance().getFieldValue("Rules.Save.NAMES");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<Integer, String> save = new HashMap<>();
        for (int i = 0; i < NAMES.length; i++) {
            save.put(i, NAMES[i]);
        }
        return save;
    }

    /**
     * Keys are the EffectConstants values themselves, not positions, and each value is that
     * constant's text from EffectModifiersFormatter. If two constants share a value, the later put
     * replaces the earlier one.
     */
    private Map collectEffectModifiersType() {
        Map<Integer, String> mods = new HashMap<>();
        mods.put(EffectConstants.ALCHEMICAL, EffectModifiersFormatter.formatEffectType(EffectConstants.ALCHEMICAL));
        mods.put(EffectConstants.ARMOR, EffectModifiersFormatter.formatEffectType(EffectConstants.ARMOR));
        mods.put(EffectConstants.CIRCUMSTANCE, EffectModifiersFormatter.formatEffectType(EffectConstants.CIRCUMSTANCE));
        mods.put(EffectConstants.COMPETENCE, EffectModifiersFormatter.formatEffectType(EffectConstants.COMPETENCE));
        mods.put(EffectConstants.CUSTOMAC1, EffectModifiersFormatter.formatEffectType(EffectConstants.CUSTOMAC1));
        mods.put(EffectConstants.CUSTOMAC2, EffectModifiersFormatter.formatEffectType(EffectConstants.CUSTOMAC2));
        mods.put(EffectConstants.CUSTOMAC3, EffectModifiersFormatter.formatEffectType(EffectConstants.CUSTOMAC3));
        mods.put(EffectConstants.DEFLECTION, EffectModifiersFormatter.formatEffectType(EffectConstants.DEFLECTION));
        mods.put(EffectConstants.DODGE, EffectModifiersFormatter.formatEffectType(EffectConstants.DODGE));
        mods.put(EffectConstants.ENHANCEMENT, EffectModifiersFormatter.formatEffectType(EffectConstants.ENHANCEMENT));
        mods.put(EffectConstants.INHERENT, EffectModifiersFormatter.formatEffectType(EffectConstants.INHERENT));
        mods.put(EffectConstants.INSIGHT, EffectModifiersFormatter.formatEffectType(EffectConstants.INSIGHT));
        mods.put(EffectConstants.LUCK, EffectModifiersFormatter.formatEffectType(EffectConstants.LUCK));
        mods.put(EffectConstants.MORALE, EffectModifiersFormatter.formatEffectType(EffectConstants.MORALE));
        mods.put(EffectConstants.NATURALARMOR, EffectModifiersFormatter.formatEffectType(EffectConstants.NATURALARMOR));
        mods.put(EffectConstants.UNNAMED, EffectModifiersFormatter.formatEffectType(EffectConstants.UNNAMED));
        mods.put(EffectConstants.PROFANE, EffectModifiersFormatter.formatEffectType(EffectConstants.PROFANE));
        mods.put(EffectConstants.RACIAL, EffectModifiersFormatter.formatEffectType(EffectConstants.RACIAL));
        mods.put(EffectConstants.RESISTANCE, EffectModifiersFormatter.formatEffectType(EffectConstants.RESISTANCE));
        mods.put(EffectConstants.SHIELD, EffectModifiersFormatter.formatEffectType(EffectConstants.SHIELD));
        mods.put(EffectConstants.SACRED, EffectModifiersFormatter.formatEffectType(EffectConstants.SACRED));
        mods.put(EffectConstants.SIZE, EffectModifiersFormatter.formatEffectType(EffectConstants.SIZE));
        return mods;
    }

    /**
     * Returns the Rules.Duration.ALL array, or an empty array after printing the trace when the
     * lookup fails.
     */
    private String[] collectDurationMode() {
        String[] retv = new String[0];
        try {
            retv = (String[]) Rules.getInstance().getFieldValue("Rules.Duration.ALL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retv;
    }

    /**
     * Keys each AttackOptionsMemory name by its index through collectMap.
     */
    private Map collectAttackDefence() {
        return collectMap(AttackOptionsMemory.NAMES);
    }

    /**
     * Lists the declared name of every quality in CreatureAttackQualityList.QUALITIES, in that
     * order.
     */
    private List collectAttacQualities() {
        List<String> quality = new ArrayList<>();
        for (CreatureAttackQuality q : CreatureAttackQualityList.QUALITIES) {
            quality.add(q.declareName());
        }
        return quality;
    }

    /**
     * Builds one short-lived instance of each style only to read its declared name; the order is
     * two-hand, one-hand, then off-hand.
     */
    private List collectAttackTypes() {
        List<String> attacks = new ArrayList<>();
        attacks.add(new CreatureAttackStyle_2Hand().declareName());
        attacks.add(new CreatureAttackStyle_1Hand().declareName());
        attacks.add(new CreatureAttackStyle_OffHand().declareName());
        return attacks;
    }

    /**
     * Keys are indexes into D20LF.Team.TEAMS, and the values are each team's name.
     */
    private Map<Integer, String> collectTeams() {
        Map<Integer, String> teams = new HashMap<>();
        for (int i = 0; i < D20LF.Team.TEAMS.length; i++) {
            teams.put(i, D20LF.Team.TEAMS[i].getName());
        }
        return teams;
    }

    /**
     * Returns the static array reference itself, so a caller that writes into it changes
     * D20LF.Team.ALIGNMENT.
     */
    private String[] collectAlignment() {
        return D20LF.Team.ALIGNMENT;
    }

    /**
     * Copies only the feat names, in the order accessFeats yields them.
     */
    private List collectFeats() {
        List<String> result = new ArrayList<>();
        for (GenericFeat feat : abstractApp.accessBinder_Feat().accessFeats()) {
            result.add(feat.getName());
        }
        return result;
    }

    /**
     * Arrays.asList wraps the skills array without copying it. The list is therefore fixed-size
     * and reflects later writes to that array.
     */
    private List collectSkills() {
        return Arrays.asList(abstractApp.accessBinder_Skill().accessSkills());
    }

    private List collectClasses() {
        List<String> result = new ArrayList<>();
        for (CreatureClassTemplate template : abstractApp.accessBinder_CreatureClass().accessInstalledClasses()) {
            result.add(template.accessName());
        }
        return result;
    }


    /**
     * Unlike collectSize, this returns a List rather than an index map; a failed lookup gives an
     * empty list.
     */
    private List collectType() {
        String[] NAMES = new String[0];
        try {
            NAMES = (String[]) Rules.getInstance().getFieldValue("Rules.Type.NAMES");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Arrays.asList(NAMES);
    }

    /**
     * Size names are read from Rules and keyed by index through collectMap; a failed lookup gives
     * an empty map.
     */
    private Map collectSize() {
        String[] NAMES = new String[0];
        try {
            NAMES = (String[]) Rules.getInstance().getFieldValue("Rules.Size.NAMES");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return collectMap(NAMES);
    }

    /**
     * Only a DM has a feature trigger library, so any other application gets an empty list. For a
     * DM, the enabled triggers of kind "Item" are returned.
     */
    private List collectItems() {
        if (abstractApp instanceof DM) {
            return ((DM) abstractApp).accessFeatureTriggerLibrary().getEnabledFeatureTriggers("Item");
        } else {
            return new ArrayList();
        }
    }

    /**
     * Turns an array into a map from each index to its entry, so {"A","B"} becomes {0="A", 1="B"};
     * an empty array gives an empty map.
     */
    private Map collectMap(String[] names) {
        Map<Integer, String> map = new HashMap<>();
        for (int i = 0; i < names.length; i++) {
            map.put(i, names[i]);
        }
        return map;
    }

}
