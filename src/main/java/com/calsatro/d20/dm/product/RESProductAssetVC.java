/*
 * Turns a category folder of the campaign's RES tree into the rows a product can include.
 * availableItems walks every subfolder under it, depth first. removeSuperfluousItems hides folders
 * already covered by an assigned one. Subclasses only name the category, through peekCategory.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.dm.DM;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Image folders of one resource category of the campaign (e.g. "CTR"); a row is a folder relative
 * to the category's folder, exported with everything under it (ExportRESLogic).
 */
abstract class RESProductAssetVC extends TabularProductAssetVC<String> {

	protected abstract String peekCategory();

	private static final class FolderTableModel extends AbstractTableModelBackedByList<String> {
		@Override
		public Object resolveValue(String row, int column) {
			return row;
		}

		@Override
		public String[] declareColumns() {
			return new String[]{"Folder"};
		}
	}

	@Override
	protected final AbstractTableModelBackedByList<String> buildTableModel() {
		return new FolderTableModel();
	}

	@Override
	protected final List<String> availableItems(DM dm) throws UserVisibleException {
		final File root = new File(dm.accessCampaignConcrete().getRES(), peekCategory());
		final List<String> folders = new ArrayList<String>();
		collect(root, "", folders);
		return folders;
	}

	private static void collect(File dir, String prefix, List<String> folders) {
		// listFiles returns null when the folder is missing or unreadable, so a category without a
		// folder simply offers nothing.
		final File[] children = dir.listFiles(File::isDirectory);
		if (null == children)
			return;
		for (File child : children) {
			// Paths use the platform separator and parents come before their children, e.g.
			// 'dungeon' then 'dungeon/doors' on Unix.
			final String path = prefix + child.getName();
			folders.add(path);
			collect(child, path + File.separator, folders);
		}
	}

	/**
	 * A folder already assigned also covers the folders inside it.
	 */
	@Override
	protected final List<String> removeSuperfluousItems(List<String> availItems, List<String> alreadyAssigned) {
		final List<String> survivors = new ArrayList<String>();
		for (String avail : availItems) {
			boolean covered = false;
			// Appending the separator keeps 'dungeon' from covering 'dungeon2' while it still
			// covers 'dungeon/doors'.
			for (String assigned : alreadyAssigned)
				if (avail.equals(assigned) || avail.startsWith(assigned + File.separator)) {
					covered = true;
					break;
				}
			if (!covered)
				survivors.add(avail);
		}
		return survivors;
	}
}
