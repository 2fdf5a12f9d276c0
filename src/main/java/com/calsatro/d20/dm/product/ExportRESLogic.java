/*
 * Copies one category's resource files from the campaign's RES folder into a new subfolder of the
 * export folder, keeping each file's path relative to the RES category folder. ExportRulesLogic
 * also reuses the static copy helper for single files.
 */
package com.calsatro.d20.dm.product;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.control.event.ProgressListener;
import com.calsatro.common.util.Stoppable;
import com.calsatro.d20.dm.DM;
import com.calsatro.res.ValidRESExtensionFilenameFilter;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import org.apache.logging.log4j.Logger;

final class ExportRESLogic {
	private static final Logger lg = LoggingManager.getLogger(ExportRESLogic.class);

	private final String _category;
	private final List<String> _paths;

	ExportRESLogic(String category, List<String> paths) {
		_category = category;
		_paths = paths;
	}

	void export(DM dm, File folder, ProgressListener progress, Stoppable stopper)
			throws UserVisibleException, Stoppable.DeathSignaledException {
		int num = _paths.size();
		if (num == 0) {
			lg.debug("Nothing to export for: " + _category);
			return;
		}

		File subfolder = new File(folder, _category);
		// mkdir fails if the subfolder already exists or the export folder is missing. An empty
		// path list returns before this point and creates nothing.
		if (!subfolder.mkdir())
			throw new UserVisibleException("Failed to create subfolder: " + subfolder.getName());

		File resFolder = dm.accessCampaignConcrete().getRES();
		resFolder = new File(resFolder, _category);
		int i = resFolder.getAbsolutePath().length();

		FilenameFilter filter = new ValidRESExtensionFilenameFilter();
		for (String path : _paths) {
			stopper.throwIfDead();

			File pathFolder = new File(resFolder, path);
			List<File> files = FileLibrary.getDirectoryContent(pathFolder, true, filter);
			for (File file : files) {
				stopper.throwIfDead();

				// i is the length of the RES category folder's path, so the remainder starts at
				// the separator. For example, RES/maps with file RES/maps/dungeon/a.png leaves
				// /dungeon/a.png, which is copied to subfolder/dungeon/a.png.
				String relativePath = file.getAbsolutePath().substring(i);
				File toFile = new File(subfolder, relativePath);
				copy(file, toFile);
			}
		}
	}

	/**
	 * Target parent folders are created before copying, and any failure is rethrown naming both
	 * paths.
	 */
	static void copy(File file, File toFile) throws UserVisibleException {
		if (!file.isFile())
			throw new UserVisibleException("Failed to find source file: " + file.getAbsolutePath());

		try {
			FileLibrary.ensurePathExists(toFile);
			FileLibrary.copyFile(file, toFile);
		} catch (Exception e) {
			throw new UserVisibleException("Failed to copy: " + file.getAbsolutePath() + " to: " + toFile.getAbsolutePath(), e);
		}
	}
}
