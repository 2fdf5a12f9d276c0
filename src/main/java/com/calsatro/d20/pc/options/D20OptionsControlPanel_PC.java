/*
 * Builds the player's four combat command buttons and keeps them in step with the game.
 * intializeCombatCommands hands one InitAction per command name to the view's combat commands.
 * When pressed, an action asks the stub to run its command for whichever creature is current at
 * that moment. update reads the game held by the PC to decide whether the buttons are visible and
 * whether they are enabled.
 */
package com.calsatro.d20.pc.options;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.AbstractGameModel;
import com.calsatro.d20.common.options.D20OptionsControlPanel;
import com.calsatro.d20.common.options.D20Options_CombatCommands;
import com.calsatro.d20.pc.PC;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * The player's combat commands: shown while the game is in initiative, usable only on the turn of
 * a creature the player may act for. A command is a request the game-master's app carries out.
 */
public class D20OptionsControlPanel_PC extends D20OptionsControlPanel {

	private final PC _pc;

	public D20OptionsControlPanel_PC(PC pc) {
		_pc = pc;
	}

	@Override
	public void intializeCombatCommands() {
		// Each name serves as both the button label and the command string sent to the stub, so
		// renaming a label changes the request.
		_pc.accessMainView().accessCombatCommands().init(new InitAction("Done"), new InitAction("Charge"), new InitAction("Ready"), new InitAction("Delay"));
	}

	private class InitAction extends AbstractAction {
		private final String _command;

		private InitAction(String command) {
			super(command);
			putValue(Action.SHORT_DESCRIPTION, resolveTooltip(command));
			_command = command;
		}

		public void actionPerformed(ActionEvent ae) {
			// The current creature is read at press time, so one action serves every turn; with no
			// current creature the press does nothing.
			GenericCreatureModel current = _pc.accessGame().accessCurrentCreature();
			if (null == current)
				return;
			try {
				_pc.accessStub().initActionRequested(_command, current.getUIN());
			} catch (Exception e) {
				LoggingManager.warn(D20OptionsControlPanel_PC.class, "Failed to request " + _command, e);
				D20LF.Dlg.showError(_pc.accessFrame(), "Failed to send " + _command + " to the Judge.");
			}
		}
	}

	/**
	 * Follows the game last received: the commands show during initiative, and are enabled when
	 * the current creature is this player's or public.
	 */
	public void update() {
		D20Options_CombatCommands commands = _pc.accessMainView().accessCombatCommands();
		AbstractGameModel game = _pc.accessGame();
		// A null game counts as not in initiative, which hides the commands.
		boolean inInit = null != game && game.isInInit();
		commands.setVisible(inInit);
		if (inInit) {
			GenericCreatureModel current = game.accessCurrentCreature();
			// instanceof is false for null, so having no current creature leaves the commands
			// disabled. Outside initiative the enabled state is not touched and keeps its last
			// value.
			commands.setEnabled(current instanceof AbstractCreatureInPlay
					&& ((AbstractCreatureInPlay) current).isActionable(_pc.accessUsername()));
		}
	}
}
