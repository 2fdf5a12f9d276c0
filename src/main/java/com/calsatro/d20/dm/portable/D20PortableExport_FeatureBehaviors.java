/*
 * Registers IDs for a list of feature behaviors in an export category tagged "feature", using each
 * behavior's position in the list as its ID.
 */
package com.calsatro.d20.dm.portable;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.calsatro.res.server.CategoryExportEntities;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("serial")
public class D20PortableExport_FeatureBehaviors extends CategoryExportEntities {

    public D20PortableExport_FeatureBehaviors() {
        super("feature");
    }

    public void addFeature(List<FeatureBehavior> selected) {
        Set<Short> ids = new HashSet<>();

        // indexOf returns the first match, so equal behaviors share one index; a list of three
        // distinct behaviors yields {0, 1, 2}.
        selected.forEach(fb -> ids.add((short)selected.indexOf(fb)));

        this.addIDs(ids);
    }
}
