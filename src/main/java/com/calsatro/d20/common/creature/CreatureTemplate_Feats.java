/*
 * Answers rule questions about a creature's feats by scanning the feat array and asking each feat
 * whether it has a given name. Evasion and initiative are found this way, so a plain feat whose
 * name matches counts alongside the dedicated feat classes.
 */
package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.game.feat.Feat_Evasion;
import com.calsatro.d20.common.game.feat.Feat_InitModifier;
import com.calsatro.d20.common.game.feat.GenericFeat;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The feats of a creature. The feats that rules look for are found by name, so a feat typed in by
 * hand counts as well.
 */
public class CreatureTemplate_Feats implements Serializable {
	private static final long serialVersionUID = 7393226860307470335L;

	public static final String DIEHARD = "Diehard";

	private GenericFeat[] _feats = new GenericFeat[0];

	public GenericFeat[] getFeats() {
		return _feats;
	}

	public void setFeats(GenericFeat[] feats) {
		// Null becomes an empty array, so hasFeat simply returns false.
		_feats = feats == null ? new GenericFeat[0] : feats;
	}

	public boolean hasFeat(String name) {
		for (GenericFeat feat : _feats)
			if (feat.isNamed(name))
				return true;
		return false;
	}

	public boolean hasFeat_Diehard() {
		return hasFeat(DIEHARD);
	}

	/**
	 * Evasion or Improved Evasion, the improved one when the creature has both; null with neither.
	 */
	public Feat_Evasion accessFeat_Evasion() {
		// Checked first so that a creature with both gets the improved one; a new Feat_Evasion is
		// built on every call.
		if (hasFeat(Feat_Evasion.NAME_IMPROVED))
			return new Feat_Evasion(true);
		if (hasFeat(Feat_Evasion.NAME))
			return new Feat_Evasion(false);
		return null;
	}

	/**
	 * What the feats add to initiative; Improved Initiative counts by name.
	 */
	public int resolveInitModifier() {
		int mod = 0;
		for (GenericFeat feat : _feats) {
			// A dedicated initiative feat gives its own modifier, and any other feat named
			// Improved Initiative gives the standard one. Each matching feat adds, so two such
			// feats count twice.
			if (feat instanceof Feat_InitModifier)
				mod += ((Feat_InitModifier) feat).getInitModifier();
			else if (feat.isNamed(Feat_InitModifier.IMPROVED_INITIATIVE))
				mod += Feat_InitModifier.buildStandard().getInitModifier();
		}
		return mod;
	}

	@Override
	public boolean equals(Object o) {
		// Order matters to equality.
		return o instanceof CreatureTemplate_Feats && Arrays.equals(_feats, ((CreatureTemplate_Feats) o)._feats);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(_feats);
	}
}
