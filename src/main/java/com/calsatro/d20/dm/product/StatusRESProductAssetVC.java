/*
 * Narrows the resource asset view to creature status images, reading and writing the blueprint's
 * status paths under the "STATUS" category. Loading copies the list, so table edits don't change
 * the blueprint's own list until it is saved.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.ArrayList;
import java.util.List;

public class StatusRESProductAssetVC
        extends RESProductAssetVC {

    @Override
    protected String peekType() {
        return "Creature Status Image";
    }

    @Override
    protected List<String> readFromBlueprint(DM dm, ProductBlueprintModel blueprint) throws UserVisibleException {
        return new ArrayList<>(blueprint.getStatusPaths());
    }

    protected void writeToBlueprint(final ProductBlueprintModel blueprint) {
        blueprint.setStatusPaths(peekItems());
    }

    @Override
    protected String peekCategory() {
        return "STATUS";
    }
}
