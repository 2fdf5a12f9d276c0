/*
 * Supplies the creature class template hooks for ExportStoredRefLogic. References come from
 * CreatureClassTemplateLibraryProductAssetVC for the blueprint, and files use the d20_cts
 * extension under the creatureclasstemplate category. Names come from getName on both the
 * reference and the loaded template, and hasExportables reports true for this type.
 */
package com.calsatro.d20.dm.product;

import com.ralvavia.temp_extraction.plugin.feature.model.creatureclasstemplate.StoredCreatureClassTemplateReference;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.res.server.ResExportables;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.Collections;
import java.util.List;

public class ExportStoredCreatureClassTemplateLogic
		extends ExportStoredRefLogic<CreatureClassTemplate, StoredCreatureClassTemplateReference> {

	@Override
	protected List<StoredCreatureClassTemplateReference> rallyReferences(DM dm, ProductBlueprintModel blueprint)
			throws UserVisibleException {
		return CreatureClassTemplateLibraryProductAssetVC.readReferences(dm, blueprint);
	}

	@Override
	protected String defineExtension() {
		return "d20_cts";
	}

	@Override
	protected String defineCategory() {
		return "creatureclasstemplate";
	}

	@Override
	protected String deriveName(StoredCreatureClassTemplateReference reference) {
		return reference.getName();
	}

	@Override
	protected String deriveName(CreatureClassTemplate item) {
		return item.getName();
	}

	@Override
	protected boolean hasExportables() {
		return true;
	}

	@Override
	protected void populateExportables(CreatureClassTemplate item, ResExportables exportables) {
		item.setEncrypted(false);
		Collections.singletonList(item);
	}

}
