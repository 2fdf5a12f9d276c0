/*
 * Loads one icon per status from the image files of a folder, keyed by file name without
 * extension, and serves them by status name. Lookups ignore case, and an unknown name gets a blank
 * icon rather than null.
 */
package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.D20LF;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ImageIcon;

/**
 * The statuses a creature can be given, each with its icon, read from the image files of one
 * folder: the file name without its extension is the status name.
 */
public class CreatureStatusBinder {
	private static final String[] EXTENSIONS = { ".png", ".gif", ".jpg" };

	/**
	 * Case-insensitive keys, so "Prone.png" is found as "prone"; a later file whose name differs
	 * only in case or extension replaces the earlier one.
	 */
	private final Map<String, ImageIcon> _icons = new TreeMap<String, ImageIcon>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * A 16 by 16 transparent image returned for unknown statuses.
	 */
	private final ImageIcon _blank = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

	/**
	 * The statuses of the "status" image folder.
	 */
	public CreatureStatusBinder() {
		this(new File(D20LF.Pth.img() + "status"));
	}

	public CreatureStatusBinder(File folder) {
		File[] files = folder.listFiles();
		// listFiles gives null when the folder is missing or unreadable, which leaves no statuses.
		if (files == null)
			return;
		for (File file : files) {
			String name = file.getName();
			for (String ext : EXTENSIONS)
				if (file.isFile() && name.toLowerCase().endsWith(ext))
					_icons.put(name.substring(0, name.length() - ext.length()), new ImageIcon(file.getPath()));
		}
	}

	/**
	 * The status names in name order.
	 */
	public List<String> getImageNames() {
		// A new list, so callers cannot change the map through it.
		return new ArrayList<String>(_icons.keySet());
	}

	public boolean hasStatus(String name) {
		return _icons.containsKey(name);
	}

	/**
	 * The icon of the status, a blank one for an unknown status.
	 */
	public ImageIcon accessIcon(String name) {
		ImageIcon icon = _icons.get(name);
		return icon == null ? _blank : icon;
	}

	public Image accessImage(String name) {
		return accessIcon(name).getImage();
	}
}
