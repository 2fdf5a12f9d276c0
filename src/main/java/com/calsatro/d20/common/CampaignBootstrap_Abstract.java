/*
 * Derives a campaign's folders and files from one root fixed at construction. Subclasses supply
 * only the parent of the prefs folder, and preferences.xml and addons.xml sit inside that prefs
 * folder. The getters build new File objects and never touch the disk. ensureFolders is the one
 * method that creates folders, and the temp folder is not among the ones it creates.
 */
package com.calsatro.d20.common;

import java.io.File;

/**
 * Folder layout shared by both apps: everything hangs off the campaign root, except the
 * preferences, whose parent each side defines.
 */
public abstract class CampaignBootstrap_Abstract {

	protected final File _root;

	protected CampaignBootstrap_Abstract(File root) {
		_root = root;
	}

	public File getRoot() {
		return _root;
	}

	/**
	 * The RES images, one sub-folder per category.
	 */
	public File getRES() {
		return new File(_root, "res");
	}

	public File getGameFolder() {
		return new File(_root, "game");
	}

	public File getTempRootFolder() {
		return new File(_root, "temp");
	}

	protected abstract File getPrefFolderParent();

	public File getPrefFolder() {
		return new File(getPrefFolderParent(), "prefs");
	}

	public File getPrefFile() {
		return new File(getPrefFolder(), "preferences.xml");
	}

	public File getAddOnsFile() {
		return new File(getPrefFolder(), "addons.xml");
	}

	/**
	 * Creates the root, RES, game and preference folders where they are missing.
	 */
	public void ensureFolders() {
		for (File folder : new File[] { _root, getRES(), getGameFolder(), getPrefFolder() })
			folder.mkdirs();
	}
}
