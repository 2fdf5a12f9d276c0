/*
 * Library asset picker for feature triggers. It lists the DM's stored feature triggers, reads the
 * selection from the blueprint's feature trigger ids, and writes the chosen ids back. The table
 * shows name, type and source in three columns, each read by opening the stored object, with
 * "unknown" shown when that fails.
 */
package com.calsatro.d20.dm.product;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.StoredFeatureTriggerReference;
import com.calsatro.d20.dm.DM;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.List;

public class FeatureTriggerLibraryProductAssetVC extends LibraryProductAssetVC<FeatureTrigger, StoredFeatureTriggerReference> {
	@Override
	protected String resolveName(StoredFeatureTriggerReference row) {
		try {
			// Every cell loads the object again through accessObject. Any exception becomes
			// "unknown" rather than breaking the table.
			return row.accessObject().getName();
		} catch (Exception fnfe) {
			return "unknown";
		}
	}

	@Override
	protected String resolveModule(StoredFeatureTriggerReference row) {
		try {
			// The Module column shows the trigger's source.
			return row.accessObject().getSource();
		} catch (Exception fnfe) {
			return "unknown";
		}
	}

	protected String resolveType(StoredFeatureTriggerReference row) {
		try {
			return row.accessObject().getType();
		} catch (Exception e) {
			return "unknown";
		}
	}

	@Override
	protected String resolveCR(StoredFeatureTriggerReference row) {
		// This asset type has no CR value.
		return null;
	}

	@Override
	protected void writeToBlueprint(ProductBlueprintModel blueprint, List<Short> ids) {
		blueprint.setFeatureTriggers(ids);
	}

	@Override
	protected List<StoredFeatureTriggerReference> allItems(DM dm) throws UserVisibleException {
		return dm.accessStoredFeatureTrigger();
	}

	@Override
	protected String peekType() {
		return "Traits/Items";
	}

	@Override
	protected List<StoredFeatureTriggerReference> readFromBlueprint(DM dm, ProductBlueprintModel blueprint) throws UserVisibleException {
		return readReferences(dm, blueprint);
	}

	/**
	 * Static so it can be called without an instance. It passes the full stored list and the
	 * blueprint's ids to the inherited two-argument readReferences.
	 */
	static List<StoredFeatureTriggerReference> readReferences(DM dm, ProductBlueprintModel blueprint)
			throws UserVisibleException {
		return readReferences(
				dm.accessStoredFeatureTrigger(),
				blueprint.getFeatureTriggers());
	}

	@Override
	protected AbstractTableModelBackedByList<StoredFeatureTriggerReference> buildTableModel() {
		return new FeatureTriggerLibraryProductAssetVC.LibraryEntityTableModel();
	}

	private class LibraryEntityTableModel extends AbstractTableModelBackedByList<StoredFeatureTriggerReference> {
		@Override
		public Object resolveValue(StoredFeatureTriggerReference row, int column) {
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
