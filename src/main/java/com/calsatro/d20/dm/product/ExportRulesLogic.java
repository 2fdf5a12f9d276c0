/*
 * Copies the rule files the user selected from the campaign's RES/ManuallySpecified folder into a
 * new ManuallySpecified subfolder of the export folder. Selected keys become filenames through
 * ProductBlueprintModel.generateRulesMapping, and ExportRESLogic.copy does each copy.
 */
package com.calsatro.d20.dm.product;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.control.event.ProgressListener;
import com.calsatro.common.util.Stoppable;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

final class ExportRulesLogic {
	private static final Logger lg = LoggingManager.getLogger(ExportRulesLogic.class);

	private final Set<String> _rules;

	ExportRulesLogic(Set<String> rules) {
		_rules = rules;
	}

	void export(DM dm, File folder, ProgressListener progress, Stoppable stopper)
			throws UserVisibleException, Stoppable.DeathSignaledException {
		if (_rules.isEmpty()) {
			lg.debug("No rules to export");
			return;
		}

		String category = "ManuallySpecified";
		File subfolder = new File(folder, category);
		// As with the RES export, this fails if the subfolder already exists.
		if (!subfolder.mkdir())
			throw new UserVisibleException("Failed to create subfolder: " + subfolder.getName());

		Map<String, String> mapping = ProductBlueprintModel.generateRulesMapping();
		File resFolder = dm.accessCampaignConcrete().getRES();
		resFolder = new File(resFolder, category);

		// Walking KEYS rather than _rules fixes the copy order and skips any selected key that
		// KEYS does not list.
		for (String key : ProductBlueprintModel.KEYS) {
			stopper.throwIfDead();

			if (_rules.contains(key)) {
				String filename = mapping.get(key);
				lg.debug("Including: " + filename);

				File file = new File(resFolder, filename);
				File toFile = new File(subfolder, filename);
				ExportRESLogic.copy(file, toFile);
			}
		}
	}
}
