/*
 * Builds the judge's Size menu, where two entries step selected creatures one size smaller or
 * larger and nine set them to a fixed size category. Each entry casts its targets to
 * CreatureInPlay, changes their size and sends each changed creature over the DM's channels. It
 * then calls the shared refresh once, so the population is notified and the map view redrawn.
 * Fixed sizes are not hard-coded; each is read as a Byte from a rules field by name every time the
 * entry fires.
 */
package com.calsatro.d20.dm.creature.menu;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.menu.CreatureTrigger_Abstract;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.mac.MacHandler;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeHotKeys;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.awt.Component;

@SuppressWarnings("serial")
public class JudgeMenu_Creature_Size extends JudgeMenu_Creature_Abstract {
    public JudgeMenu_Creature_Size(DM dm) {
        super(dm);
    }

    @Override
    protected String declareName() {
        return "Size";
    }

    @Override
    protected Component[] buildItems() {
        // Reduce and Enlarge come first, then a null entry, then the fixed sizes ordered from
        // smallest to largest, Fine through Colossal.
        return new Component[]{addTrigger(new CreatureTrigger_Reduce()), addTrigger(new CreatureTrigger_Enlarge()),
                null, addTrigger(new CreatureTrigger_Fine()),
                addTrigger(new CreatureTrigger_Diminutive()), addTrigger(new CreatureTrigger_Tiny()),
                addTrigger(new CreatureTrigger_Small()), addTrigger(new CreatureTrigger_Medium()),
                addTrigger(new CreatureTrigger_Large()), addTrigger(new CreatureTrigger_Huge()),
                addTrigger(new CreatureTrigger_Gargantuan()), addTrigger(new CreatureTrigger_Colossal())
        };
    }

    /**
     * Steps each target down one size through CreatureInPlay.reduce, which decides what happens at
     * the smallest size.
     */
    private class CreatureTrigger_Reduce extends CreatureTrigger_Abstract {
        private CreatureTrigger_Reduce() {
            super("Reduce", JudgeHotKeys.Creature.REDUCE, JudgeMenu_Creature_Size.this.accessDM());
            // Off Mac the accelerator is replaced with the '{' character; on Mac the REDUCE
            // binding from JudgeHotKeys stays.
            if (!MacHandler.isMac())
                overrideAccelerator('{');
            // Called after the accelerator is set, as in every Size entry, so each entry shares
            // the same target limit handling.
            assignMaxTargetsToCeiling();
        }

