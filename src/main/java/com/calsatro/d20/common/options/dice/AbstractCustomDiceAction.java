/*
 * Swing action base holding one fixed CustomDice, which CoreDiceGump.updateDiceStyle recovers from
 * a button's action by casting.
 */
package com.calsatro.d20.common.options.dice;

import com.calsatro.d20.common.dice.CustomDice;

import javax.swing.AbstractAction;

public abstract class AbstractCustomDiceAction extends AbstractAction {
	private final CustomDice _dice;
	
	public AbstractCustomDiceAction(CustomDice dice) {
		super();
		_dice = dice;
	}
	
	public final CustomDice getDice() {
		return _dice;
	}
}
