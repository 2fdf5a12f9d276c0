/*
 * Holds an armor check penalty and one flag per ability id. resolvePenalty tells a skill keyed to
 * an ability what it loses, and toString renders the same data for display.
 */
package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.Rules;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Armor check penalty: an amount taken from the skills keyed to the flagged abilities, one flag
 * per ability id.
 */
public class SkillPenalty implements Serializable {
	private static final long serialVersionUID = 2809735604520808046L;

	private int _penalty;

	/**
	 * Indexed by ability id; there are six flags unless setAbils supplies another array.
	 */
	private boolean[] _abils = new boolean[6];

	public int getPenalty() {
		return _penalty;
	}

	public void setPenalty(int penalty) {
		_penalty = penalty;
	}

	public boolean[] getAbils() {
		return _abils;
	}

	public void setAbils(boolean[] abils) {
		_abils = abils;
	}

	public boolean hasPenalty() {
		return _penalty != 0;
	}

	/**
	 * What a skill keyed to the ability loses: the penalty, taken as negative whichever sign it was
	 * entered with, or 0 when the ability is not flagged.
	 */
	public int resolvePenalty(byte ability) {
		// A penalty entered as 3 or as -3 gives -3 for a flagged ability, and an id outside the
		// array gives 0.
		if (ability >= 0 && ability < _abils.length && _abils[ability])
			return -Math.abs(_penalty);
		return 0;
	}

	/**
	 * "No Skill penalty", or the amount and the flagged abilities, such as "-2 (STR, DEX)".
	 */
	@Override
	public String toString() {
		if (!hasPenalty())
			return "No Skill penalty";
		StringBuilder buf = new StringBuilder();
		String[] names = new String[0];
		try {
			// Without the ability names from Rules the array stays empty, and each flag is shown
			// by its id, as in "-2 (0, 1)".
			names = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
		} catch (Exception e) {
			// listed by id below
		}
		for (int i = 0; i < _abils.length; i++) {
			if (!_abils[i])
				continue;
			buf.append(buf.length() == 0 ? "" : ", ").append(i < names.length ? names[i] : Integer.toString(i));
		}
		// A penalty with no flags set prints the amount alone, such as "-2".
		return -Math.abs(_penalty) + (buf.length() == 0 ? "" : " (" + buf + ")");
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SkillPenalty))
			return false;
		SkillPenalty other = (SkillPenalty) o;
		return _penalty == other._penalty && Arrays.equals(_abils, other._abils);
	}

	@Override
	public int hashCode() {
		return _penalty * 31 + Arrays.hashCode(_abils);
	}
}
