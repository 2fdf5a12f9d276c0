/*
 * Flattens an EffectModifiers holder into a single list of EffectScoreModifier entries sorted by
 * their natural order. Each get...Modifiers method collects one category and sorts it.
 * getListEffectsModifiers joins the attack, AC, saving throw, skill, HP and ability entries in
 * that sequence and sorts the whole list again. getNotNullEffectModifiers filters that list down
 * to entries whose modifier is not zero.
 */
package com.ralvavia.temp_extraction.plugin.feature.util.converter;

import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.game.effect.EffectScoreModifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EffectModifiersToListConverter {

    /**
     * Get all {@link EffectScoreModifier} which have a non-zero modifier.
     *
     * @param modifiers the modifiers holder with multiple modifier types split
     * @return list of all {@link EffectScoreModifier} of non-zero modifier
     */
    public static List<EffectScoreModifier>  getNotNullEffectModifiers(EffectModifiers modifiers){
        List<EffectScoreModifier> effects = getListEffectsModifiers(modifiers);
        List<EffectScoreModifier> result = new ArrayList<>();

        for (EffectScoreModifier e : effects){
            // Any non-zero value is kept, negative ones included: modifiers of 0, 2 and -1 leave 2
            // and -1.
            if(e.getModifier() != 0){
                result.add(e);
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * This method will collect data from {@link EffectModifiers} into list of {@link EffectScoreModifier} objects
     *
     * @param modifiers modifiers to be transformed
     * @return transformed modifiers as list of one type modifiers.
     */
    public static List<EffectScoreModifier> getListEffectsModifiers(EffectModifiers modifiers) {
        List<EffectScoreModifier> effects = new ArrayList<>();

        effects.addAll(getAttackModifiers(modifiers));
        effects.addAll(getACModifiers(modifiers));
        effects.addAll(getSavingThrowModifiers(modifiers));
        effects.addAll(getSkillModifiers(modifiers));
        effects.addAll(getHPModifiers(modifiers));
        effects.addAll(getAbilityModifiers(modifiers));


        // The per-category sorts order entries only within their own category, so the final order
        // comes from the entries' natural ordering, not from the sequence of the addAll calls
        // above.
        Collections.sort(effects);


        return effects;
    }


    /**
     * Always returns exactly three entries before sorting: damage, to-hit and grapple.
     */
    public static List<EffectScoreModifier> getAttackModifiers(EffectModifiers effectModifiers){
        List<EffectScoreModifier> effects = new ArrayList<>();

        effects.add(effectModifiers.getAttackModifiers().getDamageModifier());
        effects.add(effectModifiers.getAttackModifiers().getToHitModifier());
        effects.add(effectModifiers.getAttackModifiers().getGrappleModifier());
        Collections.sort(effects);
        return effects;
    }

    public static List<EffectScoreModifier> getSavingThrowModifiers(EffectModifiers effectModifiers){
        // Arrays.asList yields a fixed-size list backed by the saves array; it can be sorted but
        // not grown, so callers that need more entries copy it, as getListEffectsModifiers does
        // with addAll.
        List<EffectScoreModifier> effects = Arrays.asList(effectModifiers.getSavingThrowModifiers().getSaves());

        Collections.sort(effects);
        return effects;
    }

    /**
     * Always returns three entries: bonus HP, fast heal and temporary HP.
     */
    public static List<EffectScoreModifier> getHPModifiers(EffectModifiers effectModifiers){
        List<EffectScoreModifier> effects = new ArrayList<>();

        effects.add(effectModifiers.getHPModifiers().getBonusHP());
        effects.add(effectModifiers.getHPModifiers().getFastHeal());
        effects.add(effectModifiers.getHPModifiers().getTempHP());

        Collections.sort(effects);
        return effects;
    }

    public static List<EffectScoreModifier> getSkillModifiers(EffectModifiers effectModifiers){
        List<EffectScoreModifier> effects = new ArrayList<>();

        // Takes every value of the skill map, one entry per mapped skill, and drops the keys.
        effects.addAll(effectModifiers.getSkillModifiers().getMap().values());

        Collections.sort(effects);

        return effects;
    }

    public static List<EffectScoreModifier> getAbilityModifiers(EffectModifiers effectModifiers) {
        // The same kind of fixed-size asList view as the saving throws, here over the ability
        // score modifiers.
        List<EffectScoreModifier> effects = Arrays.asList(effectModifiers.getAbilityScoresModifiers().getMods());


        Collections.sort(effects);
        return effects;
    }

    public static List<EffectScoreModifier> getACModifiers(EffectModifiers effectModifiers){
        List<EffectScoreModifier> effects = new ArrayList<>();

        // Only the values are kept; the map keys naming each AC entry are dropped.
        for(Map.Entry<String, EffectScoreModifier> entry : effectModifiers.getACModifiers().getAllModifiers().entrySet()){
            effects.add(entry.getValue());
        }

        Collections.sort(effects);

        return effects;
    }

    public static List<EffectScoreModifier> getDelataHPModifiers(EffectModifiers effectModifiers){
        List<EffectScoreModifier> effects = new ArrayList<>();

        return  null;
    }
}
