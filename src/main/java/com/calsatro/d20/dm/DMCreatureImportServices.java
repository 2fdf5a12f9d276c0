/*
 * Adapts the DM to the plugin API's CreatureImportServices, so a creature import plugin can add
 * creatures, let the user pick files, reach the class, skill and spell binders, anchor its dialogs
 * and import images. Errors from creature creation are shown to the user as dialogs and not passed
 * back to the plugin.
 */
package com.calsatro.d20.dm;

import com.ralvavia.plugin.api.CreatureImportServices;
import com.ralvavia.plugin.api.ImageImportService;
import com.ralvavia.plugin.api.ImportCreaturePlugin;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.util.FileFilterForExtension;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.creatureclass.CreatureClassBinder;
import com.calsatro.d20.common.game.skill.SkillBinder;
import com.calsatro.d20.common.game.spell.SpellBinder;
import com.calsatro.d20.dm.console.creature.CreateCreatureTask;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

public final class DMCreatureImportServices implements CreatureImportServices {
	
	private final DM _dm;
	
	public DMCreatureImportServices(DM dm) {
		_dm = dm;
	}
	
	public void addCreatures(List<CreatureTemplate> ctrList) {
		try {
			// Differs from addCreature only in the third argument. On failure it logs the whole
			// list and shows the message over the app blocker view.
			CreateCreatureTask.addCreatures(_dm, ctrList, false, true);
		} catch(UserVisibleException e) {
			LoggingManager.warn(DMCreatureImportServices.class, "Failed to addCreatures: "+ObjectLibrary.formatList(ctrList, ", "), e);
			D20LF.Dlg.showError(_dm.accessAppBlockerView(), e.getMessage());
		}
	}
	
	public void addCreature(CreatureTemplate ctr) {
		try {
			CreateCreatureTask.addCreatures(_dm, Collections.singletonList(ctr), true, true);
		} catch (UserVisibleException e) {
			// Errors from a single add go to a dialog on the main frame, not the blocker view.
			D20LF.Dlg.showError(_dm.accessFrame(), e);
		}
	}

	@Override
	public List<File> chooseFiles(ImportCreaturePlugin plugin) {
		List<File> files = new ArrayList<>();
		try {
			FileFilterForExtension filter = plugin.getPluginFileFilter();
			File[] selectedFiles = D20LF.Dlg.showFileMultiOpen(_dm, _dm.accessAppBlockerView(),
					plugin.getClass().getName(), filter.getExtension(), "Import", filter);
			for(File file: selectedFiles) {
				files.add(file);
			}
		} catch (UserCancelledException uce) {
			return Collections.emptyList();
		}
		return files;
	}

	@Override
	public CreatureClassBinder accessClasses() {
		return _dm.accessBinder_CreatureClass();
	}
	
	@Override
	public SkillBinder accessSkills() {
		return _dm.accessBinder_Skill();
	}
	
	@Override
	public SpellBinder accessSpells() {
		return _dm.accessBinder_Spell();
	}

	@Override
	public JComponent accessAnchor() {
		return _dm.accessAppBlockerView();
	}

	@Override
	public ImageImportService accessImageService() {
		// The DM itself serves as the image import service.
		return _dm;
	}
}
