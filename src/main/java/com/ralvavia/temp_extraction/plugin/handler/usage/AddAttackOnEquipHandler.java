/*
 * Usage handler "ATTACK_EQUIP" that grants a behavior's attacks to the caster when the behavior
 * was fed from an ON_EQUIP pool. After the first execution, each attack has its cascading flag
 * toggled and its crit multiplier raised by one. It is then stamped with the in-progress id, has
 * its scripted to-hit and damage resolved, and is appended to the caster template's attack list.
 * cancel uses that stamp to strip those attacks again, so the id set in afterFirstExecution is
 * what links the two calls.
 */
package com.ralvavia.temp_extraction.plugin.handler.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.dice.DiceFormatException;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the behavior's attacks to the caster when the source pool is used on equip
 */
public class AddAttackOnEquipHandler extends BasicFeatureEffectHandler {


    @Override
    public void init(AbstractApp app) {
        super.init(app);
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");
        compatibleModifyTargets.add("ALL");
        compatibleModifyGroups.add("ALL");

        key = "ATTACK_EQUIP";
        handlerType = FeatureEffectHandler.HandlerType.USAGE;
    }

    @Override
    public void afterFirstExecution(FeatureBehaviorInProgress inProgress) {
        // The caster is fetched once, before the loop, and used without a null check. The pool
        // condition inside the loop does not depend on the attack, so either every attack is added
        // or none is.
        AbstractCreatureInPlay caster = app.accessCreature(inProgress.getCasterUIN());
        for(CreatureAttack attack : inProgress.getBehavior().getAttacks()) {
            if(inProgress.getSourcePool()!=null && (
                    (inProgress.getSourcePool().getUsageType().equals(PoolUsageTypes.ON_EQUIP)  || inProgress.getSourcePool().getUsageType().equals(PoolUsageTypes.ON_EQUIP)
                    ))) {
                // Because the flag is toggled and the multiplier incremented, a second run on the
                // same attack object would flip cascading back and raise the multiplier again, for
                // example from 2 to 3 to 4. As a byte, 127 would wrap to -128.
                attack.setAttackCascading(!attack.isAttackCascading());
                byte critMultiplier = attack.getCritMultiplier();
                critMultiplier++;
                attack.setCritMultiplier(critMultiplier);
                // This id is the only key cancel matches on when removing granted attacks.
                attack.setParentFeatureId(inProgress.getId());
                resolveScripts(inProgress, attack);

                caster.getTemplate().getAttacks().add(attack);
            }
        }
    }


    /**
     * A to-hit expression is evaluated against the caster's template and its result replaces the
     * expression. Each damage expression is turned into a dice string. Unparsable dice fall back
     * to a default Dice instead of failing the whole usage. Non-expression values stay as they
     * are.
     */
    private void resolveScripts(FeatureBehaviorInProgress inProgress, CreatureAttack attack) {
        if(attack.getToHit().isExpression()) {
            AbstractCreatureInPlay caster = app.accessCreature(inProgress.getCasterUIN());
            attack.getToHit().setValueOrExpression(app.accessScriptManager().evalExpression(caster.getTemplate(),attack.getToHit().getExpression(),inProgress,app.accessBinder_CreatureClass()));
        }
        for(CreatureAttackDamage damage : attack.getDamages()) {
            if(damage.getEquation().isExpression()) {
                String dice = app.accessScriptManager().resolveToOldDiceFormat(damage.getEquation().getExpression(),inProgress);
                try {
                    damage.setDice(new Dice(dice));
                } catch (DiceFormatException e) {
                    damage.setDice(new Dice());
                }
            }
        }
    }


    @Override
    public void cancel(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        if (inProgress.getSourcePool() != null && (
                (inProgress.getSourcePool().getUsageType().equals(PoolUsageTypes.ON_EQUIP) || inProgress.getSourcePool().getUsageType().equals(PoolUsageTypes.ON_EQUIP)
                ))) {
            AbstractCreatureInPlay caster = app.accessCreature(inProgress.getCasterUIN());
            List<CreatureAttack> toDelete = new ArrayList<>();
            // Removal reads the target's template, not the caster's, so it only undoes the grant
            // when the target's template holds the caster's attack list.
            List<CreatureAttack> attackIterator = target.getTemplate().getAttacks();
            // Matches are gathered first and removed with removeAll afterwards, so the list is not
            // changed while it is being indexed.
            for (int i = 0; i < attackIterator.size(); i++) {
                if (attackIterator.get(i).getParentFeatureId() != null && attackIterator.get(i).getParentFeatureId().equals(inProgress.getId()))
                    toDelete.add(attackIterator.get(i));
            }
            attackIterator.removeAll(toDelete);
            caster.getTemplate().getAttacks();
        }

    }
}
