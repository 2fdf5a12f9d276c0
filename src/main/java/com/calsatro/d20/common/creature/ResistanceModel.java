/*
 * Value object for one energy's resistance: an amount and three flags, compared field by field.
 */
package com.calsatro.d20.common.creature;

import java.io.Serializable;

/**
 * Resistance of a creature to one energy: an amount subtracted from each hit, and the immunity and
 * vulnerability flags.
 */
public class ResistanceModel implements Serializable {
	private static final long serialVersionUID = -6016433735564413839L;

	private int _resistance;

	private boolean _resist;

	private boolean _immunity;

	private boolean _vulnerability;

	public int getResistance() {
		return _resistance;
	}

	public void setResistance(int resistance) {
		_resistance = resistance;
	}

	public boolean isResist() {
		return _resist;
	}

	public void setResist(boolean resist) {
		_resist = resist;
	}

	public boolean isImmunity() {
		return _immunity;
	}

	public void setImmunity(boolean immunity) {
		_immunity = immunity;
	}

	public boolean isVulnerability() {
		return _vulnerability;
	}

	public void setVulnerability(boolean vulnerability) {
		_vulnerability = vulnerability;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ResistanceModel))
			return false;
		ResistanceModel other = (ResistanceModel) o;
		return _resistance == other._resistance && _resist == other._resist && _immunity == other._immunity
				&& _vulnerability == other._vulnerability;
	}

	@Override
	public int hashCode() {
		// The three flags take the low bits below the amount times 8. Resistance 5 with resist and
		// vulnerability set gives 40 + 4 + 1 = 45, and equal objects always hash alike.
		return _resistance * 8 + (_resist ? 4 : 0) + (_immunity ? 2 : 0) + (_vulnerability ? 1 : 0);
	}
}
