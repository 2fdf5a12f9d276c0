/*
 * Represents both Evasion and Improved Evasion with one class. The flag picks the name handed to
 * GenericFeat, so the two are distinct, unequal feats, and isImproved tells them apart.
 */
package com.calsatro.d20.common.game.feat;

/**
 * Evasion: no damage on a successful Reflex save against an effect that halves damage. Improved
 * Evasion also halves the damage of a failed save.
 */
public class Feat_Evasion extends GenericFeat {
	private static final long serialVersionUID = 1526357012264306834L;

	public static final String NAME = "Evasion";

	public static final String NAME_IMPROVED = "Improved Evasion";

	private final boolean _improved;

	public Feat_Evasion(boolean improved) {
		super(improved ? NAME_IMPROVED : NAME);
		_improved = improved;
	}

	public boolean isImproved() {
		return _improved;
	}
}
