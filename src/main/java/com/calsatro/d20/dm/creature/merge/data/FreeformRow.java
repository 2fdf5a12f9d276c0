/*
 * Orders spell rows by level, then by name ignoring case; both fields must be non-null or
 * compareTo throws a NullPointerException.
 */
package com.calsatro.d20.dm.creature.merge.data;

class FreeformRow implements Comparable<FreeformRow> {

	final Byte _level;
	final String _spellName;

	FreeformRow(Byte level, String spellName) {
		_level = level;
		_spellName = spellName;
	}

	public int compareTo(FreeformRow other) {
		int retv = _level.compareTo(other._level);
		if(retv != 0)
			return retv;

		return _spellName.compareToIgnoreCase(other._spellName);
	}
}
