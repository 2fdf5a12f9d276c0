package com.calsatro.d20.common.dice;

import com.calsatro.d20.common.creature.GenericCreatureModel;

import java.util.ArrayList;

/** Notified of dice rolls. */
public interface DiceRollListener {

	/**
	 * Called with the dice that were rolled, when no receiving creatures are given.
	 */
	public void recognizeRoll(Dice roll);

	/** Same as above, with the creatures that receive the roll. */
	public void recognizeRoll(Dice roll, ArrayList<GenericCreatureModel> receiverList);
}
