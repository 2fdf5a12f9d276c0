/*
 * Supplies the feature behavior hooks for ExportStoredRefLogic. References are read from
 * FeatureBehaviorLibraryProductAssetVC for the blueprint, and files use the d20_feature extension
 * under the feature category. Both deriveName overloads return getName, and hasExportables reports
 * true.
 */
package com.calsatro.d20.dm.product;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.StoredFeatureBehaviorReference;
import com.calsatro.d20.dm.DM;
import com.calsatro.res.server.ResExportables;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.Collections;
import java.util.List;

public class ExportStoredFeatureBehaviorLogic extends ExportStoredRefLogic<FeatureBehavior, StoredFeatureBehaviorReference> {


	@Override
	protected List<StoredFeatureBehaviorReference> rallyReferences(DM dm, ProductBlueprintModel blueprint)
			throws UserVisibleException {
		return FeatureBehaviorLibraryProductAssetVC.readReferences(dm, blueprint);
	}

	@Override
	protected String defineExtension() {
		return "d20_feature";
	}

	@Override
	protected String defineCategory() {
		return "feature";
	}

	@Override
	protected String deriveName(StoredFeatureBehaviorReference reference) {
		return reference.getName();
	}

	@Override
	protected String deriveName(FeatureBehavior item) {
		return item.getName();
	}

	@Override
	protected boolean hasExportables() {
		return true;
	}

	@Override
	protected void populateExportables(FeatureBehavior item, ResExportables exportables) {
		Collections.singletonList(item);
	}

}
