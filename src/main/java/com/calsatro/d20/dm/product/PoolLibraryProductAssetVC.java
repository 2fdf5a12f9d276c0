/*
 * Lets a product blueprint list stored pools. It lists the DM's stored pool references, labels
 * each one by the pool's name and template name, and saves the chosen short ids into the
 * blueprint's pool list. Reading back maps those ids to stored references through the base class
 * helper.
 */
package com.calsatro.d20.dm.product;

import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.StoredPoolReference;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.List;

public class PoolLibraryProductAssetVC extends LibraryProductAssetVC<Pool, StoredPoolReference> {


	@Override
	protected String resolveName(StoredPoolReference row) {
		// Any failure loading the pool gives "unknown" instead of an exception.
		try {
			return row.accessObject().getName();
		} catch (Exception e) {
			return "unknown";
		}
	}

	@Override
	protected String resolveModule(StoredPoolReference row) {
		try {
			return row.accessObject().getTemplateName();
		} catch (Exception e) {
			return "unknown";
		}
	}


	/**
	 * Pools give no CR, so null is returned.
	 */
	@Override
	protected String resolveCR(StoredPoolReference storedPoolReference) {
		return null;
	}

	@Override
	protected void writeToBlueprint(ProductBlueprintModel blueprint, List<Short> ids) {
		blueprint.setPools(ids);
	}

	@Override
	protected List<StoredPoolReference> allItems(DM dm) throws UserVisibleException {
		return dm.accessStoredPool();
	}

	@Override
	protected String peekType() {
		return "Pool";
	}

	@Override
	protected List<StoredPoolReference> readFromBlueprint(DM dm, ProductBlueprintModel blueprint) throws UserVisibleException {
		return readReferences(dm, blueprint);
	}

	/**
	 * Static, so it can be called without an instance; it matches the blueprint's pool ids against
	 * the DM's stored pools.
	 */
	static List<StoredPoolReference> readReferences(DM dm, ProductBlueprintModel blueprint) throws UserVisibleException {
		return LibraryProductAssetVC.readReferences(dm.accessStoredPool(), blueprint.getPools());
	}

}
