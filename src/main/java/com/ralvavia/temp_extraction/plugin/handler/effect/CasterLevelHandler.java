/*
 * Copies caster level deltas into a creature's per-class spellcaster level modifiers, as an effect
 * handler for the "Caster Level" modify group that accepts any game system, feature type and
 * modify target. Before calculation it rolls dice for compatible effects. calculate and
 * calculateReapply both use the inherited impactEffectAndModifyDelta and differ only in the
 * reapply flag. After a target is handled, afterApplyTarget reads the per-round impacted deltas
 * that the template modifiers keep under this group, keyed by class name and then by an inner key,
 * and passes the values on for classes the creature has.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.Map;

public class CasterLevelHandler extends BasicFeatureEffectHandler {

    /**
     * Serves both as the compatible modify group and as the outer key looked up in the creature's
     * per-round impacted deltas.
     */
    public static final String GROUP_CASTER_LEVEL = "Caster Level";

    @Override
    public void init(AbstractApp app) {
        super.init(app);
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");
        compatibleModifyTargets.add("ALL");
        compatibleModifyGroups.add(GROUP_CASTER_LEVEL);

        key = "CASTER_LEVEL_BONUS_HANDLER";
        handlerType = FeatureEffectHandler.HandlerType.EFFECT;
    }

    @Override
    public void beforeEffectCalculation(FeatureEffectInProgress inProgress) {
        rollDiceForCompatibleEffects(inProgress);
    }

    @Override
    public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        // Passes true as the reapply flag; calculate below passes false and is otherwise the same.
        impactEffectAndModifyDelta(impactData, creatureInPlay, currentEffectToHandle, true, currentTrigger);
    }

    @Override
    public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        impactEffectAndModifyDelta(impactData, target, currentEffectToHandle, false, currentTrigger);
    }

    @Override
    public void afterApplyTarget(FeatureBehaviorInProgress inProgress, AbstractCreatureInPlay creatureInPlay, CreaturesFeatureImpactData impactData) {
        // CMD: Write in creature modifiers;
        String className = "";
        // Each nested check guards the lookup after it, so an empty delta map, a missing caster
        // level group or an empty group leaves the modifiers untouched.
        if (!creatureInPlay.getTemplate().getCreatureTemplateModifiers().getEffectsImpactedDeltaPerRound().isEmpty()) {
            if (creatureInPlay.getTemplate().getCreatureTemplateModifiers().getEffectsImpactedDeltaPerRound().get(GROUP_CASTER_LEVEL) != null) {
                if (!creatureInPlay.getTemplate().getCreatureTemplateModifiers().getEffectsImpactedDeltaPerRound().get(GROUP_CASTER_LEVEL).isEmpty()) {
                    for (Map.Entry<String, Map<String, Integer>> entry : creatureInPlay.getTemplate().getCreatureTemplateModifiers().getEffectsImpactedDeltaPerRound().get(GROUP_CASTER_LEVEL).entrySet()) {
                        className = entry.getKey();
                        // Classes the creature does not have are skipped, so deltas recorded under
                        // such a class name add nothing.
                        if (creatureInPlay.getTemplate().getClasses().hasClass(className)) {
                            for (Map.Entry<String, Integer> mods : entry.getValue().entrySet()) {
                                // Every inner value is passed in its own call and the inner keys
                                // are not used, so two entries of 1 and 2 for one class give two
                                // calls with 1 and 2.
                                creatureInPlay.getTemplate().addToSpellCasterLevelModifierMap(className, mods.getValue());
                            }
                        }
                    }
                }
            }
        }
    }
}
