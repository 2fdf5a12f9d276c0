/*
 * Builds a "Fog of War" submenu with one item for each fog-of-war instrument mode, all taken from
 * the Console_FogOfWar inside the "Draw Tools" gump. build looks up the gump and the console once
 * and keeps them in fields, and every RunInstrumentAction reads them when chosen. Choosing an item
 * brings the gump forward on the tabletop, switches the console's instrument to that item's mode
 * and then updates the console's mod area.
 */
package com.calsatro.d20.dm.map.menu.submenu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.library.FixedTabGump;
import com.calsatro.d20.dm.console.mapeditor.fow.Console_FogOfWar;
import com.calsatro.d20.dm.map.instrument.fow.ModeBase;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

public class MapMenu_FoW extends MapMenu_Submenu {


    private FixedTabGump accessTools;
    private Console_FogOfWar console_fogOfWar;

    public MapMenu_FoW(AbstractApp abstractApp, Point at) {
        super(abstractApp, at);
    }

    @Override
    public void build() {
        menu = new JMenu("Fog of War");

        // The gump and console must be assigned here, before the actions are created, because
        // actionPerformed reads both fields.
        accessTools = abstractApp.accessMenu().accessTools("Draw Tools");
        console_fogOfWar = accessTools.accessConsole(Console_FogOfWar.class);
        menu.add(D20LF.Mn.menuItem(new RunInstrumentAction(console_fogOfWar.getInstrument().getVisibilityMode())));
        menu.add(D20LF.Mn.menuItem(new RunInstrumentAction(console_fogOfWar.getInstrument().getDrawMode())));
        menu.add(D20LF.Mn.menuItem(new RunInstrumentAction(console_fogOfWar.getInstrument().getPaintMode())));
        menu.add(D20LF.Mn.menuItem(new RunInstrumentAction(console_fogOfWar.getInstrument().getManipulateMode())));
        menu.add(D20LF.Mn.menuItem(new RunInstrumentAction(console_fogOfWar.getInstrument().getEasyMode())));
        menu.add(D20LF.Mn.menuItem(new RunInstrumentAction(console_fogOfWar.getInstrument().getLightMode())));
    }

    /**
     * Holds a single mode, and its label is the mode's own name with " Mode" appended.
     */
    private class RunInstrumentAction
            extends AbstractAction {

        private ModeBase modeBase;

        RunInstrumentAction(ModeBase modeBase) {
            this.modeBase = modeBase;
            putValue(NAME, modeBase.getName() + " Mode");
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // The gump is demanded first, then the mode is assigned, and only then is the mod area
            // updated, so the update sees the new mode.
            abstractApp.accessTabletop().demandGump(accessTools);
            console_fogOfWar.getInstrument().setMode(modeBase);
            console_fogOfWar.updateModArea();
        }
    }
}
