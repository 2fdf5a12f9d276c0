/*
 * Wraps a Dice with a direction, hurting by default, so roll returns the rolled total negated when
 * hurting and positive when healing.
 */
package com.calsatro.d20.common.dice;

import java.io.Serializable;

public final class HurtHealDice implements Serializable {
	
	private static final long serialVersionUID = -9107335098023148620L;

	private Dice _dice;
	
	private boolean _isToHurt;
	
	public HurtHealDice(Dice dice) {
		_dice = dice;
		setToHurt();
	}

	public void setToHurt() {
		_isToHurt = true;
	}

	public void setToHeal() {
		_isToHurt = false;
	}

	public int sign() {
		return _isToHurt ? -1 : 1;
	}

	public Dice accessDice() {
		return _dice;
	}

	public int roll() {
		// A roll of 7 gives -7 when hurting.
		return _dice.simpleRoll() * sign();
	}
}
