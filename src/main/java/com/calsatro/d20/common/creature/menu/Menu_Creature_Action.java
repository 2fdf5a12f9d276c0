/*
 * Builds the creature "Action" menu: a Combat submenu with grapple and melee/ranged touch attacks,
 * pickup and drop item, a light visibility toggle, and three fast-skill entries. buildMenu_Action
 * creates the helper, runs initialize, then registers it as a listener on the parent menu; callers
 * reach the Swing menu through getMenu. initialize reads the STR and DEX ability bytes from Rules
 * before building the Combat submenu, because the touch-attack triggers take those bytes when they
 * are constructed. The fast-skill slots take their skill names from preferences, fall back to the
 * first loaded skill, and are then handed as a group to the app.
 */
package com.calsatro.d20.common.creature.menu;

import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionVC_ApproveItemsDrop;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.CommonHotKeys;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.dice.TouchAttack;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.game.skill.SkillBinder;
import com.calsatro.d20.common.item.DecisionVC_TakeableItemChooser;
import com.calsatro.d20.common.options.D20PreferenceModel_FastSkills;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class Menu_Creature_Action extends Menu_Creature_Abstract {
    /**
     * Static, so every instance shares them and each initialize overwrites them; they stay at 0
     * until a Rules lookup succeeds.
     */
    private static byte STR = 0;
    private static byte DEX = 0;
    private JMenu _menu;

    public static Menu_Creature_Action buildMenu_Action(AbstractApp app, Menu_Creature_Abstract parentMenu) {
        Menu_Creature_Action menu = new Menu_Creature_Action(app);
        menu.initialize();
        parentMenu.addListener(menu);
        return menu;
    }

    public JMenu getMenu() {
        return _menu;
    }

    private Menu_Creature_Action(AbstractApp app) {
        super(app);
    }

    private void initialize() {
        AbstractApp app = accessApp();

        try {
            // If the STR lookup throws, or its value is not a Byte, DEX is not read either; the
            // exception is only printed and both keep their previous values.
            STR = (Byte) Rules.getInstance().getFieldValue("Rules.Ability.STR");
            DEX = (Byte) Rules.getInstance().getFieldValue("Rules.Ability.DEX");
        } catch (Exception e) {
            e.printStackTrace();
        }

        _menu = new JMenu("Action");

        // Runs after the Rules lookups so the touch-attack triggers take the loaded STR and DEX
        // values rather than the initial zeros.
        _menu.add(buildMenu_Combat());
        _menu.add(addTrigger(new CreatureTrigger_PickupItem()));
        _menu.add(addTrigger(new CreatureTrigger_DropItem()));

        _menu.addSeparator();

        _menu.add(addTrigger(new CreatureTrigger_ToggleVisibilityOnAllLights()));

        _menu.addSeparator();

        // A failure here is logged, but the entries already added to the menu stay in place.
        try {
            initializeFastSkills(app);
        } catch (Exception e) {
            LoggingManager.severe(Menu_Creature_Action.class, "Failed to init fast skills", e);
        }
    }

    private void initializeFastSkills(AbstractApp app) {
        D20PreferenceModel_FastSkills prefs = app.accessPreferences().accessFastSkills();
        SkillBinder binder = app.accessBinder_Skill();

        String fallbackSkill = "";
        try {
            // An empty skill list throws here; the user is asked whether to exit. If they decline,
            // the loop below still runs with the unchanged fallback.
            fallbackSkill = binder.accessSkills()[0].getName();
        } catch (ArrayIndexOutOfBoundsException e) {
            String msg = "Skills did not load from the host correctly. ";
            msg += " D20PRO will need to be closed and relaunched to initialize the skills.";
            if (D20LF.Dlg.showConfirmation(accessApp().accessFrame(), msg)) {
                accessApp().attemptExit();
                return;
            }
        }

        // These arrays are read by the same index, and the loop's bound comes from hotkeys, so
        // accels must be at least as long as hotkeys.
        KeyStroke[] hotkeys = {CommonHotKeys.Creature.FAST_SKILL_1, CommonHotKeys.Creature.FAST_SKILL_2, CommonHotKeys.Creature.FAST_SKILL_3};
        KeyStroke[] passkeys = {CommonHotKeys.Creature.PASS_SKILL_1, CommonHotKeys.Creature.PASS_SKILL_2, CommonHotKeys.Creature.PASS_SKILL_3};
        char[] accels = {'.', ',', '/'};

        ArrayList<CreatureTrigger_SpecificSkill> fastSkills = new ArrayList<CreatureTrigger_SpecificSkill>();
        ArrayList<JCheckBoxMenuItem> actionSkills = new ArrayList<JCheckBoxMenuItem>();

        for (int i = 0; i < hotkeys.length; i++) {
            // Example: if the preference for slot 1 names a skill the binder lacks, the slot uses
            // the first skill's name, with hotkey FAST_SKILL_2 and accelerator ','.
            String prefSkill = prefs.accessSkill(i);
            if (!binder.hasSkill(prefSkill))
                prefSkill = fallbackSkill;

            CreatureTrigger_SpecificSkill fastSkill = new CreatureTrigger_SpecificSkill(app, prefSkill, hotkeys[i], accels[i]);
            JMenuItem menuItem = addTrigger(fastSkill);
            // Gives the trigger the same menu item that addTrigger returned for it.
            fastSkill.attachMenuItem(menuItem);
            _menu.add(menuItem);
            fastSkills.add(fastSkill);
        }
        // All three slot triggers are passed to the app together, after their menu items have been
        // added.
        app.initializeActionSkillTriggers(fastSkills);
    }

    private class CreatureTrigger_ToggleVisibilityOnAllLights extends CreatureTrigger_Abstract {
        private CreatureTrigger_ToggleVisibilityOnAllLights() {
            super("Toggle Lights", CommonHotKeys.Creature.TOGGLE_LIGHT, Menu_Creature_Action.this.accessApp());
        }

        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            AbstractApp app = accessApp();

            // Sends one toggle request for each targeted creature.
            for (AbstractCreatureInPlay ctr : targetedCreatures) {
                app.recognizeToggleVisibilityForAllLightsOnCreatureRequest(ctr);
            }
        }
    }

    private class CreatureTrigger_PickupItem extends CreatureTrigger_Abstract {
        private CreatureTrigger_PickupItem() {
            super("Pickup Item", CommonHotKeys.Creature.PICKUP_ITEM, Menu_Creature_Action.this.accessApp());
        }

        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            AbstractApp app = accessApp();
            // Only the first targeted creature picks up items, and the choices are the items the
            // map view finds near it.
            AbstractCreatureInPlay ctr = targetedCreatures[0];

            List<PublicItemInPlay> items = app.accessMapView().accessItemsNearCreature(ctr);
            app.demandDecision(new DecisionVC_TakeableItemChooser(app, items, ctr));
        }
    }

    private class CreatureTrigger_DropItem extends CreatureTrigger_Abstract {
        private CreatureTrigger_DropItem() {
            super("Drop Item", CommonHotKeys.Creature.DROP_ITEM, Menu_Creature_Action.this.accessApp());
        }

        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            AbstractApp app = accessApp();
            AbstractCreatureInPlay ctr = targetedCreatures[0];

            // The drop decision is identified by the creature's UIN rather than by the creature
            // object.
            app.demandDecision(new DecisionVC_ApproveItemsDrop(app, ctr.getUIN()));
        }
    }

    private JMenu buildMenu_Combat() {
        JMenu menu = new JMenu("Combat");

        menu.add(addTrigger(new CreatureTrigger_Grapple()));
        // The display names become "Melee Touch" and "Ranged Touch"; melee uses the STR byte and
        // ranged the DEX byte.
        menu.add(addTrigger(new CreatureTrigger_TouchAttack("Melee", STR)));
        menu.add(addTrigger(new CreatureTrigger_TouchAttack("Ranged", DEX)));

        return menu;
    }

    private class CreatureTrigger_Grapple extends CreatureTrigger_Abstract {
        private CreatureTrigger_Grapple() {
            // Passes -1 where other triggers pass a hotkey, and lifts the target limit so several
            // creatures can be grappled in one firing.
            super("Grapple", -1, Menu_Creature_Action.this.accessApp());
            assignMaxTargetsToCeiling();
        }

        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            AbstractApp app = accessApp();

            for (int i = 0; i < targetedCreatures.length; i++)
                app.recognizeGrapple(targetedCreatures[i]);
        }
    }

    private class CreatureTrigger_TouchAttack extends CreatureTrigger_Abstract {
        /**
         * Built once per trigger, so the same TouchAttack is reused for every target and every
         * firing.
         */
        private final TouchAttack _touchAttack;

        private CreatureTrigger_TouchAttack(String name, byte ability) {
            super(name + " Touch", -1, Menu_Creature_Action.this.accessApp());
            _touchAttack = new TouchAttack(name, ability);
            assignMaxTargetsToCeiling();
        }

        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
            AbstractApp app = accessApp();

            for (int i = 0; i < targetedCreatures.length; i++)
                app.recognizeTouchAttack(targetedCreatures[i], _touchAttack);
        }
    }
}
