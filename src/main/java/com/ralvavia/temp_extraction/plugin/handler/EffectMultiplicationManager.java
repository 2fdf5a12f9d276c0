/*
 * Works out how often a multiple effect applies to a cast, from either the feature's level or the
 * caster's class levels, then either clones the effect into extra in-progress effects or records
 * the count on its settings. performEffectMultiplicationAndRepeating drives this: for each
 * multiple effect it collects the relevant classes, gets a level from calculateClassLevel (built
 * on fetchCreatureClasses), converts it to a count with calculateMultiplier and passes the count
 * to doMultOrRepeat. The settings object is shared state, since calculateClassLevel and
 * doMultOrRepeat write their results into it.
 */
package com.ralvavia.temp_extraction.plugin.handler;

import com.ralvavia.temp_extraction.plugin.feature.model.EffectMultiplyingSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.MultApplyType;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreatureImpactedEffect;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectMultiplicationManager {


    /**
     * Maps class name to level; if two classes share a name, the later level wins.
     */
    public static Map<String, Integer> fetchCreatureClasses(AbstractCreatureInPlay creatureInPlay) {
        Map<String, Integer> classToLevel = new HashMap<>();

        for (GenericCreatureClass creatureClass : creatureInPlay.getTemplate().getClasses().accessClasses()) {
            classToLevel.put(creatureClass.getName(), new Integer(creatureClass.getLevel()));
        }
        return classToLevel;
    }

    private static int calculateMultiplier(EffectMultiplyingSettings settings, List<Integer> levels, int calclevel) {
        int mult = 0;
        // Counts the thresholds at or below the level, and a count of zero is raised to 1.
        for (Integer level : levels) {
            if (level <= calclevel) {
                mult++;
            }
        }
        if (mult == 0) {
            mult = 1;
        }
        // Subtracting 0.5 before rounding gives the floor: thresholds [1,5,9] at level 6 give 2,
        // times 1.5 is 3, times 0.75 is 1.5 which becomes 1; toIntExact throws ArithmeticException
        // outside the int range.
        mult = Math.toIntExact(Math.round((mult) * settings.getValuePerLevel().doubleValue() - 0.5));
        return mult;
    }

    private static int calculateClassLevel(List<String> sourceClass, int castAsLevel, boolean useHigherLevel,
                                           EffectMultiplyingSettings settings, AbstractCreatureInPlay caster, boolean castAs) {
        int classLevel = 0;
        Map<String, Integer> classToLevel = fetchCreatureClasses(caster);

        // A source class the caster lacks is added at castAsLevel (0 with no cast-as class), so
        // later lookups always find it; with castAs, every present source class, the spellcasting
        // class too, is maxed with or replaced by castAsLevel.
        for (String source : sourceClass) {
            if (!classToLevel.containsKey(source)) {
                classToLevel.put(source, castAsLevel);
            } else if (castAs) {
                int level = classToLevel.get(source);
                if (useHigherLevel) {
                    classToLevel.put(source, Math.max(level, castAsLevel));
                } else {
                    classToLevel.put(source, castAsLevel);
                }
            }

        }
        // With Wizard 5 and Cleric 7, stacking with "All" sums to 12, while the non-stacking
        // branch takes the highest matching source class, 7.
        if (settings.isStackClassLevels()) {
            if (settings.getMultiplierClassName().contains("All")) {
                for (Integer i : classToLevel.values()) {
                    classLevel += i;
                }
            } else {
                for (String classname : settings.getMultiplierClassName()) {
                    if (classToLevel.containsKey(classname)) {
                        classLevel += classToLevel.get(classname);
                    }
                }
            }
        } else {
            int temp = 0;
            for (String source : sourceClass) {
                if (settings.getMultiplierClassName().contains(source) || settings.getMultiplierClassName().contains("All")) {
                    temp = classToLevel.get(source);
                    if (temp > classLevel) {
                        classLevel = temp;
                    }
                }
            }
        }
        // The level is also saved on the shared settings.
        settings.setCalculatedClassLevel(classLevel);
        return classLevel;
    }


    public static void performEffectMultiplicationAndRepeating(AbstractApp app, FeatureBehaviorInProgress inProgress) {
        AbstractCreatureInPlay caster = app.accessCreature(inProgress.getCasterUIN());
        List<FeatureEffectInProgress> clones = new ArrayList<>();

        for (FeatureEffectInProgress effectInProgress : inProgress.getEffectInProgresses()) {
            if (effectInProgress.getEffect().isMultipleEffect()) {
                EffectMultiplyingSettings settings = effectInProgress.getEffect().getEffectMultiplyingSettings();
                List<String> spellClass = new ArrayList<>();
                Integer castAsLevel = 0;
                boolean useMaxLevel = false;
                boolean castAs = false;
                // The cast-as class is used only when a pool exists and its class name does not
                // contain "None".
                if (inProgress.getSourcePool() != null && !inProgress.getSourcePool().getCastAsClass().contains("None")) {
                    spellClass.add(inProgress.getSourcePool().getCastAsClass());
                    castAsLevel = inProgress.getSourcePool().getCastAsLevel();
                    useMaxLevel = inProgress.getSourcePool().isUseHigherLevel();
                    castAs = true;
                }
                spellClass.add(inProgress.getBehavior().getFeatureUsage().getSpellDataHolder().getSpellcastingClassName());
                int resultingLevel;
                if (settings.isUseFeaturelevel()) {
                    resultingLevel = inProgress.getBehavior().getFeature().getLevel();
                } else {
                    resultingLevel = calculateClassLevel(spellClass, castAsLevel, useMaxLevel, settings, caster, castAs);
                }
                List<Integer> levels = settings.getApplyAtLevelInt();
                // Thresholds are read from the first entry, so an empty list throws
                // IndexOutOfBoundsException; below the first threshold the effect only sits out
                // this round.
                if (levels.get(0) > resultingLevel) {
                    //Effect will not be calculated this round
                    effectInProgress.setIgnoreOnCurrentRound(true);
                    continue;
                }
                int mult = calculateMultiplier(settings, levels, resultingLevel);

                doMultOrRepeat(app, inProgress, clones, effectInProgress, settings, mult);
            }
        }
        // Clones are appended only after the loop, so the list being iterated never changes inside
        // it.
        inProgress.getEffectInProgresses().addAll(clones);
    }

    private static void doMultOrRepeat(AbstractApp abstractApp, FeatureBehaviorInProgress inProgress, List<FeatureEffectInProgress> clones, FeatureEffectInProgress effectInProgress, EffectMultiplyingSettings settings, int mult) {
        if (settings.getMultApplyType().equals(MultApplyType.Repeat)) {
            // The original counts as the first copy, so mult 3 makes two clones with ids 2 and 3,
            // and mult 1 or less makes none.
            for (int i = 1; i < mult; i++) {
                FeatureEffect clone = ObjectLibrary.deepCloneUsingSerialization(effectInProgress.getEffect());
                clone.getEffectMultiplyingSettings().setCloneId(i+1);
                // Each clone needs its own processing id because that id keys its entry in every
                // target's impacted-effects map.
                clone.setProcessingId(inProgress.generatrProcessingid());
                FeatureEffectInProgress withClone = new FeatureEffectInProgress(inProgress, clone);
                withClone.setTargetList(effectInProgress.getTargetList());
                clones.add(withClone);
                // The impact map must already hold an entry for each target's UIN, or the lookup
                // returns null.
                for (AbstractCreatureInPlay creatureInPlay : effectInProgress.accessTargets(abstractApp)) {
                    inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).getEffectsImpacted().put(clone.getProcessingId(), new CreatureImpactedEffect(clone));
                }
            }
        } else if (settings.getMultApplyType().equals(MultApplyType.Multiply)) {
            // Multiply makes no clones and only stores the count for later use.
            settings.setCalculatedMultipler(mult);
        }
    }
}
