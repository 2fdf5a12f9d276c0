/*
 * Builds a "Paint Cell" submenu that writes a floor color id into the map cell under the click.
 * build resolves the cell once and gives it to each item. Each preset item carries its id from
 * preDefined, and "Erase" carries id 0. The action edits the floor array it gets from
 * MapInstrument_FloorPainter in place, then marks the view's buffer dirty and repaints.
 */
package com.calsatro.d20.dm.map.menu.submenu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.dm.map.instrument.MapInstrument_FloorPainter;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

public class MapMenu_Paint extends MapMenu_Submenu {


    /**
     * Color name to floor color id. The same id is both written into the floor and used to index
     * the reserved floor colors.
     */
    public Map<String, Short> preDefined;

    public MapMenu_Paint(AbstractApp abstractApp, Point at) {
        super(abstractApp, at);
    }


    @Override
    public void build() {
        preDefined = new HashMap<>();
        preDefined.put("Red", (short) 16);
        preDefined.put("Orange", (short) 208);
        preDefined.put("Yellow", (short) 32);
        preDefined.put("Green", (short) 50);
        preDefined.put("Blue", (short) 80);
        // The cell is computed once here, so every item paints the cell that was clicked when the
        // menu was built.
        Point location = abstractApp.accessMapView().getCellCoord(point, false);
        menu = new JMenu("Paint Cell");
        for (Map.Entry<String, Short> entry : preDefined.entrySet()) {
            menu.add(D20LF.Mn.menuItem(new CreatePresetAction(location, entry.getKey(), entry.getValue(), abstractApp.accessImageProvider().getReservedFloorColors()[entry.getValue()])));
        }
        menu.addSeparator();
        // Erase writes id 0. Its Color.BLACK is only stored; the action uses the id alone.
        menu.add(D20LF.Mn.menuItem(new CreatePresetAction(location, "Erase", (short) 0, Color.BLACK)));
    }


    private class CreatePresetAction
            extends AbstractAction {

        private Point location;

        private Color color;
        private short _idToPaint;

        CreatePresetAction(Point lication, String colorName, Short colorId, Color color) {
            this.location = lication;
            this.color = color;
            this._idToPaint = colorId;
            putValue(NAME, colorName);
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            short[][] floor = MapInstrument_FloorPainter.peekFloor(abstractApp.accessMapView());
            // The floor array is indexed by row y, then column x, so cell (3, 5) is floor[5][3].
            // When the cell already holds the id, nothing is written and there is no redraw.
            if (floor[location.y][location.x] != _idToPaint) {
                floor[location.y][location.x] = _idToPaint;
                abstractApp.accessMapView().makeBufferDirty();
                abstractApp.accessMapView().repaint();
            }
        }
    }
}
