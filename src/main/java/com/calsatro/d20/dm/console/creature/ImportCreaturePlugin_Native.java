/*
 * Imports creatures from native-format files. The user picks files, and each file is read as a
 * GlavBall archive. Its entities are loaded into the resource store, and the creature templates
 * inside are pulled out and re-linked through the wiring that the load returns. Legacy files are
 * converted first, after the user agrees. A failure in one file is reported, and the remaining
 * files still load.
 */
package com.calsatro.d20.dm.console.creature;

import com.ralvavia.plugin.api.CreatureImportServices;
import com.ralvavia.plugin.api.ImportCreatureException;
import com.ralvavia.plugin.api.ImportCreaturePlugin;
import com.ralvavia.plugin.api.ImportMessageLog;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.util.FileFilterForExtension;
import com.calsatro.common.util.GlavBall;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.portable.DecisionVC_AcceptUploadedCreature;
import com.calsatro.res.server.ResWiring;
import com.sengent.common.FileLibrary;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImportCreaturePlugin_Native implements ImportCreaturePlugin {
	private final DM _dm;

	ImportCreaturePlugin_Native(DM dm) {
		_dm = dm;
	}

	@Override
	public String getPluginName() {
		return "D20PRO";
	}

	@Override
	public List<CreatureTemplate> importCreatures(CreatureImportServices svc, ImportMessageLog log) throws ImportCreatureException {
		List<File> files = svc.chooseFiles(this);

		List<CreatureTemplate> creatures = new ArrayList<>();

		// Each file is handled on its own. An exception is logged and shown to the user, and the
		// loop goes on, so the returned list holds creatures only from the files that succeeded.
		for (File f : files) {
			try {
				creatures.addAll(importd20Pro(svc, f));
			} catch (Exception e) {
				String msg = "Failed to import creature from " + f.getAbsolutePath();
				LoggingManager.severe(ImportCreaturePlugin_Native.class, msg, e);
				D20LF.Dlg.showError(_dm.accessAppBlockerView(), msg, e);
			}
		}

		return creatures;
	}

	public List<CreatureTemplate> importd20Pro(final CreatureImportServices svc, File file) throws Exception {
		// Legacy files are converted to a GlavBall file before parsing. Declining, or a failed
		// conversion, returns an empty list rather than throwing, so importCreatures treats it as
		// a file with no creatures.
		if (Console_AbstractLibrary.isLegacy(file)) {

			Component anchor = svc.accessAnchor();
			boolean descision = D20LF.Dlg.showConfirmation(anchor, "This file appears to be a legacy D20PRO Creature.  Attempt to convert it?");

			if (!descision) {
				String message = "Failed to convert legacy Creature";
				LoggingManager.warn(ImportCreaturePlugin_Native.class, message);
				D20LF.Dlg.showError(anchor, message);
				return Collections.emptyList();
			}

			try {
				file = Console_AbstractLibrary.convertZipToGlavBall(file);
			} catch (Exception e) {
				String message = "Failed to convert legacy Creature";
				LoggingManager.warn(ImportCreaturePlugin_Native.class, message, e);
				D20LF.Dlg.showError(anchor, message, e);
				return Collections.emptyList();
			}
		}

		final byte[] data = FileLibrary.getBytesFromSmallFile(file);
		final GlavBall glavball = new GlavBall(data);
		// The wiring produced by this entity import is what rewireCreatures applies to the
		// extracted templates, so this step must run before the rewire.
		final ResWiring wiring = _dm.accessRES().importCategoryEntities(glavball, _dm.getCryptPacket(), false);

		System.out.println("wiring " + wiring.toString());
		final List<CreatureTemplate> templates = DecisionVC_AcceptUploadedCreature.extractTemplates(_dm, glavball);
		System.out.println("extract complete. Found " + templates.size() + " importable objects");
		DecisionVC_AcceptUploadedCreature.rewireCreatures(templates, wiring);
		System.out.println("rewiring of " + templates.size() + " objects complete");
		LoggingManager.info(ImportCreaturePlugin_Native.class, "Imported creatures: " + ObjectLibrary.formatCollection(templates, ", "));

		return templates;
	}

	/**
	 * Returned by getPluginFileFilter to describe the files this plugin reads, by the d20_ctr
	 * extension.
	 */
	public static final class NativeFileFilter extends FileFilterForExtension {
		public NativeFileFilter() {
			super("d20_ctr", "Native D20PRO format");
		}
	}

	@Override
	public FileFilterForExtension getPluginFileFilter() {
		return new NativeFileFilter();
	}
}
