/*
 * Supplies the feature trigger hooks for ExportStoredRefLogic. References are read from
 * FeatureTriggerLibraryProductAssetVC for the blueprint, and files use the d20_trigger extension
 * under the trigger category. Unlike the other stored-reference exporters, a name joins the
 * trigger's name, source and product, so triggers that share a name but differ in source or
 * product get distinct names.
 */
package com.calsatro.d20.dm.product;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.StoredFeatureTriggerReference;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.portable.D20PortableExport_Items;
import com.calsatro.res.server.ResExportables;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.Collections;
import java.util.List;

public class ExportStoredFeatureTriggerLogic extends ExportStoredRefLogic<FeatureTrigger, StoredFeatureTriggerReference> {


	@Override
	protected List<StoredFeatureTriggerReference> rallyReferences(DM dm, ProductBlueprintModel blueprint)
			throws UserVisibleException {
		return FeatureTriggerLibraryProductAssetVC.readReferences(dm, blueprint);
	}

	@Override
	protected String defineExtension() {
		return "d20_trigger";
	}

	@Override
	protected String defineCategory() {
		return "trigger";
	}

	@Override
	protected String deriveName(StoredFeatureTriggerReference reference) {
		String regex = "[^a-zA-Z0-9.-]";
		String fn = reference.getName()+"_" +reference.getSource()+ "_" +reference.getProduct();
		fn = fn.replaceAll( regex, "_");
		// The returned name is the name, source and product joined by underscores. For example,
		// Trap, Core and Vault give Trap_Core_Vault.
		return ""+reference.getName()+"_" +reference.getSource()+ "_" +reference.getProduct();
	}

	@Override
	protected String deriveName(FeatureTrigger item) {
		String regex = "[^a-zA-Z0-9.-]";
		String fn = item.getName()+"_" +item.getSource()+ "_" +item.getProduct();
		fn = fn.replaceAll( regex, "_");
		return ""+item.getName()+"_" +item.getSource()+ "_" +item.getProduct();
	}

	@Override
	protected boolean hasExportables() {
		return true;
	}

	@Override
	protected void populateExportables(FeatureTrigger item, ResExportables exportables) {
		List<FeatureTrigger> selected = Collections.singletonList(item);
		// Only a trigger that is also an ItemTemplate adds exportables, registered under the
		// D20PortableExport_Items category. Any other trigger leaves the map unchanged.
		if (item instanceof ItemTemplate) {
			D20PortableExport_Items export = new D20PortableExport_Items();
			export.addFeatureTriggerImages(selected);
			exportables.put(export.getCategory(), export);

		}
	}

}
