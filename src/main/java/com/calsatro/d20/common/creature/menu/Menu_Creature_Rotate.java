/*
 * Builds the "Rotate" menu with relative clockwise and counter-clockwise triggers that turn by 45
 * degrees and eight absolute compass-heading triggers spaced 45 degrees apart. Every trigger
 * accepts any number of targets. After rotating, each trigger notifies every creature that it
 * moved, sends CreatureInPlay targets over the DM channels, and then marks the map buffer dirty
 * and repaints the floor once. buildMenu_Rotate registers the helper on the parent menu and
 * returns only the Swing menu.
 */
package com.calsatro.d20.common.creature.menu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.CommonHotKeys;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;

import javax.swing.JMenu;
import javax.swing.KeyStroke;

public class Menu_Creature_Rotate extends Menu_Creature_Abstract {
    private JMenu _menu;

    public static JMenu buildMenu_Rotate(AbstractApp app, Menu_Creature_Abstract parentMenu) {
        Menu_Creature_Rotate menu = new Menu_Creature_Rotate(app);
        menu.initialize();
        parentMenu.addListener(menu);
        return menu._menu;
    }

    private Menu_Creature_Rotate(AbstractApp app) {
        super(app);
    }

    private void initialize() {
        AbstractApp app = accessApp();

        _menu = new JMenu("Rotate");

        _menu.add(addTrigger(new CreatureTrigger_RotateClockwise(app)));
        _menu.add(addTrigger(new CreatureTrigger_RotateCounterclockwise(app)));
        _menu.addSeparator();

        // The array order ties each name to its angle: index times 45, so N is 0 and NW is 315.
        // Example: i=2 gives "E" and 90, labelled "Rotate E - 90".
        String[] deltas = new String[]{"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        for (int i = 0; i < deltas.length; i++)
            _menu.add(addTrigger(new CreatureTrigger_Rotate(app, deltas[i], 45 * i)));
    }


    private static class CreatureTrigger_Rotate extends CreatureTrigger_Abstract {
        private final int _degrees;

        /**
         * These triggers are built without a hotkey.
         */
        private CreatureTrigger_Rotate(AbstractApp app, String name, int degrees) {
            super("Rotate " + name + " - " + degrees, app);
            assignMaxTargetsToCeiling();
            _degrees = degrees;
        }

        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            // Sets an absolute heading, while the relative triggers call rotateCreatures with a
            // delta.
            accessApp().setCreatureRotation(targetedCreatures, _degrees);

            for (AbstractCreatureInPlay c : targetedCreatures) {
                c.notifyMobMoved();
                // Relies on the app being a DM whenever a target is a CreatureInPlay; otherwise
                // the cast throws.
                if (c instanceof CreatureInPlay)
                    ((DM) accessApp()).accessChannels().sendCreature((CreatureInPlay) c);
            }

            // Runs once after all targets have been handled, not once per creature.
            accessApp().accessMapView().makeBufferDirty();
            accessApp().accessMapView().repaintFloor();
        }
    }

    private static class CreatureTrigger_RotateAbstract extends CreatureTrigger_Abstract {
        private final int _delta;

        protected CreatureTrigger_RotateAbstract(AbstractApp app, String name, KeyStroke hotkey, int delta) {
            super("Rotate " + name, hotkey, app);
            assignMaxTargetsToCeiling();
            _delta = delta;
        }

        /**
         * Final, so subclasses choose only the name, hotkey and delta; the update sequence matches
         * the absolute trigger.
         */
        protected final void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            accessApp().rotateCreatures(targetedCreatures, _delta);

            for (AbstractCreatureInPlay c : targetedCreatures) {
                c.notifyMobMoved();
                if (c instanceof CreatureInPlay)
                    ((DM) accessApp()).accessChannels().sendCreature((CreatureInPlay) c);
            }

            accessApp().accessMapView().makeBufferDirty();
            accessApp().accessMapView().repaintFloor();
        }
    }

    /**
     * Groups the name, hotkey and accelerator character that the clockwise trigger reads.
     */
    public interface Clockwise {
        String NAME = "Clockwise";

        KeyStroke HOT_KEY = CommonHotKeys.Creature.ROTATE_CLOCKWISE;

        char ACCEL = ']';
    }

    public interface CounterClockwise {
        String NAME = "Counter-clockwise";

        KeyStroke HOT_KEY = CommonHotKeys.Creature.ROTATE_COUNTERCLOCKWISE;

        char ACCEL = '[';
    }

    public static class CreatureTrigger_RotateClockwise extends CreatureTrigger_RotateAbstract {
        public CreatureTrigger_RotateClockwise(AbstractApp app) {
            super(app, Clockwise.NAME, Clockwise.HOT_KEY, 45);
            // Replaces the accelerator after the superclass constructor has set the name and
            // hotkey.
            overrideAccelerator(Clockwise.ACCEL);
        }
    }

    public static class CreatureTrigger_RotateCounterclockwise extends CreatureTrigger_RotateAbstract {
        public CreatureTrigger_RotateCounterclockwise(AbstractApp app) {
            // A negative delta of -45 turns the other way from the clockwise trigger's +45.
            super(app, CounterClockwise.NAME, CounterClockwise.HOT_KEY, -45);
            overrideAccelerator(CounterClockwise.ACCEL);
        }
    }
}
