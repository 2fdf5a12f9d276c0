/*
 * Supplies the creature hooks for ExportStoredRefLogic. References are read from
 * CreatureLibraryProductAssetVC for the blueprint, and files use the d20_ctr extension under the
 * creature category. Names come from getCreatureName on a reference but from getName on a loaded
 * template.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.creature.Console_CreatureLibrary;
import com.calsatro.d20.dm.creature.StoredCreatureTemplateReference;
import com.calsatro.res.server.ResExportables;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.Collections;
import java.util.List;

final class ExportStoredCreatureLogic extends ExportStoredRefLogic<CreatureTemplate, StoredCreatureTemplateReference> {

	@Override
	protected List<StoredCreatureTemplateReference> rallyReferences(DM dm, ProductBlueprintModel blueprint)
			throws UserVisibleException {
		return CreatureLibraryProductAssetVC.readReferences(dm, blueprint);
	}

	@Override
	protected String defineExtension() {
		return "d20_ctr";
	}

	@Override
	protected String defineCategory() {
		return "creature";
	}

	@Override
	protected String deriveName(StoredCreatureTemplateReference reference) {
		return reference.getCreatureName();
	}

	@Override
	protected String deriveName(CreatureTemplate item) {
		return item.getName();
	}

	@Override
	protected boolean hasExportables() {
		return true;
	}

	@Override
	protected void populateExportables(CreatureTemplate item, ResExportables exportables) {
		// The single template is wrapped in a one-element list so the list-based helper in
		// Console_CreatureLibrary fills exportables for this creature alone.
		Console_CreatureLibrary.populateExportablesForCreature(Collections.singletonList(item), exportables);
	}

}
