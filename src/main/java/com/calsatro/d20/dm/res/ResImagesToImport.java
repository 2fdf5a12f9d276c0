/*
 * Carries the import wizard's choice to the copy step. importImages resolves the destination under
 * the wizard's folder and copies each chosen file or directory into it. It then rescans the
 * category and tells the DM that resources changed.
 */
package com.calsatro.d20.dm.res;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * What the import wizard commits: the destination folder, as the path of tree folders from the
 * category root, and the chosen files and directories. Directories are copied with their image
 * files and sub-folders; other files are skipped.
 */
final class ResImagesToImport {
	private final List<ResFolder> _path;
	private final List<File> _files;

	ResImagesToImport(List<ResFolder> path, List<File> files) {
		_path = path;
		_files = files;
	}

	/**
	 * The destination relative to the category root, e.g. "dungeon/doors"; empty for the root
	 * itself, which is the first folder of the path.
	 */
	String peekDestination() {
		StringBuilder dest = new StringBuilder();
		// Starts at 1 to skip the root; e.g. root, dungeon, doors gives 'dungeon/doors'.
		for (int i = 1; i < _path.size(); i++) {
			if (dest.length() > 0)
				dest.append('/');
			dest.append(_path.get(i).getName());
		}
		return dest.toString();
	}

	/**
	 * Copies everything into the RES folder, then rescans the category so the new images get IDs.
	 */
	void importImages(ImportResImagesWizard wizard) throws UserVisibleException {
		File dest = wizard.defineDestination();
		String relative = peekDestination();
		if (!relative.isEmpty())
			dest = new File(dest, relative);

		try {
			// The first failing copy stops the loop; files copied before it stay in place and no
			// scan runs.
			for (File file : _files)
				copy(file, dest);
		} catch (IOException ioe) {
			throw new UserVisibleException("Failed to copy images into " + dest.getAbsolutePath(), ioe);
		}

		try {
			wizard._dm.accessRES().scanForChanges(wizard._category);
		} catch (IOException ioe) {
			throw new UserVisibleException("Failed to scan the imported images", ioe);
		}
		// Runs only after the scan succeeded.
		wizard._dm.recognizeResourceRefresh();
	}

	private static void copy(File from, File toDir) throws IOException {
		// A directory becomes a same-named folder under toDir, so importing 'tiles' into the
		// destination yields destination/tiles/...
		File to = new File(toDir, from.getName());
		if (from.isDirectory()) {
			for (File child : ImportResImagesWizard.getDirectoryContent(from))
				copy(child, to);
		} else {
			LoggingManager.debug(ResImagesToImport.class, "Importing " + from + " to " + to);
			// Makes sure the target's folders exist before the copy.
			FileLibrary.ensurePathExists(to);
			FileLibrary.copyFile(from, to);
		}
	}
}
