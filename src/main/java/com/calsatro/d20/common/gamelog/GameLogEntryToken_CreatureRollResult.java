/*
 * Text token at scale 1.5 for a creature's roll result, tagged with that creature's UIN and a
 * public flag. Its colour is the individual-die colour, or the healing colour when the
 * four-argument constructor gets isIndividual false.
 */
package com.calsatro.d20.common.gamelog;

import com.calsatro.d20.common.creature.GenericCreatureModel;

import java.awt.Color;

public class GameLogEntryToken_CreatureRollResult extends GameLogEntryToken_Text {
	/**
	 * Token used to display roll results.
	 * 
	 * This is a "LOG TOKEN".
	 */
	private static final float SCALE = 1.5f;

	/**
	 * A "?" placeholder with the same scale and colour, but with no actor UIN or public flag set.
	 */
	public static final GameLogEntryToken_Text HIDDEN = new GameLogEntryToken_Text("?", SCALE,
			GameLogColors.INDIVIDUAL_DIE);
	private static final long serialVersionUID = -3194178936451289565L;
	private Color _color = null;

	public GameLogEntryToken_CreatureRollResult(GenericCreatureModel creature, String result, boolean isPublic) {
		super(result, SCALE, GameLogColors.INDIVIDUAL_DIE);
		// The creature must not be null, since getUIN is called on it.
		this.setActorUIN(creature.getUIN());
		setPublic(isPublic);
	}

	public GameLogEntryToken_CreatureRollResult(GenericCreatureModel creature, String result, boolean isPublic,
			boolean isIndividual) {
		super(result, SCALE, isIndividual ? GameLogColors.INDIVIDUAL_DIE : GameLogColors.HEALING);
		this.setActorUIN(creature.getUIN());
		setPublic(isPublic);
	}

	public void setTextColor(Color color) {
		this._color = color;
	}

	public Color getTextColor() {
		return this._color;
	}
}
