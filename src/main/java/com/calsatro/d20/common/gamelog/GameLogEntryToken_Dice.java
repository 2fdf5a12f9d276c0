/*
 * Text token that shows a dice result at scale 2.0, coloured with the individual-die colour or
 * else the healing colour.
 */
package com.calsatro.d20.common.gamelog;

import java.awt.Color;

/**
 * Token used to display results of a dice roll.
 * 
 * This is a "LOG TOKEN".
 */
public class GameLogEntryToken_Dice extends GameLogEntryToken_Text {
	private static final long serialVersionUID = 8838903383953098450L;

	/**
	 * Shared "?" placeholders, neither of them public. HIDDEN takes the healing colour and
	 * HIDDEN_INDIVIDUAL the individual-die colour.
	 */
	public static final GameLogEntryToken_Dice HIDDEN = new GameLogEntryToken_Dice("?", false, false);

	public static final GameLogEntryToken_Dice HIDDEN_INDIVIDUAL = new GameLogEntryToken_Dice("?", false, true);

	private Color _color = null;

	private GameLogEntryToken_Dice(String roll, boolean isPublic, boolean isIndividual) {
		super(roll, 2.0f, isIndividual ? GameLogColors.INDIVIDUAL_DIE : GameLogColors.HEALING);
		setPublic(isPublic);
	}

	/**
	 * The only constructor open to outside callers. The number becomes its decimal text, so 17
	 * gives "17".
	 */
	public GameLogEntryToken_Dice(int roll, boolean isPublic, boolean isIndividual) {
		this(Integer.toString(roll), isPublic, isIndividual);
	}

	public void setTextColor(Color color) {
		this._color = color;
	}

	public Color getTextColor() {
		return this._color;
	}

}
