/*
 * Decides which files a Swing file chooser lists and what label it shows for them. Both accept and
 * getDescription treat a wildcard extension as matching everything, and accept compares the end of
 * the file name against the stored extension without regard to case.
 */
package com.calsatro.common.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter for one extension, e.g. ("d20_ctr", "Native creature format"). The
 * extension "*" or "*.*" accepts every file. Directories are always shown so the user can
 * browse.
 */
public class FileFilterForExtension extends FileFilter {
	private final String _extension;
	private final String _description;

	public FileFilterForExtension(String extension, String description) {
		_extension = extension;
		_description = description;
	}

	/**
	 * @return the extension without the leading dot
	 */
	public String getExtension() {
		return _extension;
	}

	private boolean acceptsAll() {
		return "*".equals(_extension) || "*.*".equals(_extension);
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory() || acceptsAll())
			return true;
		// The dot is added so that a name merely ending in the same letters does not match. For
		// "d20_ctr", "ORC.D20_CTR" passes but "orcd20_ctr" does not.
		return file.getName().toLowerCase().endsWith("." + _extension.toLowerCase());
	}

	@Override
	public String getDescription() {
		return _description + (acceptsAll() ? " (*.*)" : " (*." + _extension + ")");
	}
}
