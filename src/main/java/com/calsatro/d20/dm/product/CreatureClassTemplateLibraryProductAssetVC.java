/*
 * Adapts stored creature class templates to the generic library asset view, supplying how to list
 * them, label rows, and read or write their ids in a product blueprint. Names and sources are
 * fetched by loading each template, and any failure there shows "unknown" instead of breaking the
 * list.
 */
package com.calsatro.d20.dm.product;

import com.ralvavia.temp_extraction.plugin.feature.model.creatureclasstemplate.StoredCreatureClassTemplateReference;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.List;

public class CreatureClassTemplateLibraryProductAssetVC extends LibraryProductAssetVC<CreatureClassTemplate, StoredCreatureClassTemplateReference> {

	@Override
	protected String resolveName(StoredCreatureClassTemplateReference row) {
		// accessObject loads the template, so any exception from it is caught and the row still
		// gets a label.
		try {
			return row.accessObject().getName();
		}catch(Exception e){
			return "unknown";
		}
	}

	@Override
	protected String resolveModule(StoredCreatureClassTemplateReference row) {
		try {
			return row.accessObject().getSource();
		}catch(Exception e){
			return "unknown";
		}
	}

	@Override
	protected void writeToBlueprint(ProductBlueprintModel blueprint, List<Short> ids) {
		blueprint.setCreatureClassTemplates(ids);
	}

	@Override
	protected List<StoredCreatureClassTemplateReference> allItems(DM dm) throws UserVisibleException {
		return dm.accessStoredCreatureClassTemplates();
	}

	@Override
	protected String peekType() {
		return "CreatureClassTemplate";
	}

	/**
	 * Templates carry no challenge rating, so this column is left empty.
	 */
	@Override
	protected String resolveCR(StoredCreatureClassTemplateReference row) {
		return null;
	}

	@Override
	protected List<StoredCreatureClassTemplateReference> readFromBlueprint(DM dm, ProductBlueprintModel blueprint) throws UserVisibleException {
		return readReferences(dm, blueprint);
	}

	/**
	 * Matches the DM's full list of stored templates against the short ids recorded in the
	 * blueprint, using the inherited two-argument readReferences.
	 */
	static List<StoredCreatureClassTemplateReference> readReferences(DM dm, ProductBlueprintModel blueprint) throws UserVisibleException {
		return readReferences(dm.accessStoredCreatureClassTemplates(), blueprint.getCreatureClassTemplates());
	}
}
