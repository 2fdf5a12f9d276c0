/*
 * Copies the per-day and known spell tables of a spellcasting capability for each class level.
 * Every returned row is widened to the longest row seen, so callers get arrays of one length at
 * any level. The constructor must read all class levels before that length is known, and row then
 * clamps the requested caster level into the table.
 */
package com.calsatro.d20.common.game.spell;

import com.calsatro.d20.common.creature.capability.CreatureCapabilityTemplate_SpellCaster;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The spell slots per day and the spells known of a spellcasting class, level by class level, as
 * one caster at its caster level uses them. The rows per spell level all have the same length,
 * so a level the class lacks counts zero.
 */
public class SpellsPerDay implements Serializable {
	private static final long serialVersionUID = -2203622001764458651L;

	private final byte[][] _perDay;

	private final byte[][] _known;

	private final int _casterLevel;

	private final int _spellLevels;

	public SpellsPerDay(CreatureCapabilityTemplate_SpellCaster caster, int casterLevel) {
		int classLevels = caster.accessMaxClassLevel();
		_perDay = new byte[classLevels][];
		_known = new byte[classLevels][];
		int spellLevels = 0;
		for (int level = 1; level <= classLevels; level++) {
			_perDay[level - 1] = caster.accessSpellsPerDay(level);
			_known[level - 1] = caster.accessSpellsKnown(level);
			// The result is the longest row across both tables; rows of lengths 2, 4 and 5 give 5.
			spellLevels = Math.max(spellLevels, Math.max(_perDay[level - 1].length, _known[level - 1].length));
		}
		_spellLevels = spellLevels;
		_casterLevel = casterLevel;
	}

	/**
	 * How many spell levels the class has, level 0 included.
	 */
	public int accessMaxSpellLevel() {
		return _spellLevels;
	}

	private byte[] row(byte[][] table, int casterLevel) {
		// With no class levels, or a caster level below 1, every spell level counts zero.
		if (table.length == 0 || casterLevel < 1)
			return new byte[_spellLevels];
		// Caster levels above the class's highest use the last row, and copyOf pads short rows
		// with zeros. With 20 class levels and caster level 23, row 20 is used. Each call returns
		// a new array, so changing it leaves the table as it was.
		return Arrays.copyOf(table[Math.min(casterLevel, table.length) - 1], _spellLevels);
	}

	/**
	 * Spells known per spell level at the caster level.
	 */
	public byte[] accessSpellsKnown(int casterLevel) {
		return row(_known, casterLevel);
	}

	/**
	 * Spells known per spell level at this caster's level.
	 */
	public byte[] accessNumberOfSpellsKnownByLevel() {
		return accessSpellsKnown(_casterLevel);
	}
}
