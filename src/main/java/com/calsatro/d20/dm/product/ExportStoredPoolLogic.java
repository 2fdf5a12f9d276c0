/*
 * Supplies the pool settings for the generic stored-reference export. The references come from the
 * blueprint through PoolLibraryProductAssetVC.readReferences. Each pool is written into a "pool"
 * subfolder with the extension "d20_pool", and the reference or the pool supplies its name through
 * getName.
 */
package com.calsatro.d20.dm.product;

import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.StoredPoolReference;
import com.calsatro.d20.dm.DM;
import com.calsatro.res.server.ResExportables;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.Collections;
import java.util.List;

public class ExportStoredPoolLogic extends ExportStoredRefLogic<Pool, StoredPoolReference> {
	@Override
	protected List<StoredPoolReference> rallyReferences(DM dm, ProductBlueprintModel blueprint) throws UserVisibleException {
		return PoolLibraryProductAssetVC.readReferences(dm, blueprint);
	}

	@Override
	protected String defineExtension() {
		// The base class uses this extension twice: once for the outer archive name and once for
		// the XML file inside it. For example, a pool named Cave becomes pool/Cave.d20_pool.
		return "d20_pool";
	}

	@Override
	protected String defineCategory() {
		return "pool";
	}

	@Override
	protected String deriveName(StoredPoolReference reference) {
		return reference.getName();
	}

	@Override
	protected String deriveName(Pool item) {
		return item.getName();
	}

	@Override
	protected boolean hasExportables() {
		// Because this returns true, the base export creates a ResExportables and exports it into
		// the temp directory before it writes the pool XML.
		return true;
	}

	@Override
	protected void populateExportables(Pool item, ResExportables exportables) {
		Collections.singletonList(item);
	}
}
