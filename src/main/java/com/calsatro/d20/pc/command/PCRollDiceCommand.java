/*
 * Implements the "roll" command: execute parses the parameter text into a Dice and hands it to a
 * RollDiceTask, which runs on a BlockerControl thread and sends the roll request, with the dice
 * look-and-feel color name, through the PC's stub. Parse failures are shown in an error dialog and
 * logged; transport failures are only logged.
 */
package com.calsatro.d20.pc.command;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.command.CommandTemplate;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.dice.DiceFormatException;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.pc.PC;
import com.calsatro.transport.exceptions.TransportException;

/** Command for players to roll dice */
public class PCRollDiceCommand
	implements
		CommandTemplate
	{
		private final PC _pc;

		/**
		 * @param pc The dice is rolled and displayed by the application.
		 */
		public PCRollDiceCommand(PC pc)
			{
				_pc=pc;
			}

		@Override
		public String getName()
			{
				return "roll";
			}

		private class RollDiceTask
			extends BlockerControl
			{
				private final Dice _dice;

				private RollDiceTask(final Dice dice)
					{
						// The blocker text is built from the dice, e.g. "Rolling " followed by
						// dice.toString() and "...", and it is shown over the application blocker
						// view.
						super(
								"RollDiceTask",
								"Rolling "+dice.toString()+"...",
								_pc.accessAppBlockerView(),
								false);
						_dice = dice;
						// The delay is set before startThread, because the thread may begin work
						// as soon as it is started.
						setBlockDelay(750);
						// Starting the thread in the constructor means constructing the task is
						// enough to run it, which is why execute does not keep the new instance.
						startThread();
					}

				@Override
				protected void work()
					{
						try
						{
							// falls back to blue when no usable dice color is configured
							_pc.accessStub().rollRequested(_dice, _pc.accessDiceLAF().accessColorName());
						}
					catch(TransportException te)
						{
							LoggingManager.warn(PCRollDiceCommand.class, "Transport failed", te);
						}
					}
			}
		
		@Override
		public void execute(String parameters)
			{
				try
					{
						// Dice throws DiceFormatException for text it cannot parse, so bad input
						// never creates a task or a thread.
						new RollDiceTask(new Dice(parameters));
					}
				catch(DiceFormatException dfe)
					{
						D20LF.Dlg.showError(this._pc.accessFrame(), dfe.getMessage());
						LoggingManager.warn(PCRollDiceCommand.class, "bad dice: "+dfe.getMessage());
					}
			}
	}
