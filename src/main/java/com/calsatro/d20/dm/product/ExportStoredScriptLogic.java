/*
 * Supplies the script settings for the generic stored-reference export. The references come from
 * the blueprint through ScriptLibraryProductAsset.readReferences. Each script is written into a
 * "script" subfolder with the extension "d20_script", and the reference or the script supplies its
 * name through getName.
 */
package com.calsatro.d20.dm.product;

import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.model.script.StoredScriptReference;
import com.calsatro.d20.dm.DM;
import com.calsatro.res.server.ResExportables;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.Collections;
import java.util.List;

public class ExportStoredScriptLogic extends ExportStoredRefLogic<Script, StoredScriptReference> {
	@Override
	protected List<StoredScriptReference> rallyReferences(DM dm, ProductBlueprintModel blueprint) throws UserVisibleException {
		return ScriptLibraryProductAsset.readReferences(dm, blueprint);
	}

	@Override
	protected String defineExtension() {
		// The base class uses this extension both for the outer archive and for the inner XML
		// file. For example, a script named Init becomes script/Init.d20_script.
		return "d20_script";
	}

	@Override
	protected String defineCategory() {
		return "script";
	}

	@Override
	protected String deriveName(StoredScriptReference reference) {
		return reference.getName();
	}

	@Override
	protected String deriveName(Script item) {
		return item.getName();
	}

	@Override
	protected boolean hasExportables() {
		// Because this returns true, the base export creates a ResExportables and exports it
		// before it writes the script XML.
		return true;
	}

	@Override
	protected void populateExportables(Script item, ResExportables exportables) {
		Collections.singletonList(item);
	}
}
