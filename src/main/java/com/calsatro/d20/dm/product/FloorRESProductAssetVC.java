/*
 * RES asset picker for floor tiles. It copies the blueprint's FLR paths into a new list, so edits
 * leave the blueprint unchanged until writeToBlueprint stores peekItems() back.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.ArrayList;
import java.util.List;

final class FloorRESProductAssetVC extends RESProductAssetVC {

	@Override
	protected String peekType() {
		return "Floor Tile";
	}

	@Override
	protected List<String> readFromBlueprint(DM dm, ProductBlueprintModel blueprint)
			throws UserVisibleException {
		return new ArrayList<>(blueprint.getFlrPaths());
	}

	@Override
	protected void writeToBlueprint(ProductBlueprintModel blueprint) {
		blueprint.setFlrPaths(peekItems());
	}

	@Override
	protected String peekCategory() {
		return "FLR";
	}

}
