/*
 * Builds a "Place Marker" submenu. It lists the map's markers whose type is "preset", ignoring
 * case, and turns each into an item through the subclass's createPlacemarkerAction. After them
 * come "Create Marker" and "Create Preset", which open the marker console and create a marker at
 * the map location of the click. Last comes an optional submenu from the console's instrument. The
 * console is looked up once from the "Game Tools" gump, and the two local action classes capture
 * it.
 */
package com.calsatro.d20.dm.map.menu.submenu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.Console_MapMarker_Abstract;
import com.calsatro.d20.common.library.FixedTabGump;
import com.calsatro.d20.common.map.MapMarker;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public abstract class MapMenu_PlaceMarker extends MapMenu_Submenu {

    public MapMenu_PlaceMarker(AbstractApp abstractApp, Point at) {
        super(abstractApp, at);
    }

    @Override
    public void build() {
        menu = new JMenu("Place Marker");
        abstractApp.accessMapView().accessMap().accessMarkers().stream().filter(m -> m.getType().equalsIgnoreCase("preset")).forEach(m -> menu.add(createPlacemarkerAction(m)));
        // The separator is added only when preset markers were listed, so the menu never starts
        // with a separator.
        if (menu.getMenuComponents().length > 0) {
            menu.addSeparator();
        }



        FixedTabGump accessTools = abstractApp.accessMenu().accessTools("Game Tools");
        Console_MapMarker_Abstract console = accessTools.accessConsole(Console_MapMarker_Abstract.class);

        class CreateMarkerAction
                extends AbstractAction {

            CreateMarkerAction() {
                super("Create Marker");
            }

            @Override
            public void actionPerformed(ActionEvent ae) {
                abstractApp.demandToolConsole(Console_MapMarker_Abstract.class);

                // The location is resolved from the point field when the item is chosen, so a
                // setPoint made after build changes where the marker goes.
                Point2D.Float mapAt = abstractApp.accessMapView().resolveMapLocationFromPixelLocation(point);

                console.createMarker(mapAt);
            }
        }
        menu.add(D20LF.Mn.menuItem(new CreateMarkerAction()));

        class CreatePresetMarkerAction
                extends AbstractAction {

            CreatePresetMarkerAction() {
                super("Create Preset");
            }

            @Override
            public void actionPerformed(ActionEvent ae) {
                abstractApp.demandToolConsole(Console_MapMarker_Abstract.class);

                Point2D.Float mapAt = abstractApp.accessMapView().resolveMapLocationFromPixelLocation(point);

                console.createMarkerPreset(mapAt);
            }
        }
        menu.add(D20LF.Mn.menuItem(new CreatePresetMarkerAction()));

        // The instrument may return null for this map and point, and then nothing more is added.
        JMenu clone = console.getInstrument().addToEmptySpacePopup(abstractApp.accessMapView().accessMap(), point);
        if (clone != null)
            menu.add(clone);
    }

    /**
     * Returns the menu item for one marker of type "preset"; build adds it directly, without D20LF
     * wrapping.
     */
    protected abstract JMenuItem createPlacemarkerAction(MapMarker marker);

}
