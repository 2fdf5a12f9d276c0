/*
 * Maps each kind of log text to a fixed display colour, and picks the colour of an HP change from
 * its sign.
 */
package com.calsatro.d20.common.gamelog;

import java.awt.Color;

/**
 * The colours of game log text. Being an enum, a token keeps its colour by name when it is
 * serialized to the players, and web pages get the whole list through values().
 */
public enum GameLogColors {
	STANDARD(new Color(230, 230, 230)),
	INFO(new Color(170, 200, 255)),
	SYSTEM(new Color(190, 190, 190)),
	ERROR(new Color(255, 90, 90)),
	JUDGE(new Color(255, 200, 60)),
	PLAYER(new Color(120, 220, 255)),
	TELL(new Color(230, 140, 255)),
	DIALOG(new Color(255, 255, 200)),
	ROUND(new Color(255, 160, 60)),
	HEALING(new Color(90, 230, 90)),
	DAMAGE(new Color(255, 70, 70)),
	INDIVIDUAL_DIE(new Color(255, 230, 80));

	private final Color _color;

	private GameLogColors(Color color) {
		_color = color;
	}

	public Color getColor() {
		return _color;
	}

	/**
	 * Lost hit points show as DAMAGE, gained ones as HEALING, and no change as STANDARD.
	 */
	public static GameLogColors resolveHPDelta(int delta) {
		// For example -4 gives DAMAGE, 3 gives HEALING and 0 gives STANDARD. The HP numbers
		// painted over creature icons use this.
		if (delta < 0)
			return DAMAGE;
		if (delta > 0)
			return HEALING;
		return STANDARD;
	}
}
