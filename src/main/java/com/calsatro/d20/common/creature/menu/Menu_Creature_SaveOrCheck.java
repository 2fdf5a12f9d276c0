/*
 * Builds the "Save" menu with one trigger per saving throw that the app's game system defines in
 * Rules. initialize points Rules at the game system, loads the shared save names and ids,
 * constructs the triggers, registers each one as a listener, and adds its action to the menu. A
 * trigger rolls a SavingThrow for each targeted creature using the save value stored on that
 * creature's template.
 */
package com.calsatro.d20.common.creature.menu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.dice.SavingThrow;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import javax.swing.JMenu;
import javax.swing.KeyStroke;

public final class Menu_Creature_SaveOrCheck extends Menu_Creature_Abstract {
    private JMenu _menu;

    /**
     * Static and shared by every instance. They stay empty until a Rules read succeeds, so the
     * menu gets no entries if that read fails.
     */
    private static String[] NAMES = new String[0];

    private static byte[] IDS = new byte[0];

    private String _gs;

    public Menu_Creature_SaveOrCheck(AbstractApp app) {
        super(app);
        _gs = app.accessGameSystem();
    }

    public JMenu accessMenu() {
        return _menu;
    }

    public void initialize() {
        AbstractApp app = accessApp();

        // Must come before the field reads so the names and ids come from this app's game system.
        Rules.getInstance().setRules(_gs, app);

        try {
            NAMES = (String[]) Rules.getInstance().getFieldValue("Rules.Save.NAMES");
            IDS = (byte[]) Rules.getInstance().getFieldValue("Rules.Save.IDS");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sized by NAMES and filled by the same index from IDS, so IDS must be at least as long as
        // NAMES; a failed construction leaves that slot null.
        CreatureTrigger_Save[] saveTriggers = new CreatureTrigger_Save[NAMES.length];

        for (int i = 0; i < NAMES.length; ++i) {
            try {
                // The constructor reads NAMES by the id value, not by i, so every id must also be
                // a valid index into NAMES.
                saveTriggers[i] = new CreatureTrigger_Save(app, IDS[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        _menu = D20LF.Mn.menu("Save");

        for (byte id = 0; id < saveTriggers.length; ++id) {
            CreatureTrigger_Save trigger = saveTriggers[id];
            removeListener(trigger);
            addListener(trigger);
            _menu.add(D20LF.Mn.menuItem(trigger.spawnAction()));
        }
    }

    private static class CreatureTrigger_Save extends CreatureTrigger_Abstract {
        private final byte _id;

        private CreatureTrigger_Save(AbstractApp app, byte id) throws Exception {
            // The hotkey comes from a Rules method keyed by the id; its exceptions reach the catch
            // in initialize.
            super(NAMES[id], (KeyStroke) Rules.getInstance().invokeMethod("Rules.Save.getHotKey", Byte.valueOf(id)), app);

            _id = id;
            assignMaxTargetsToCeiling();
        }


        protected void trigger(AbstractCreatureInPlay[] sourceCreatures) {
            AbstractApp app = accessApp();
            String owner = app.accessUsername();
            for (int i = 0; i < sourceCreatures.length; ++i) {
                AbstractCreatureInPlay creature = sourceCreatures[i];

                // The check runs inside the loop, so creatures earlier in the array already have
                // their saves recognized when a later one that is not actionable throws.
                if (!creature.isActionable(owner))
                    throw new IllegalStateException("creature must be actionable");
                String fullName = "";
                try {
                    // The full name is looked up again for each creature, and any exception falls
                    // back to "Saving Throw".
                    fullName = (String) Rules.getInstance().invokeMethod("Rules.Save.getFullName", Byte.valueOf(_id));
                } catch (Exception e) {
                    fullName = "Saving Throw";
                }
                // The save value is read from the creature's template using this trigger's id.
                SavingThrow save = new SavingThrow(fullName, creature.getTemplate().getSave(_id));

                app.useAsSavingThrowListener(creature).recognizeSavingThrow(save);
            }
        }
    }
}
