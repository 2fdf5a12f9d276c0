/*
 * Holds reusable creature triggers for features, the card box, attacking, repeating the last
 * attack, skills and spells. Every trigger except the card box acts only on the first creature in
 * the array it receives. The static helpers attack, lastAttack and performAction can be called
 * without a trigger, and lastAttack falls back to attack when no remembered attacks are loaded.
 */
package com.calsatro.d20.common.creature.menu;

import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionVC_ChooseFeature;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.CommonHotKeys;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.actioncard.DeclareAttacksCard;
import com.calsatro.d20.common.actioncard.DeclareSkillsCard;
import com.calsatro.d20.common.creature.attack.AttackOptionsMemory;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.view.attack.declare.AttackOptionsMemoryView;
import com.calsatro.d20.common.decision.game.DecisionVC_ChooseSpell;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.ArrayList;

public class Menu_Creature_Common {
    public final static String NOT_ACTIONABLE = "You do not command this Creature.";

    public static class CreatureTrigger_ChooseFeature extends CreatureTrigger_Abstract {
        public CreatureTrigger_ChooseFeature(AbstractApp app) {
            super("Abilities", CommonHotKeys.Creature.FEATURE, app);
        }

        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            AbstractApp app = accessApp();
            // Opens the feature chooser for the first targeted creature only.
            app.demandDecision(new DecisionVC_ChooseFeature(app, targetedCreatures[0]));
        }
    }

    public static class CreatureTrigger_DiceBox extends CreatureTrigger_Abstract {

        public CreatureTrigger_DiceBox(AbstractApp app) {
            super("Card Box", CommonHotKeys.Creature.ROLL_DICE_AS, app);
        }

        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            // Ignores the targeted creatures and opens the card box.
            accessApp().launchCardGump();
        }
    }

    public static class CreatureTrigger_Attack extends CreatureTrigger_Abstract {

        public CreatureTrigger_Attack(AbstractApp app) {
            super("Attack", CommonHotKeys.Creature.ATTACK, app);
        }

        protected void trigger(AbstractCreatureInPlay[] sourceCreatures) {
            AbstractApp app = accessApp();

            AbstractCreatureInPlay attacker = sourceCreatures[0];
            //Check if attacks exist
            attack(app, attacker);
        }

        /**
         * Both branches end by showing a DeclareAttacksCard for the attacker. When
         * resolveAllAttacks returns nothing, a default attack is first built with a hit ability
         * and a damage ability of 0 and a single empty damage entry.
         */
        public static void attack(AbstractApp app, AbstractCreatureInPlay attacker) {
            if (!attacker.resolveAllAttacks(app).isEmpty()) {
                DeclareAttacksCard card = new DeclareAttacksCard(app);
                card.assignMini(attacker);
                card.assignModifiers(attacker);
                app.demandCard(card);
            } else {
                // No attacks yet: give the creature a bare default attack first
                CreatureAttack base = new CreatureAttack();
                base.setAbilityToHit((byte) 0);
                base.setAbilityToDamage((byte) 0);
                CreatureAttackDamage baseDmg = new CreatureAttackDamage();
                ArrayList<CreatureAttackDamage> dmgs = new ArrayList<>();
                dmgs.add(baseDmg);
                base.setDamages(dmgs);
                DeclaredCreatureAttack daction = new DeclaredCreatureAttack(base, 1, attacker);
                // The default attack is appended through getTemplate().getAttacks() before the
                // card is assigned the attacker and its modifiers.
                attacker.getTemplate().getAttacks().add(base);

                DeclareAttacksCard card = new DeclareAttacksCard(app);
                card.assignMini(attacker);
                card.assignModifiers(attacker);
                app.demandCard(card);
            }
        }
    }

    public static class CreatureTrigger_RepeatAttack extends CreatureTrigger_Abstract {

        public CreatureTrigger_RepeatAttack(AbstractApp app) {
            super("Last Attack", CommonHotKeys.Creature.QUICK_ATTACK, app);
        }

        public static void lastAttack(AbstractApp app, AbstractCreatureInPlay attacker) {
            // Remembered attacks are looked up by the attacker's UIN; a null result sends control
            // to attack instead.
            AttackOptionsMemory memory = AttackOptionsMemoryView.loadMemory(attacker.getUIN());
            DeclaredCreatureAttack[] attacks = memory.getAttacks();
            if (attacks != null) {
                // Only the first remembered attack's ammo item is examined, and only when that
                // attack has an ammo pool.
                if (attacks[0].getAmmoPool() != null) {
                    Pool usingPool = attacks[0].getAmmoPool();
                    ArrayList<Pool> ps = (ArrayList<Pool>) attacks[0].getAmmoItem().getPools();
                    // Items with a single pool are skipped. Example: with one AMMO pool and one
                    // AT_WILL pool, the AMMO pool is passed over and every feature of the AT_WILL
                    // pool is considered.
                    if (ps != null && !ps.isEmpty())
                        if (ps.size() > 1)
                            for (byte i = 0; i < ps.size(); i++)
                                if (!ps.get(i).getUsageType().equals(PoolUsageTypes.AMMO)) {
                                    for (Feature f : ps.get(i).getFeatures()) {
                                        boolean run = false;
                                        // At-will pools always qualify; other pools qualify per
                                        // feature only while the estimated usage count for that
                                        // feature is above zero.
                                        if (ps.get(i).getUsageType().equals(PoolUsageTypes.AT_WILL))
                                            run = true;
                                        else if (ps.get(i).getEstimatedUsageCount(f) > 0)
                                            run = true;
                                        if (run) {
                                            // Features whose behavior defines attacks are left
                                            // out; only attack-less features get an apply-feature
                                            // decision. This path reaches the app through the
                                            // Rules singleton rather than the app parameter.
                                            if (Rules.getInstance().getAbstractApp().accessFeatureBehaviorLibrary().findBehaviorForFeature(f).getAttacks().isEmpty())
                                                Rules.getInstance().getAbstractApp().accessFeatureBehaviorManager().demandApplyFeatureDecision(attacks[0].getAttacker(), f, attacks[0].getAmmoItem(), ps.get(i));
                                        }
                                    }
                                }
                }

                // The remembered attacks are committed in the same call, right after any feature
                // decisions have been requested.
                DeclareAttacksCard.commitAttacks(app, attacks);
            } else {
                CreatureTrigger_Attack.attack(app, attacker);
            }
        }

        protected void trigger(AbstractCreatureInPlay[] sourceCreatures) {
            AbstractApp app = accessApp();

            AbstractCreatureInPlay attacker = sourceCreatures[0];
            //Check if attacks exist
            lastAttack(app, attacker);
        }
    }

    public static class CreatureTrigger_Skill extends CreatureTrigger_Abstract {

        public CreatureTrigger_Skill(AbstractApp app) {
            super("Skill", CommonHotKeys.Creature.SKILL, app);
        }

        protected void trigger(AbstractCreatureInPlay[] sourceCreatures) {
            AbstractApp app = accessApp();
            AbstractCreatureInPlay actor = sourceCreatures[0];
            // Delegates to the static helper so the skill card can also be shown without a
            // trigger.
            performAction(app, actor);
        }

        /**
         * Shows the skill card. A skill check needs no attack, so a creature without one is given
         * none.
         */
        public static void performAction(AbstractApp app, AbstractCreatureInPlay actor) {
            DeclareSkillsCard card = new DeclareSkillsCard(app);
            card.assignMini(actor);
            card.assignModifiers(actor);
            app.demandCard(card);
        }
    }

    public static class CreatureTrigger_Spell extends CreatureTrigger_Abstract {

        public CreatureTrigger_Spell(AbstractApp app) {
            super("Spell", CommonHotKeys.Creature.SPELL, app);
        }

        protected void trigger(AbstractCreatureInPlay[] sourceCreatures) {
            AbstractApp app = accessApp();

            // The first creature must be actionable by the current username; otherwise this throws
            // and no spell chooser is shown.
            if (!sourceCreatures[0].isActionable(app.accessUsername()))
                throw new IllegalStateException("sourceCreatures[ 0 ] not actionable");

            app.demandDecision(new DecisionVC_ChooseSpell(app, sourceCreatures[0]));
        }
    }
}
