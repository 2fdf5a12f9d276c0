/*
 * Rolls dice for the DM and logs the outcome, trying three parsers in turn: a single dice
 * expression, then a list of expressions, and finally a general roll-expression parser.
 */
package com.calsatro.d20.dm.command;

import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.command.CommandTemplate;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.dice.DiceFormatException;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.roller.DieRollParser;
import com.calsatro.d20.dm.DM;

import java.util.ArrayList;

public class DMRollDiceCommand implements CommandTemplate {

	private final DM _dm;

	public DMRollDiceCommand(DM dm) {
		_dm = dm;
	}

	@Override
	public void execute(final String PARAMS) {
		try {
			// First attempt: PARAMS is read as one dice expression, and a DiceFormatException
			// drops to the fallbacks below.
			Dice dice = new Dice(PARAMS);

			// A configured dice color is logged without its first five characters; a null color, or one
			// of five characters or fewer, falls back to "blue".
			final String COLOR = _dm.accessDiceLAF().accessColorName();
			_dm.addToGameLog(GameLogTokenFactory.buildDice(GameLogTokenFactory.buildJudge(_dm.accessUsername()), dice
					.roll(), COLOR,  _dm.showRolls()));
			_dm.playSoundOnGMandPCs(D20Sound.ID.DICE.getId());

		} catch (DiceFormatException dfe) {

			Dice die = null;
			try {
				die = new Dice(PARAMS);
			} catch (DiceFormatException dfeInner) {
				// If PARAMS still will not build a Dice, an empty one is used only so that
				// ParseDice can be called on the text.
				die = new Dice();
			}
			try {
				ArrayList<Dice> dice = die.ParseDice(PARAMS);

				final String COLOR = _dm.accessDiceLAF().accessColorName();

				// A single parsed expression is logged as its own roll, the same way as the first
				// attempt.
				if (dice.size() == 1) {
					for (Dice part : dice) {
						_dm.addToGameLog(GameLogTokenFactory.buildDice(GameLogTokenFactory.buildJudge(_dm
								.accessUsername()), part.roll(), COLOR,  _dm.showRolls()));
					}
				} else {

					// Several expressions: the combined roll is logged once, and the dice box shows
					// the single dice of that same roll.
					Dice.RollResult result = die.roll();
					
					_dm.addToGameLog(GameLogTokenFactory.buildDice(GameLogTokenFactory.buildJudge(_dm
							.accessUsername()), result, COLOR, null,  _dm.showRolls()));
					
					result.SendToDiceBox(COLOR, PARAMS, result.getRolls());
				}
				// The sound plays once per successful roll, after the log entries.
				_dm.playSoundOnGMandPCs(D20Sound.ID.DICE.getId());

			} catch (DiceFormatException dfe2) {

				// Last resort: the expression tree is evaluated and only its integer value is
				// logged; anything thrown here leaves execute.
				DieRollParser rollParser = new DieRollParser(PARAMS);

				final String COLOR = _dm.accessDiceLAF().accessColorName();
				_dm.addToGameLog(GameLogTokenFactory.buildDice(GameLogTokenFactory.buildJudge(_dm.accessUsername()),
						rollParser.getTree().eval().intValue(), COLOR,  _dm.showRolls()));
				_dm.playSoundOnGMandPCs(D20Sound.ID.DICE.getId());
			}
		}
	}

	@Override
	public String getName() {
		return "roll";
	}
}
