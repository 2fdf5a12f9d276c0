/*
 * Adds and removes map templates on the DM's map and then pushes each change out. The static
 * helpers change the map's template list and then call update. update refreshes the map template
 * console under the "Game Tools" menu, broadcasts the map and redraws the map view. The instance
 * methods implement MapTemplateCommands by looking up the current map from the DM's map view on
 * every call and then editing the list directly or delegating to the static helpers.
 */
package com.calsatro.d20.dm.options;

import com.calsatro.d20.common.console.Console_MapTemplate;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.template.MapTemplateCommands;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;

import java.util.Iterator;

public class MapTemplateCommands_DM implements MapTemplateCommands {
    private final DM _dm;

    public MapTemplateCommands_DM(DM dm) {
        this._dm = dm;
    }

    public static void createTemplate(DM dm, DMMapModel map, MapTemplate template) {
        map.getTemplates().add(template);
        update(dm, map);
    }

    /**
     * Detaches the template's tether before removing it. An exception from detach is printed, and
     * the template is still removed and the views still updated.
     */
    public static void deleteTemplate(DM dm, DMMapModel map, MapTemplate template) {
        try {
            template.getTether().detach(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.getTemplates().remove(template);
        update(dm, map);
    }

    /**
     * Runs after every list change, and each step reads the updated list.
     */
    private static void update(DM dm, DMMapModel map) {
        Console_MapTemplate console = dm.accessMenu().accessTools("Game Tools").accessConsole(Console_MapTemplate.class);
        console.updateTemplates(map);
        dm.broadcastMap(true, false);
        dm.accessMapView().refresh();
    }

    private DMMapModel accessMap() {
        // Assumes the map view holds a DMMapModel. Any other map type throws ClassCastException
        // here.
        return (DMMapModel) this._dm.accessMapView().accessMap();
    }

    @Override
    public void createTemplate(MapTemplate template, boolean silent) {
        createTemplate(template);
    }

    @Override
    public void createTemplate(MapTemplate template) {
        createTemplate(this._dm, accessMap(), template);
    }

    @Override
    public void deleteTemplate(MapTemplate template) {
        // Unlike the static overload, this one removes the template without detaching its tether.
        accessMap().getTemplates().remove(template);
        update(this._dm, accessMap());
    }

    @Override
    public void deleteTemplate(String id, boolean silent) {
        deleteTemplate(id);
    }

    @Override
    public void deleteTemplate(String id) {
        // Removes every template whose id equals the given one, so duplicates all go. Templates
        // with a null id never match.
        if (!accessMap().getTemplates().isEmpty()) {
            Iterator<MapTemplate> i = accessMap().getTemplates().iterator();
            while (i.hasNext()) {
                MapTemplate template = i.next();
                if (template.getId() != null && template.getId().equals(id)) {
                    try {
                        if (template.getTether() != null)
                            template.getTether().detach(accessMap());
                    } catch (Exception e) {
                        /* Failures while detaching are ignored */
                    }
                    // Iterator.remove is what allows removal during the loop without a
                    // ConcurrentModificationException.
                    i.remove();
                }
            }
        }
        // Runs even when the list was empty or nothing matched.
        update(this._dm, accessMap());
    }

    @Override
    public boolean isActionable(MapTemplate template) {
        // The DM may act on any template.
        return true;
    }
}
