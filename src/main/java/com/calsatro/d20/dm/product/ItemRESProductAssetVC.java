/*
 * Binds the blueprint's item token paths to the RES asset table under the ITEM category. On read
 * the stored paths are copied into a new list, and on write the current rows are passed back as
 * they are.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.ArrayList;
import java.util.List;

final class ItemRESProductAssetVC extends RESProductAssetVC {
	
	@Override
	protected String peekType() {
		return "Item Token";
	}
	
	@Override
	protected List<String> readFromBlueprint(DM dm, ProductBlueprintModel model) throws UserVisibleException {
		return new ArrayList<String>(model.getItemPaths());
	}

	@Override
	protected void writeToBlueprint(ProductBlueprintModel model) {
		model.setItemPaths(peekItems());
	}

	@Override
	protected String peekCategory() {
		return "ITEM";
	}
}
