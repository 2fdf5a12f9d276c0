/*
 * Connects stored scripts to the library asset view. Items come from the DM's stored scripts, the
 * blueprint's script ids are resolved into references on load, and the chosen ids are written back
 * on save. Both name and module show the referenced script's name, with "unknown" when it cannot
 * be loaded.
 */
package com.calsatro.d20.dm.product;

import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.model.script.StoredScriptReference;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.List;

public class ScriptLibraryProductAsset
        extends LibraryProductAssetVC<Script, StoredScriptReference> {
    /**
     * Resolves the blueprint's script ids against the DM's full stored-script list through the
     * inherited helper. It is static, so no view instance is needed.
     */
    static List<StoredScriptReference> readReferences(DM dm, ProductBlueprintModel blueprint) throws UserVisibleException {
        return readReferences(dm.accessStoredScript(), blueprint.getScripts());
    }

    @Override
    protected String resolveName(StoredScriptReference walker) {
        try {
            return walker.accessObject().getName();
        } catch (Exception e) {
            return "unknown";
        }
    }

    @Override
    protected String resolveModule(StoredScriptReference walker) {
        try {
            return walker.accessObject().getName();
        } catch (Exception e) {
            return "unknown";
        }
    }

    @Override
    protected String resolveCR(StoredScriptReference walker) {
        // No CR value is given for scripts.
        return null;
    }

    @Override
    protected void writeToBlueprint(ProductBlueprintModel blueprint, List<Short> ids) {
        blueprint.setScripts(ids);
    }

    @Override
    protected List<StoredScriptReference> allItems(DM dm) throws UserVisibleException {
        return dm.accessStoredScript();
    }

    @Override
    protected String peekType() {
        return "Script";
    }

    @Override
    protected List<StoredScriptReference> readFromBlueprint(DM dm, ProductBlueprintModel blueprint) throws UserVisibleException {
        return readReferences(dm, blueprint);
    }
}
