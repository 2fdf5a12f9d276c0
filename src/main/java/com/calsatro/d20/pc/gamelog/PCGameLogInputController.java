/*
 * Supplies the PC app's game-log input panel with its commands: a broadcast-message command built
 * once in the constructor is both the first listed command and the default, followed by dice
 * rolling, tells and two help commands.
 */
package com.calsatro.d20.pc.gamelog;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.command.CommandTemplate;
import com.calsatro.d20.common.command.DisplayHelpCommand;
import com.calsatro.d20.common.command.DisplayHelpCommandShortcut;
import com.calsatro.d20.common.gamelog.EnhancedGameLogInputPanel;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20.pc.command.PCBroadcastMessageCommand;
import com.calsatro.d20.pc.command.PCRollDiceCommand;
import com.calsatro.d20.pc.command.PCSendTellCommand;

import java.util.ArrayList;
import java.util.List;

public class PCGameLogInputController implements EnhancedGameLogInputPanel.Controller {
	private final PC _pc;
	private final CommandTemplate _defaultTemplate;
	
	public PCGameLogInputController(PC pc){
		_pc = pc;
		// Built once and shared, so defineCommands and defineDefaultCommand hand out the same
		// instance.
		_defaultTemplate = new PCBroadcastMessageCommand(pc);
	}

	@Override
	public AbstractApp accessApp() {
		return _pc;
	}

	@Override
	public List<CommandTemplate> defineCommands() {
		
		ArrayList<CommandTemplate> commands = new ArrayList<CommandTemplate>();
		commands.add(_defaultTemplate);
		
		final PC pc = _pc;
		commands.add(new PCRollDiceCommand(pc));
		commands.add(new PCSendTellCommand(pc));
		commands.add(new DisplayHelpCommand (pc));
		commands.add(new DisplayHelpCommandShortcut (pc));
		
		return commands;
	}

	@Override
	public CommandTemplate defineDefaultCommand() {
		return _defaultTemplate;
	}

	@Override
	public boolean showNetworkBusy() {
		// The PC app never shows a network-busy indicator for this input panel.
		return false;
	}
}
