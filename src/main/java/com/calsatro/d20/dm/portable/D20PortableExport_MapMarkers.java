/*
 * Builds an export category tagged "MARKERS" that holds the icon IDs of all markers on the given
 * maps, filled once in the constructor.
 */
package com.calsatro.d20.dm.portable;

import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.res.server.CategoryExportEntities;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

@SuppressWarnings("serial")
public class D20PortableExport_MapMarkers extends CategoryExportEntities {

    public D20PortableExport_MapMarkers(List<DMMapModel> maps) {
        super("MARKERS");
        this.addMarkers(maps);
    }

    private void addMarkers(final List<DMMapModel> maps) {
        this.addIDs(this.getIds(maps));
    }

    /**
     * Flattens every map's markers into one list of icon IDs in map order. Repeated icons are not
     * deduplicated, and an empty map list gives an empty list.
     */
    private List<Short> getIds(final List<DMMapModel> maps) {
        return maps.stream()
                .map(DMMapModel::accessMarkers)
                .flatMap(Collection::stream)
                .map(MapMarker::getIconId)
                .collect(Collectors.toList());
    }


}
