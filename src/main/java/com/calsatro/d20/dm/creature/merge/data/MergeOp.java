/*
 * Lists four merge operations, each with a one-character mark and an icon loaded by its lowercased
 * name, for example Merge loads "merge".
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.LAF;

import javax.swing.Icon;

public enum MergeOp {
	Overwrite('>'), Ignore('X'), Merge('+'), Equals('=');

	public final char abbr;

	private MergeOp(char abbr) {
		this.abbr = abbr;
	}

	public String peekIconName() {
		return this.toString().toLowerCase();
	}

	public Icon peekIcon() {
		return LAF.Button.png(peekIconName()).getIcon();
	}
};
