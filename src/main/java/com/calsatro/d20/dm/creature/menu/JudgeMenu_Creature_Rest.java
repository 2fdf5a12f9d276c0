/*
 * Builds the judge's Rest menu, with one entry per kind of recovery, and applies the chosen
 * recovery to every selected creature. Each entry subclasses a shared base. The base's trigger
 * method casts each target to CreatureInPlay, runs the subclass's restCreature on it and logs a
 * rest entry. It then shows one message, notifies the population and broadcasts the game once for
 * the whole batch. The feature and all-rest entries refill pools by walking the creature's items
 * and traits together as FeatureTrigger objects, setting each matching pool's remaining charges to
 * its total.
 */
package com.calsatro.d20.dm.creature.menu;

import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.creature.menu.CreatureTrigger_Abstract;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeHotKeys;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class JudgeMenu_Creature_Rest extends JudgeMenu_Creature_Abstract {
    public JudgeMenu_Creature_Rest(DM dm) {
        super(dm);
    }

    @Override
    protected String declareName() {
        return "Rest";
    }

    @Override
    protected Component[] buildItems() {
        // Custom pool names come from a rules field lookup. Any failure, including a missing field
        // or a value that is not a String array, leaves the array empty, so the menu is still
        // built, just without per-pool entries.
        String[] namedPools;

        try {
            namedPools = (String[]) Rules.getInstance().getFieldValue("Rules.CustomTraits.POOLS");
        } catch (Exception e) {
            namedPools = new String[0];
        }

            // Menu order is fixed: spells, hit points, the five built-in usage types, one entry
            // per custom pool name in rules order, then death saves, and the all-in-one rest last.
            ArrayList<Component> component = new ArrayList<>();
            component.add(addTrigger(new CreatureTrigger_RestSpells()));
            component.add(addTrigger(new CreatureTrigger_RestHP()));
            component.add(addTrigger(new CreatureTrigger_RestFeature("Per Day")));
            component.add(addTrigger(new CreatureTrigger_RestFeature("Per Init")));
            component.add(addTrigger(new CreatureTrigger_RestFeature("Charge")));
            component.add(addTrigger(new CreatureTrigger_RestFeature("Recharge")));
            component.add(addTrigger(new CreatureTrigger_RestFeature("Spell Pool")));
            // A custom name that PoolUsageTypes does not map to a usage type keeps its raw text as
            // the label and is matched against item and trait names in restCreature.
            Arrays.asList(namedPools).forEach(poolName -> component.add(addTrigger(new CreatureTrigger_RestFeature(poolName))));
        component.add(addTrigger(new CreatureTrigger_RestSave("Death Save")));
        component.add(addTrigger(new CreatureTrigger_RestAll()));
        return  component.toArray(new Component[component.size()]) ;
    }

    /**
     * Shared base for every rest entry: subclasses only decide what resting changes on one
     * creature, while trigger handles iteration, logging and the single notification.
     */
    private abstract class CreatureTrigger_Rest extends CreatureTrigger_Abstract {
        /**
         * The name-only constructor passes -1 instead of a KeyStroke, giving an entry with no hot
         * key.
         */
        protected CreatureTrigger_Rest(String name) {
            super(name, -1, JudgeMenu_Creature_Rest.this.accessDM());
            assignMaxTargetsToCeiling();
        }

        protected CreatureTrigger_Rest(String name, KeyStroke KEY_BIND) {
            super(name, KEY_BIND, JudgeMenu_Creature_Rest.this.accessDM());
            assignMaxTargetsToCeiling();
        }

        protected abstract void restCreature(CreatureInPlay creature);

        @Override
        protected void trigger(AbstractCreatureInPlay[] sourceCreatures) {
            DM dm = JudgeMenu_Creature_Rest.this.accessDM();
            for (int i = 0; i < sourceCreatures.length; i++) {
                // The cast relies on every target passed in being a DM-side CreatureInPlay.
                CreatureInPlay creature = (CreatureInPlay) sourceCreatures[i];
                restCreature(creature);
                // One log entry is added per creature, after that creature's own rest has been
                // applied.
                dm.addToGameLog(GameLogTokenFactory.Creature.rests(creature));
            }
            // The message, population notice and broadcast run once after the loop rather than per
            // creature, so resting ten creatures sends one update; with an empty selection they
            // still run.
            dm.displaySystemMessage("Selected Creature(s) have rested.");
            dm.accessGameNative().notifyPopulationChanged();
            dm.broadcastGame();
        }
    }

    private class CreatureTrigger_RestHP extends CreatureTrigger_Rest {
        private CreatureTrigger_RestHP() {
            super("Hit Points", JudgeHotKeys.Creature.REST_HP);
        }

        @Override
        protected void restCreature(CreatureInPlay creature) {
            // Hit points are set straight to the template's maximum, so a value above the maximum
            // is also brought down to it.
            creature.getTemplate().setHP(creature.getTemplate().getHPMax());
        }
    }

    private class CreatureTrigger_RestSpells extends CreatureTrigger_Rest {
        private CreatureTrigger_RestSpells() {
            super("Spells", JudgeHotKeys.Creature.REST_SPELLS);
        }

        @Override
        protected void restCreature(CreatureInPlay creature) {
            creature.getTemplate().restSpells();
        }
    }

    private class CreatureTrigger_RestSpecial extends CreatureTrigger_Rest {
        private final byte _type;

        private CreatureTrigger_RestSpecial(byte type) {
            super(SpecialAbility.Uses.NAMES[type]);
            _type = type;
        }

        @Override
        protected void restCreature(CreatureInPlay creature) {
            // The stored byte both picked the label from SpecialAbility.Uses.NAMES and is widened
            // to short as the reset index.
            creature.getTemplate().getSpecialAbilities().reset((short) _type);
        }
    }

    public class CreatureTrigger_RestSave extends CreatureTrigger_Rest {
        protected CreatureTrigger_RestSave(String name) {
            super(name);
        }

        @Override
        protected void restCreature(CreatureInPlay creature) {
            creature.getTemplate().resetDeathSaves();
        }
    }

    public class CreatureTrigger_RestFeature extends CreatureTrigger_Rest {
        private final String _type;
        private final byte _sType;

        protected CreatureTrigger_RestFeature(String type) {
            // The label is the PoolUsageTypes name when the text maps to a usage type, otherwise
            // the raw text. Every feature entry shares the REST_FEATURES hot key.
            super(PoolUsageTypes.getEnum(type) == null ? type : PoolUsageTypes.getEnum(type).getName(), JudgeHotKeys.Creature.REST_FEATURES);
            _type = type;
            // For text not in SpecialAbility.Uses.NAMES, indexOf gives -1, which stays -1 through
            // the byte and short casts, and that is the value restCreature passes to reset.
            _sType = (byte) Arrays.asList(SpecialAbility.Uses.NAMES).indexOf(type);
        }

        @Override
        protected void restCreature(CreatureInPlay creature) {
            // Special abilities of the matching use type are reset first; item and trait pools are
            // refilled afterwards.
            creature.getTemplate().getSpecialAbilities().reset((short) _sType);
            Map<String, GenericTrait> traits = creature.getTemplate().getTraits();
            ArrayList<ItemTemplate> items = creature.getTemplate().getItems().accessItems();
            List<FeatureTrigger> allTriggers = new ArrayList<>();
            // Items and traits are merged into one FeatureTrigger list, items first, so both kinds
            // of pool go through the same loops.
            allTriggers.addAll(items);
            allTriggers.addAll(new ArrayList(traits.values()));
            for(FeatureTrigger trigger : allTriggers){
                for(Pool pool : trigger.getPools()){
                    // Pools are compared by identity with the usage-type enum for _type, so the
                    // Per Day entry refills only Per Day pools, taking one from 1 of 3 charges to
                    // 3 of 3.
                    if(pool.getUsageType() == PoolUsageTypes.getEnum(_type)){
                        pool.setRemainingCharges(pool.getTotalCharges());
                    }
                }
            }
            // A second pass refills the first pool of any item or trait whose name equals _type,
            // ignoring case, which is how an entry for a custom pool name reaches its pool.
            for(FeatureTrigger trigger : allTriggers){
                if(trigger.getName().equalsIgnoreCase(_type)){
                    (trigger.getPools().get(0)).setRemainingCharges((trigger.getPools().get(0)).getTotalCharges());
                }
            }
        }
    }

    private class CreatureTrigger_RestAll extends CreatureTrigger_Rest {
        CreatureTrigger_RestFeature rest;

        private CreatureTrigger_RestAll() {
            super("All", JudgeHotKeys.Creature.REST_ALL);
        }

        @Override
        protected void restCreature(CreatureInPlay creature) {
            Map<String, GenericTrait> traits = creature.getTemplate().getTraits();
            ArrayList<ItemTemplate> items = creature.getTemplate().getItems().accessItems();
            List<FeatureTrigger> allTriggers = new ArrayList<>();
            allTriggers.addAll(items);
            allTriggers.addAll(new ArrayList(traits.values()));
            String[] usage;

            // Usage names come from the rules, with the built-in list of six used if the lookup or
            // the cast fails.
            try {
                usage = (String[]) Rules.getInstance().getFieldValue("Rules.Usage.NAMES");
            } catch (Exception e) {
                usage = new String[]{"At Will", "Per Day", "Per Init", "Charge", "Recharge", "Spell Pool"};
            }

            for(FeatureTrigger trigger : allTriggers){
                for(Pool pool : trigger.getPools() ){
                    // Pools whose usage type name is "named pool" in any case are refilled without
                    // consulting the usage list.
                    if(pool.getUsageType().getName().equalsIgnoreCase("named pool")){
                        pool.setRemainingCharges(pool.getTotalCharges());
                    }
                    else {
                        // Every other pool is compared with each usage name in turn. A match
                        // refills the pool itself, and each non-matching name refills the
                        // trigger's first pool instead, so a Per Day pool checked against six
                        // names gives one direct refill and five refills of the first pool.
                        for (String useType : usage) {
                            if (pool.getUsageType() == PoolUsageTypes.getEnum(useType)) {
                                pool.setRemainingCharges(pool.getTotalCharges());
                            } else if (!trigger.getPools().isEmpty()) {
                                (trigger.getPools().get(0)).setRemainingCharges((trigger.getPools().get(0)).getTotalCharges());
                            }
                        }
                    }
                }
            }

            // After the pools, hit points, every special ability type, spells and death saves are
            // reset, which combines what the Hit Points, Spells and Death Save entries do.
            CreatureTemplate template = creature.getTemplate();
            template.setHP(template.getHPMax());
            template.getSpecialAbilities().resetAll();
            template.restSpells();
            template.resetDeathSaves();
        }
    }
}
