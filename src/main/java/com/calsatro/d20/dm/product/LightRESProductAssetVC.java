/*
 * Binds the blueprint's light image paths to the RES asset table under the LIGHTS category.
 * Reading copies the stored paths into a new list, and writing passes the current rows back
 * unchanged.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.ArrayList;
import java.util.List;

public class LightRESProductAssetVC extends RESProductAssetVC {
	@Override
	protected String peekType() {
		return "Light Image";
	}
	
	@Override
	protected List<String> readFromBlueprint(DM dm, ProductBlueprintModel model) throws UserVisibleException {
		return new ArrayList<String>(model.getLightsPaths());
	}

	@Override
	protected void writeToBlueprint(ProductBlueprintModel model) {
		model.setLightsPaths(peekItems());
	}

	@Override
	protected String peekCategory() {
		return "LIGHTS";
	}
}
