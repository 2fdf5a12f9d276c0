/*
 * Library asset picker for feature behaviors. It lists every stored feature behavior from the DM,
 * reads the current selection from the blueprint's feature behavior ids, and writes the chosen ids
 * back. The three-column table shows name, feature type and group, each read by opening the stored
 * object, with "?" or "unknown" shown when opening fails.
 */
package com.calsatro.d20.dm.product;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.StoredFeatureBehaviorReference;
import com.calsatro.d20.dm.DM;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.List;

public class FeatureBehaviorLibraryProductAssetVC extends LibraryProductAssetVC<FeatureBehavior, StoredFeatureBehaviorReference> {
	@Override
	protected String resolveName(StoredFeatureBehaviorReference row) {
		try {
			// Every cell loads the object again through accessObject. Any exception becomes "?",
			// so one bad entry cannot break the table.
			return row.accessObject().getName();
		} catch (Exception fnfe) {
			return "?";
		}
	}

	@Override
	protected String resolveModule(StoredFeatureBehaviorReference row) {
		try {
			return row.accessObject().getGroup();
		} catch (Exception fnfe) {
			return "?";
		}
	}

	protected String resolveType(StoredFeatureBehaviorReference row) {
		try {
			// Unlike name and module, this falls back to "unknown".
			return row.accessObject().getFeature().getFeatureType();
		} catch (Exception e) {
			return "unknown";
		}
	}

	@Override
	protected String resolveCR(StoredFeatureBehaviorReference row) {
		// This asset type has no CR value.
		return null;
	}

	@Override
	protected void writeToBlueprint(ProductBlueprintModel blueprint, List<Short> ids) {
		blueprint.setFeatureBehaviors(ids);
	}

	@Override
	protected List<StoredFeatureBehaviorReference> allItems(DM dm) throws UserVisibleException {
		return dm.accessStoredFeatureBehavior();
	}

	@Override
	protected String peekType() {
		return "Features/Spells";
	}

	@Override
	protected List<StoredFeatureBehaviorReference> readFromBlueprint(DM dm, ProductBlueprintModel blueprint) throws UserVisibleException {
		return readReferences(dm, blueprint);
	}

	/**
	 * Static so callers can resolve the blueprint's ids without a view. It delegates to the
	 * inherited two-argument readReferences with the full stored list.
	 */
	static List<StoredFeatureBehaviorReference> readReferences(DM dm, ProductBlueprintModel blueprint)
			throws UserVisibleException {
		return readReferences(
				dm.accessStoredFeatureBehavior(),
				blueprint.getFeatureBehaviors());
	}

	@Override
	protected AbstractTableModelBackedByList<StoredFeatureBehaviorReference> buildTableModel() {
		return new FeatureBehaviorLibraryProductAssetVC.LibraryEntityTableModel();
	}

	private class LibraryEntityTableModel extends AbstractTableModelBackedByList<StoredFeatureBehaviorReference> {
		@Override
		public Object resolveValue(StoredFeatureBehaviorReference row, int column) {
			switch (column) {
				case 0:
					return resolveName(row);

				case 1:
					return resolveType(row);
				case 2:
					return resolveModule(row);
				// declareColumns defines only columns 0 to 2. Any other index shows "?".
				default:
					return "?";
			}
		}

		@Override
		public String[] declareColumns() {
			return new String[]{"Name", "Type", "Module"};
		}
	}
}
