/*
 * Lists creature token resource paths for a product, reading and writing them through the
 * blueprint's CTR path list.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.ArrayList;
import java.util.List;

final class CreatureRESProductAssetVC extends RESProductAssetVC {
	@Override
	protected String peekType() {
		return "Creature Token";
	}

	@Override
	protected List<String> readFromBlueprint(
			final DM dm,
			final ProductBlueprintModel blueprint)
			throws UserVisibleException {
		// Returns a separate copy, so edits made in the view act on this list until
		// writeToBlueprint stores them.
		return new ArrayList<>(blueprint.getCtrPaths());
	}

	@Override
	protected void writeToBlueprint(final ProductBlueprintModel blueprint) {
		blueprint.setCtrPaths(peekItems());
	}

	@Override
	protected String peekCategory() {
		return "CTR";
	}
}
