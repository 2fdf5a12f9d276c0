/*
 * Edits the list of map marker image paths stored in a product blueprint, shown under the type
 * "Map Marker Image" and category "MARKERS"; the inherited class handles the list itself.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.ArrayList;
import java.util.List;

public class MarkerRESProductAssetVC extends RESProductAssetVC {

	@Override
	protected String peekType() {
		return "Map Marker Image";
	}

	@Override
	protected List<String> readFromBlueprint(DM dm, ProductBlueprintModel blueprint) throws UserVisibleException {
		// Copies the list, so later changes to the returned list do not alter the blueprint until
		// writeToBlueprint stores the items.
		return new ArrayList<>(blueprint.getMarkersPaths());
	}

	@Override
	protected void writeToBlueprint(ProductBlueprintModel blueprint) {
		blueprint.setMarkersPaths(peekItems());
	}

	@Override
	protected String peekCategory() {
		return "MARKERS";
	}
}
