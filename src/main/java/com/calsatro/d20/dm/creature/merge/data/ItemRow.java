/*
 * Sorts rows by level first, then by spell name without regard to case; a null level or name makes
 * compareTo throw.
 */
package com.calsatro.d20.dm.creature.merge.data;

class ItemRow implements Comparable<ItemRow> {

	final Byte _level;
	final String _spellName;

	ItemRow(Byte level, String spellName) {
		_level = level;
		_spellName = spellName;
	}

	public int compareTo(ItemRow other) {
		int retv = _level.compareTo(other._level);
		if(retv != 0)
			return retv;

		return _spellName.compareToIgnoreCase(other._spellName);
	}
}