        @Override
        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            for (int i = 0; i < targetedCreatures.length; i++) {
                ((CreatureInPlay) targetedCreatures[i]).reduce();
                // Each creature is sent right after it changes, so resizing three creatures sends
                // three updates before the single refresh.
                JudgeMenu_Creature_Size.this.accessDM().accessChannels().sendCreature((CreatureInPlay) targetedCreatures[i]);
            }
            // Refresh runs once after the loop, even when no targets were given.
            JudgeMenu_Creature_Size.this.refresh();
        }
    }

    /**
     * Mirror of Reduce: steps each target up one size through CreatureInPlay.enlarge, which
     * decides what happens at the largest size.
     */
    private class CreatureTrigger_Enlarge extends CreatureTrigger_Abstract {
        private CreatureTrigger_Enlarge() {
            super("Enlarge", JudgeHotKeys.Creature.ENLARGE, JudgeMenu_Creature_Size.this.accessDM());
            // '}' is the non-Mac counterpart of Reduce's '{'.
            if (!MacHandler.isMac())
                overrideAccelerator('}');
            assignMaxTargetsToCeiling();
        }

        @Override
        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            for (int i = 0; i < targetedCreatures.length; i++) {
                ((CreatureInPlay) targetedCreatures[i]).enlarge();
                JudgeMenu_Creature_Size.this.accessDM().accessChannels().sendCreature((CreatureInPlay) targetedCreatures[i]);
            }
            // Unlike the Rest menu, no game log entry or full game broadcast is made here; the
            // per-creature sends and the refresh are the only outputs.
            JudgeMenu_Creature_Size.this.refresh();
        }
    }

    /**
     * First of the nine fixed-size entries, which differ only in label and rules field name.
     */
    private class CreatureTrigger_Fine extends CreatureTrigger_Abstract {
        private CreatureTrigger_Fine() {
            // Passing -1 instead of a KeyStroke leaves the fixed-size entries without a hot key.
            super("Fine", -1, JudgeMenu_Creature_Size.this.accessDM());
            assignMaxTargetsToCeiling();
        }

        @Override
        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            for (int i = 0; i < targetedCreatures.length; i++) {
                // The size byte is looked up again for each creature. A failed lookup, or a value
                // that is not a Byte, causes a ClassCastException or other exception; the
                // exception is printed and that creature keeps its size.
                try {
                    ((CreatureInPlay) targetedCreatures[i]).assignSize((Byte) Rules.getInstance().getFieldValue("Rules.Size.FINE"));
                } catch (Exception e) {
                    // Printing the stack trace is the only handling, so the loop goes on to the
                    // remaining creatures.
                    e.printStackTrace();
                }
                // The creature is sent even when its size change failed, so clients receive its
                // unchanged state.
                JudgeMenu_Creature_Size.this.accessDM().accessChannels().sendCreature((CreatureInPlay) targetedCreatures[i]);
            }

            JudgeMenu_Creature_Size.this.refresh();
        }
    }

    /**
     * Sets the DIMINUTIVE size from the rules, one step above Fine in the menu order.
     */
    private class CreatureTrigger_Diminutive extends CreatureTrigger_Abstract {
        private CreatureTrigger_Diminutive() {
            super("Diminutive", -1, JudgeMenu_Creature_Size.this.accessDM());
            assignMaxTargetsToCeiling();
        }

        @Override
        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            for (int i = 0; i < targetedCreatures.length; i++) {
                try {
                    ((CreatureInPlay) targetedCreatures[i]).assignSize((Byte) Rules.getInstance().getFieldValue("Rules.Size.DIMINUTIVE"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JudgeMenu_Creature_Size.this.accessDM().accessChannels().sendCreature((CreatureInPlay) targetedCreatures[i]);
            }
            JudgeMenu_Creature_Size.this.refresh();
        }
    }

    /**
     * Sets the TINY size; the rules field name must match exactly, or every target falls into the
     * catch.
     */
    private class CreatureTrigger_Tiny extends CreatureTrigger_Abstract {
        private CreatureTrigger_Tiny() {
            super("Tiny", -1, JudgeMenu_Creature_Size.this.accessDM());
            assignMaxTargetsToCeiling();
        }

        @Override
        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            for (int i = 0; i < targetedCreatures.length; i++) {
                try {
                    ((CreatureInPlay) targetedCreatures[i]).assignSize((Byte) Rules.getInstance().getFieldValue("Rules.Size.TINY"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JudgeMenu_Creature_Size.this.accessDM().accessChannels().sendCreature((CreatureInPlay) targetedCreatures[i]);
            }
            JudgeMenu_Creature_Size.this.refresh();
        }
    }

    /**
     * Sets the SMALL size, following the same lookup, send and refresh order as the other fixed
     * sizes.
     */
    private class CreatureTrigger_Small extends CreatureTrigger_Abstract {
        private CreatureTrigger_Small() {
            super("Small", -1, JudgeMenu_Creature_Size.this.accessDM());
            assignMaxTargetsToCeiling();
        }

        @Override
        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            for (int i = 0; i < targetedCreatures.length; i++) {
                try {
                    ((CreatureInPlay) targetedCreatures[i]).assignSize((Byte) Rules.getInstance().getFieldValue("Rules.Size.SMALL"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JudgeMenu_Creature_Size.this.accessDM().accessChannels().sendCreature((CreatureInPlay) targetedCreatures[i]);
            }
            JudgeMenu_Creature_Size.this.refresh();
        }
    }

    /**
     * Sets the MEDIUM size. Like every fixed entry, choosing the size a creature already has still
     * sends it and refreshes.
     */
    private class CreatureTrigger_Medium extends CreatureTrigger_Abstract {
        private CreatureTrigger_Medium() {
            super("Medium", -1, JudgeMenu_Creature_Size.this.accessDM());
            assignMaxTargetsToCeiling();
        }

        @Override
        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            for (int i = 0; i < targetedCreatures.length; i++) {
                try {
                    ((CreatureInPlay) targetedCreatures[i]).assignSize((Byte) Rules.getInstance().getFieldValue("Rules.Size.MEDIUM"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JudgeMenu_Creature_Size.this.accessDM().accessChannels().sendCreature((CreatureInPlay) targetedCreatures[i]);
            }
            JudgeMenu_Creature_Size.this.refresh();
        }
    }

    /**
     * Sets the LARGE size from the rules field of the same name.
     */
    private class CreatureTrigger_Large extends CreatureTrigger_Abstract {
        private CreatureTrigger_Large() {
            super("Large", -1, JudgeMenu_Creature_Size.this.accessDM());
            assignMaxTargetsToCeiling();
        }

        @Override
        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            for (int i = 0; i < targetedCreatures.length; i++) {
                try {
                    ((CreatureInPlay) targetedCreatures[i]).assignSize((Byte) Rules.getInstance().getFieldValue("Rules.Size.LARGE"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JudgeMenu_Creature_Size.this.accessDM().accessChannels().sendCreature((CreatureInPlay) targetedCreatures[i]);
            }
            JudgeMenu_Creature_Size.this.refresh();
        }
    }

    /**
     * Sets the HUGE size; the cast to Byte means the rules field must hold a Byte, not another
     * number type.
     */
    private class CreatureTrigger_Huge extends CreatureTrigger_Abstract {
        private CreatureTrigger_Huge() {
            super("Huge", -1, JudgeMenu_Creature_Size.this.accessDM());
            assignMaxTargetsToCeiling();
        }

        @Override
        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            for (int i = 0; i < targetedCreatures.length; i++) {
                try {
                    ((CreatureInPlay) targetedCreatures[i]).assignSize((Byte) Rules.getInstance().getFieldValue("Rules.Size.HUGE"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JudgeMenu_Creature_Size.this.accessDM().accessChannels().sendCreature((CreatureInPlay) targetedCreatures[i]);
            }
            JudgeMenu_Creature_Size.this.refresh();
        }
    }

    /**
     * Sets the GARGANTUAN size; the refresh after the loop covers all targets at once.
     */
    private class CreatureTrigger_Gargantuan extends CreatureTrigger_Abstract {
        private CreatureTrigger_Gargantuan() {
            super("Gargantuan", -1, JudgeMenu_Creature_Size.this.accessDM());
            assignMaxTargetsToCeiling();
        }

        @Override
        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            for (int i = 0; i < targetedCreatures.length; i++) {
                try {
                    ((CreatureInPlay) targetedCreatures[i]).assignSize((Byte) Rules.getInstance().getFieldValue("Rules.Size.GARGANTUAN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JudgeMenu_Creature_Size.this.accessDM().accessChannels().sendCreature((CreatureInPlay) targetedCreatures[i]);
            }
            JudgeMenu_Creature_Size.this.refresh();
        }
    }

    /**
     * Sets the COLOSSAL size, the last entry in the menu.
     */
    private class CreatureTrigger_Colossal extends CreatureTrigger_Abstract {
        private CreatureTrigger_Colossal() {
            super("Colossal", -1, JudgeMenu_Creature_Size.this.accessDM());
            assignMaxTargetsToCeiling();
        }

        @Override
        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            for (int i = 0; i < targetedCreatures.length; i++) {
                try {
                    ((CreatureInPlay) targetedCreatures[i]).assignSize((Byte) Rules.getInstance().getFieldValue("Rules.Size.COLOSSAL"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JudgeMenu_Creature_Size.this.accessDM().accessChannels().sendCreature((CreatureInPlay) targetedCreatures[i]);
            }
            // The one refresh per batch keeps map redraws to a single pass however many creatures
            // were resized.
            JudgeMenu_Creature_Size.this.refresh();
        }
    }

    /**
     * Shared by every Size entry: signals a population change, then redraws the map view so
     * resized creatures are shown with their new size.
     */
    private void refresh() {
        DM dm = accessDM();
        dm.accessGameNative().notifyPopulationChanged();
        dm.accessMapView().refresh();
    }
}
