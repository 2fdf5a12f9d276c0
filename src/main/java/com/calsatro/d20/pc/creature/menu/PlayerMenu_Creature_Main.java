/*
 * Builds the right-click popup menu a player sees for a creature, and opens that creature's sheet.
 * initialize fills one shared JPopupMenu with attack, save-or-check, skill, spell, feature,
 * action, rotate, view and talk entries, each added through addTrigger or a submenu builder.
 * accessMenu records the chosen creature via assignTarget and returns that same menu. The View
 * entry either opens a browser window on a custom sheet URL or asks the creature view manager for
 * a built-in sheet window.
 */
package com.calsatro.d20.pc.creature.menu;

import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserBasicPanel;
import com.evrenix.jfx.thread.JFXThread;
import com.calsatro.d20.common.CommonHotKeys;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.menu.CreatureTrigger_Abstract;
import com.calsatro.d20.common.creature.menu.CreatureTrigger_Talk;
import com.calsatro.d20.common.creature.menu.Menu_Creature_Abstract;
import com.calsatro.d20.common.creature.menu.Menu_Creature_Action;
import com.calsatro.d20.common.creature.menu.Menu_Creature_Common;
import com.calsatro.d20.common.creature.menu.Menu_Creature_Rotate;
import com.calsatro.d20.common.creature.menu.Menu_Creature_SaveOrCheck;
import com.calsatro.d20.common.creature.view.CreatureViewManager;
import com.calsatro.d20.common.creature.view.CreatureViewWindow;
import com.calsatro.d20.common.extensions.web.manager.WebExtension;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.pc.PC;
import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.os.Environment;

import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class PlayerMenu_Creature_Main extends Menu_Creature_Abstract {

    /**
     * Built once by initialize and reused for every creature; it stays null until initialize runs,
     * so accessMenu must not be called before then.
     */
    private JPopupMenu _menu;

    /**
     * Built early in initialize but added to the popup only after the dice box entry, so its
     * position follows the add order, not the build order.
     */
    private Menu_Creature_Action _menuAction;

    public PlayerMenu_Creature_Main(PC app) {
        super(app);
    }

    /**
     * Entries appear in the order they are added here, and the separators set the view and talk
     * entries apart.
     */
    public void initialize() {
        PC app = (PC) accessApp();

        _menu = D20LF.Mn.popup();

        _menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_Attack(app)));
        _menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_RepeatAttack(app)));

        _menu.add(buildMenu_SaveOrCheck(app));

        _menuAction = Menu_Creature_Action.buildMenu_Action(app, this);

        _menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_Skill(app)));
        _menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_Spell(app)));

        _menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_ChooseFeature(app)));

        // The dice box entry is left out on macOS, so every entry after it sits one place higher
        // there.
        if ( ! Environment.isMac())
            _menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_DiceBox(app)));
        _menu.add(_menuAction.getMenu());
        _menu.add(Menu_Creature_Rotate.buildMenu_Rotate(app, this));

        _menu.addSeparator();

        _menu.add(addTrigger(new CreatureTrigger_View()));

        _menu.addSeparator();

        _menu.add(addTrigger(new CreatureTrigger_Talk(app)));

    }

    /**
     * The submenu is initialized and registered through addListener before its Swing menu is
     * returned, so it joins this menu's listeners like the triggers.
     */
    private JMenu buildMenu_SaveOrCheck(PC app) {
        Menu_Creature_SaveOrCheck menuSOC = new Menu_Creature_SaveOrCheck(app);
        menuSOC.initialize();
        addListener(menuSOC);
        return menuSOC.accessMenu();
    }

    /**
     * Trigger bound to the edit-or-view hotkey; it shows the sheet for the first targeted creature
     * only and ignores any others.
     */
    private class CreatureTrigger_View extends CreatureTrigger_Abstract {

        private CreatureTrigger_View() {
            super("View", CommonHotKeys.Creature.EDIT_OR_VIEW, accessPC());
        }

        @Override
        protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {

            PC app = accessPC();

            AbstractCreatureInPlay creature = targetedCreatures[0];
            long UIN = creature.getUIN();

            CreatureViewManager cvm = app.accessManager_CreatureView();
            // An empty template URL falls back to the "customSheetURL" preference, which may
            // itself be null or empty; for example, template "" and preference "" lead to the
            // built-in window below.
            String url = creature.getTemplate().getCustomSheetURL().equals("") ? (String) accessApp().accessPreferences().accessObject("customSheetURL") : creature.getTemplate().getCustomSheetURL();
            // If a view for this UIN is already showing, no window is built and the manager's
            // demand call handles the existing one.
            if (!cvm.isShowing(UIN)) {

                if (url != null && !url.equals("")) {
                    // JavaFX Stage and Scene objects must be created on the JavaFX thread, so the
                    // browser window is built inside JFXThread.runSafe.
                    JFXThread.runSafe(() -> {
                        WebExtension extension = new WebExtension();
                        extension.setLink(url);
                        extension.setUIN(UIN);
                        extension.setName(creature.getName());

                        JxBrowserBasicPanel browserPanel = new JxBrowserBasicPanel(true);
                        // Both this handler and the close-request filter below call closeBrowser
                        // and close, so the panel shuts down whether the page closes itself or the
                        // user closes the window.
                        browserPanel.getBrowser().on(BrowserClosed.class, event -> {browserPanel.closeBrowser(); browserPanel.close();});

                        browserPanel.loadURL(extension.getLink());

                        // The reference and bridge tie the loaded page to this creature's UIN
                        // through the app.
                        CreatureReference cr = new CreatureReference(UIN, accessApp());
                        browserPanel.initBridge(accessApp(), cr);

                        StackPane root = new StackPane();
                        root.getChildren().addAll(browserPanel);


                        Scene scene = new Scene(root, 850, 800);
                        Stage stage = new Stage();
                        stage.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, event -> {browserPanel.closeBrowser(); browserPanel.close();});

                        stage.setTitle(creature.getName());
                        stage.setScene(scene);
                        stage.setAlwaysOnTop(true);

                        stage.show();
                    });
                } else {
                    // Without a usable URL the built-in PC view is created and registered under
                    // the UIN, which is what later makes isShowing true for it.
                    CreatureViewWindow newWindow = CreatureViewWindow.buildPCView(app, creature);
                    cvm.show(UIN, newWindow);
                }
            } else {
                cvm.demand(UIN);
            }
        }
    }

    /**
     * The target is set before the shared menu is returned, so triggers fired from it act on this
     * creature until the next call.
     */
    public JPopupMenu accessMenu(AbstractCreatureInPlay creature) {
        assignTarget(creature);

        return _menu;
    }

    private PC accessPC() {
        return (PC) accessApp();
    }
}
