/*
 * Builds a "Ping Color" submenu for the map location under the click. Its first item, "Ping",
 * sends a ping in the color stored under the "mapPingColor" preference. On a DM this animates
 * locally, broadcasts through the channels and plays a sound; on any other app it casts to PC and
 * asks the stub to create the ping. Each preset item below the separator sends no ping. Instead it
 * stores its color as the new "mapPingColor" preference and saves the preferences.
 */
package com.calsatro.d20.dm.map.menu.submenu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.map.animation.MapAnimation_Focus;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.pc.PC;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

public class MapMenu_MapPing extends MapMenu_Submenu {


    /**
     * Maps a color name to an index into the image provider's reserved floor colors, and that
     * index picks the Color for each preset. Because it is a HashMap, the presets are listed in
     * hash order, not in the order they are put.
     */
    public Map<String, Short> preDefined;

    public MapMenu_MapPing(AbstractApp abstractApp, Point at) {
        super(abstractApp, at);
    }


    @Override
    public void build() {
        preDefined = new HashMap<>();
        Color color = (Color) abstractApp.accessPreferences().accessObject("mapPingColor");
        preDefined.put("Red", (short) 16);
        preDefined.put("Orange", (short) 208);
        preDefined.put("Yellow", (short) 32);
        preDefined.put("Green", (short) 50);
        preDefined.put("Blue", (short) 80);
        // The map location is resolved once, from the pixel point at build time, and every action
        // in this menu shares that same object.
        Point2D.Double location = new Point2D.Double();
        location.setLocation(abstractApp.accessMapView().resolveMapLocationFromPixelLocation(point));
        menu = new JMenu("Ping Color");
        // A null color is what marks this item as the ping action rather than a color preset.
        menu.add(D20LF.Mn.menuItem(new CreatePresetAction(location, "Ping", (short) 0, null)));
        menu.addSeparator();
        for (Map.Entry<String, Short> entry : preDefined.entrySet()) {
            menu.add(D20LF.Mn.menuItem(new CreatePresetAction(location, entry.getKey(), entry.getValue(), abstractApp.accessImageProvider().getReservedFloorColors()[entry.getValue()])));
        }
    }

    private class CreatePresetAction
            extends AbstractAction {


        private Point2D.Double location;

        private Color color;
        private short _idToPaint;

        CreatePresetAction(Point2D.Double location, String colorName, Short colorId, Color color) {
            this.location = location;
            this.color = color;
            this._idToPaint = colorId;
            putValue(NAME, colorName);
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // A null color sends a ping, and a non-null color stores itself as the preference.
            if (this.color == null) {
                color = (Color) abstractApp.accessPreferences().accessObject("mapPingColor");
                if (abstractApp instanceof DM) {
                    // The focus animation is drawn as a circle at the shared location, in the
                    // preference color, and 1500 is passed to scheduleAnimation with it.
                    abstractApp.accessMapView().scheduleAnimation(new MapAnimation_Focus(location, color, MapAnimation_Focus.TYPE.CIRCLE), 1500);
                    ((DM) abstractApp).accessChannels().triggerMapPing(location, color);
                    ((DM) abstractApp).playSoundOnGMandPCs(D20Sound.ID.NEW_IN_INIT.getId());
                } else {
                    ((PC) abstractApp).accessStub().createMapPing(location, color);
                }
            } else {
                // The preset's Color is written under the same key that the Ping item reads, so a
                // later ping uses it.
                abstractApp.accessPreferences().assignObject("mapPingColor", color);
                abstractApp.savePreferences();
            }
        }
    }
}
