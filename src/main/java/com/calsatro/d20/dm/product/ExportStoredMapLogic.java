/*
 * Supplies the map hooks for ExportStoredRefLogic. References are read from
 * MapLibraryProductAssetVC for the blueprint, and files use the d20_map extension under the maps
 * category. Names come from getMapName on a reference but from getName on a loaded map.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.Console_MapLibrary;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.StoredMapReference;
import com.calsatro.res.server.ResExportables;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.Collections;
import java.util.List;

final class ExportStoredMapLogic extends ExportStoredRefLogic<DMMapModel, StoredMapReference> {

	@Override
	protected List<StoredMapReference> rallyReferences(DM dm, ProductBlueprintModel blueprint)
			throws UserVisibleException {
		return MapLibraryProductAssetVC.readReferences(dm, blueprint);
	}

	@Override
	protected String defineExtension() {
		return "d20_map";
	}

	@Override
	protected String defineCategory() {
		return "maps";
	}

	@Override
	protected String deriveName(StoredMapReference reference) {
		return reference.getMapName();
	}

	@Override
	protected String deriveName(DMMapModel map) {
		return map.getName();
	}

	@Override
	protected boolean hasExportables() {
		return true;
	}

	@Override
	protected void populateExportables(DMMapModel map, ResExportables exportables) {
		// The map is wrapped in a one-element list so the list-based helper in Console_MapLibrary
		// fills exportables for this map alone.
		Console_MapLibrary.populateExportablesForMap(Collections.singletonList(map), exportables);
	}

}
