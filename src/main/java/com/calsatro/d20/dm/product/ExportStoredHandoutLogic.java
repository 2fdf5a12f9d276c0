/*
 * Supplies the handout hooks for ExportStoredRefLogic. References are read from
 * HandoutLibraryProductAssetVC for the blueprint, and files use the d20_handout extension under
 * the handout category. Both deriveName overloads return getName.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.handout.HandoutTemplate;
import com.calsatro.d20.dm.handout.StoredHandoutReference;
import com.calsatro.res.server.ResExportables;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.List;

final class ExportStoredHandoutLogic extends ExportStoredRefLogic<HandoutTemplate, StoredHandoutReference> {

	@Override
	protected List<StoredHandoutReference> rallyReferences(DM dm, ProductBlueprintModel blueprint)
			throws UserVisibleException {
		return HandoutLibraryProductAssetVC.readReferences(dm, blueprint);
	}

	@Override
	protected String defineExtension() {
		return "d20_handout";
	}

	@Override
	protected String defineCategory() {
		return "handout";
	}

	@Override
	protected String deriveName(StoredHandoutReference reference) {
		return reference.getName();
	}

	@Override
	protected String deriveName(HandoutTemplate item) {
		return item.getName();
	}

	@Override
	protected boolean hasExportables() {
		// Handouts report no exportables, and populateExportables throws on every call, so these
		// two methods must be changed together.
		return false;
	}

	@Override
	protected void populateExportables(HandoutTemplate item, ResExportables exportables) {
		throw new UnsupportedOperationException("no exportables for handouts");
	}

}
