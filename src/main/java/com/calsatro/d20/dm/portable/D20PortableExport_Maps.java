/*
 * Builds an export category tagged "FLR" from map images: floor tile values and auto-scaling image
 * IDs. The constructor adds each kind as a separate batch.
 */
package com.calsatro.d20.dm.portable;

import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.res.server.CategoryExportEntities;

import java.awt.Dimension;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@SuppressWarnings("serial")
public class D20PortableExport_Maps extends CategoryExportEntities {

    public D20PortableExport_Maps(List maps) {
        super("FLR");

        this.addFloor(maps);
        this.addStretch(maps);
    }

    /**
     * Scans each floor grid row by row up to the map's reported size and keeps only tile values
     * above 256; a grid holding 12, 300 and 300 yields {300}. The grid is indexed [y][x] and must
     * be at least as large as getSize reports.
     */
    private void addFloor(List maps) {
        Set ids = new HashSet();
        Iterator i = maps.iterator();
        while (i.hasNext()) {
            GenericMapModel map = (GenericMapModel) i.next();

            Dimension mapSize = map.getSize();
            short[][] floor = map.peekFloor();
            for (int y = 0; y < mapSize.height; y++)
                for (int x = 0; x < mapSize.width; x++)
                    if (floor[y][x] > 256)
                        ids.add(new Short(floor[y][x]));
        }

        this.addIDs(ids);
    }

    private void addStretch(List maps) {
        Set ids = new HashSet();
        Iterator i = maps.iterator();
        while (i.hasNext()) {
            GenericMapModel map = (GenericMapModel) i.next();
            ids.addAll(map.accessBundle_AutoScalingImage().accessImageIDs());
        }

        this.addIDs(ids);
    }
}
