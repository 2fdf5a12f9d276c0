/*
 * Pairs a fast-healing amount with a regeneration flag. It is relevant and prints its amount only
 * when the amount is nonzero, so (0, true) prints empty; equality needs both fields to match.
 */
package com.calsatro.d20.dm.creature.merge.data;

final class FastHealOrRegenBundle {

	final int _fastHeal;
	final boolean _regen;

	FastHealOrRegenBundle(int fastHeal, boolean regen) {
		_fastHeal = fastHeal;
		_regen = regen;
	}

	boolean isRelevant() {
		return 0 != _fastHeal;
	}

	@Override
	public String toString() {
		return isRelevant() ? Integer.toString(_fastHeal) : "";
	}

	@Override
	public boolean equals(Object other) {
		if(other instanceof FastHealOrRegenBundle) {
			FastHealOrRegenBundle asFHOR = (FastHealOrRegenBundle) other;
			return _fastHeal == asFHOR._fastHeal && _regen == asFHOR._regen;
		}

		return false;
	}
}
