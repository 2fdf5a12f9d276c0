/*
 * A named feat that carries a fixed initiative bonus. buildStandard makes Improved Initiative at
 * +4, and the constructor allows other names and amounts. Equality still goes by name alone, as in
 * GenericFeat.
 */
package com.calsatro.d20.common.game.feat;

/**
 * A feat that adds to initiative, such as Improved Initiative.
 */
public class Feat_InitModifier extends GenericFeat {
	private static final long serialVersionUID = -6052402154815608406L;

	public static final String IMPROVED_INITIATIVE = "Improved Initiative";

	private final int _initModifier;

	public Feat_InitModifier(String name, int initModifier) {
		super(name);
		_initModifier = initModifier;
	}

	/**
	 * Improved Initiative: +4.
	 */
	public static Feat_InitModifier buildStandard() {
		return new Feat_InitModifier(IMPROVED_INITIATIVE, 4);
	}

	public int getInitModifier() {
		return _initModifier;
	}
}
