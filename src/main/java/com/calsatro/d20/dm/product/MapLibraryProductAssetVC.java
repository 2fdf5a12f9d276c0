/*
 * Offers the campaign's stored maps as a library asset of a product. Each StoredMapReference
 * supplies the name and module columns, and the chosen ids are written to the blueprint's maps.
 * Reading a blueprint matches its map ids back against the stored maps.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.StoredMapReference;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.List;

/**
 * Lists stored maps by name and module, as the references keep them.
 */
final class MapLibraryProductAssetVC extends LibraryProductAssetVC<DMMapModel, StoredMapReference> {

	@Override
	protected String resolveName(StoredMapReference row) {
		return row.getMapName();
	}

	@Override
	protected String resolveModule(StoredMapReference row) {
		return row.getMapModuleName();
	}

	@Override
	protected String resolveCR(StoredMapReference row) {
		// Maps carry no CR value, so that column is always empty for them.
		return "";
	}

	@Override
	protected String peekType() {
		return "Map";
	}

	@Override
	protected void writeToBlueprint(ProductBlueprintModel blueprint, List<Short> ids) {
		blueprint.setMaps(ids);
	}

	@Override
	protected List<StoredMapReference> allItems(DM dm) throws UserVisibleException {
		return dm.accessStoredMaps();
	}

	/**
	 * Static, so the blueprint's map ids can be matched against the stored maps without a view.
	 */
	static List<StoredMapReference> readReferences(DM dm, ProductBlueprintModel blueprint)
			throws UserVisibleException {
		// Hands the stored maps and the blueprint's map ids to the two-argument readReferences
		// overload.
		return readReferences(dm.accessStoredMaps(), blueprint.getMaps());
	}

	@Override
	protected List<StoredMapReference> readFromBlueprint(DM dm, ProductBlueprintModel blueprint)
			throws UserVisibleException {
		return readReferences(dm, blueprint);
	}

}
