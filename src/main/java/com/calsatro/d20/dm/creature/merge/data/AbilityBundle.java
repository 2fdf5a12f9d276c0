/*
 * Holds an ability's score, base and modifier as bytes; equality compares only the score.
 */
package com.calsatro.d20.dm.creature.merge.data;

final class AbilityBundle {

	final byte _val;
	final byte _base;
	final byte _mod;

	AbilityBundle(byte val, byte base, byte mod) {
		_val = val;
		_base = base;
		_mod = mod;
	}

	@Override
	public boolean equals(Object other) {
		return this._val == ((AbilityBundle) other)._val;
	}
}
