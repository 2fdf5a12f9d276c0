/*
 * Library asset picker for handouts. It lists the DM's stored handouts, reads and writes the
 * blueprint's handout ids, and takes name and module straight from the reference without opening
 * the stored object.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.handout.HandoutTemplate;
import com.calsatro.d20.dm.handout.StoredHandoutReference;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.List;

final class HandoutLibraryProductAssetVC extends LibraryProductAssetVC<HandoutTemplate, StoredHandoutReference> {

	@Override
	protected String resolveName(StoredHandoutReference row) {
		// Read from the reference, so it cannot fail the way the accessObject lookups in the other
		// pickers can.
		return row.getName();
	}

	@Override
	protected String resolveModule(StoredHandoutReference row) {
		return row.getModule();
	}

	@Override
	protected String resolveCR(StoredHandoutReference row) {
		// Handouts report an empty string rather than null for CR.
		return "";
	}

	@Override
	protected String peekType() {
		return "Handout";
	}

	@Override
	protected void writeToBlueprint(ProductBlueprintModel blueprint, List<Short> ids) {
		blueprint.setHandouts(ids);
	}

	@Override
	protected List<StoredHandoutReference> allItems(DM dm) throws UserVisibleException {
		return dm.accessStoredHandouts();
	}

	/**
	 * Static so it can be called without an instance. It matches the blueprint's handout ids
	 * against all stored handouts.
	 */
	static List<StoredHandoutReference> readReferences(DM dm, ProductBlueprintModel blueprint)
			throws UserVisibleException {
		return readReferences(
				dm.accessStoredHandouts(),
				blueprint.getHandouts());
	}

	@Override
	protected List<StoredHandoutReference> readFromBlueprint(DM dm, ProductBlueprintModel blueprint)
			throws UserVisibleException {
		return readReferences(dm, blueprint);
	}

}
