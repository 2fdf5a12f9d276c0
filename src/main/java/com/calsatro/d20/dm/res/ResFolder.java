/*
 * Tree node data for a RES folder, labelled with its name and marked ' [new]' while not on disk,
 * e.g. 'doors [new]'.
 */
package com.calsatro.d20.dm.res;

import com.calsatro.d20.LAF;

import javax.swing.Icon;

/**
 * A folder in a RES category tree. A folder made in the wizard and not yet on disk shows as new.
 */
final class ResFolder extends ResTreeObject {
	private final boolean _onDisk;

	ResFolder(String name, boolean onDisk) {
		super(name);
		_onDisk = onDisk;
	}

	boolean isOnDisk() {
		return _onDisk;
	}

	Icon peekIcon() {
		return LAF.Icons.loadFolder();
	}

	@Override
	protected String peekBaseName() {
		return _onDisk ? getName() : getName() + " [new]";
	}
}
