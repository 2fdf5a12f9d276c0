/*
 * Builds an export category tagged "LIGHTS" from the lights of the given maps, with the IDs
 * collected once at construction.
 */
package com.calsatro.d20.dm.portable;

import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.res.server.CategoryExportEntities;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

@SuppressWarnings("serial")
public class D20PortableExport_Lights extends CategoryExportEntities {

    public D20PortableExport_Lights(List<DMMapModel> maps) {
        super("LIGHTS");
        this.addLights(maps);
    }

    private void addLights(final List<DMMapModel> maps) {
        this.addIDs(this.getImageIds(maps));
    }

    /**
     * Produces one entry per light in map order, with duplicates kept. A light without a custom
     * image contributes the value 0 rather than being skipped.
     */
    private List<Short> getImageIds(final List<DMMapModel> maps) {
        return maps.stream()
                .map(DMMapModel::getLights)
                .flatMap(Collection::stream)
                .map(light -> light.isCustomImage() ? light.getCustomImageId() : (short)0)
                .collect(Collectors.toList());
    }


}
