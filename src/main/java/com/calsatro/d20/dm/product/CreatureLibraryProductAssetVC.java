/*
 * Adapts stored creatures to the generic library asset view: each row's name, module and challenge
 * rating come straight from the reference, and the blueprint stores the chosen creatures as a list
 * of short ids. readReferences resolves those ids against every creature the DM has stored.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.creature.StoredCreatureTemplateReference;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.List;

final class CreatureLibraryProductAssetVC
	extends
		LibraryProductAssetVC<CreatureTemplate, StoredCreatureTemplateReference> {

	@Override
	protected String resolveName(final StoredCreatureTemplateReference row) {
		return row.getCreatureName();
	}

	@Override
	protected String resolveModule(final StoredCreatureTemplateReference row) {
		return row.getCreatureModuleName();
	}

	@Override
	protected String resolveCR(final StoredCreatureTemplateReference row) {
		return row.getCreatureCR();
	}

	@Override
	protected String peekType() {
		return "Creature";
	}

	@Override
	protected void writeToBlueprint(
		final ProductBlueprintModel blueprint,
		final List<Short> ids) {
		blueprint.setCreatures(ids);
	}
	
	@Override
	protected List<StoredCreatureTemplateReference> allItems(final DM dm)
		throws UserVisibleException {
		return dm.accessStoredCreatures();
	}

	/**
	 * Static so other code can resolve a blueprint's creatures without an instance of this view;
	 * it pairs the DM's full creature list with the blueprint's ids.
	 */
	static List<StoredCreatureTemplateReference> readReferences(
		final DM dm,
		final ProductBlueprintModel blueprint)
		throws UserVisibleException {
		return readReferences(dm.accessStoredCreatures(), blueprint.getCreatures());
	}

	@Override
	protected List<StoredCreatureTemplateReference> readFromBlueprint(
		final DM dm,
		final ProductBlueprintModel blueprint)
		throws UserVisibleException {
		return readReferences(dm, blueprint);
	}
}
