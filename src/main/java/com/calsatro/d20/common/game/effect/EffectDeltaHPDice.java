/*
 * Hit point change rolled from dice, one d6 by default, with a new roll on every resolve.
 */
package com.calsatro.d20.common.game.effect;

import com.calsatro.d20.common.dice.Dice;

public class EffectDeltaHPDice extends EffectDeltaHP {
	private Dice _dice = new Dice(1,6);

	public int resolveDeltaHP() {
		return _dice.simpleRoll();
	}

	public Dice getDice() {
		return _dice;
	}

	public void setDice(Dice newDice) {
		_dice = newDice;
	}

	@Override
	public String formatUnresolvedForm() {
		// Dice text, a space, then the type name or Normal.
		StringBuffer msg = new StringBuffer(_dice.toString());
		msg.append(" ").append(formatType());
		return msg.toString();
	}
}
