/*
 * Supplies the DM's command set to the enhanced game log input panel. Each call to defineCommands
 * builds new command objects, except the broadcast command, which is created once in the
 * constructor. That same broadcast object is also returned as the default command, so typed input
 * without a command uses it.
 */
package com.calsatro.d20.dm.gamelog;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.command.CommandTemplate;
import com.calsatro.d20.common.command.DisplayHelpCommand;
import com.calsatro.d20.common.command.DisplayHelpCommandShortcut;
import com.calsatro.d20.common.gamelog.EnhancedGameLogInputPanel;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.command.DMBroadcastMessageCommand;
import com.calsatro.d20.dm.command.DMDrawCardCommand;
import com.calsatro.d20.dm.command.DMRollDiceCommand;
import com.calsatro.d20.dm.command.DMSendTellCommand;
import com.calsatro.d20.dm.command.DMShuffleDeckCommand;
import com.calsatro.d20.dm.command.DMSnuffCreaturesCommand;
import com.calsatro.d20.dm.command.DMTimeChangeCommand;
import com.calsatro.d20.dm.command.DMTimeCommand;
import com.calsatro.d20.dm.command.WhatIsMyIpCommand;

import java.util.ArrayList;
import java.util.List;

public class DMGameLogInputController implements EnhancedGameLogInputPanel.Controller {

	private final DM _dm;
	private final CommandTemplate _defaultTemplate;

	public DMGameLogInputController(DM dm) {
		_dm = dm;
		// Kept as one instance so defineCommands and defineDefaultCommand return the same object.
		_defaultTemplate = new DMBroadcastMessageCommand(_dm);
	}

	@Override
	public AbstractApp accessApp() {
		return _dm;
	}

	@Override
	public List<CommandTemplate> defineCommands() {
		// The list is rebuilt on every call and owned by the caller.
		ArrayList<CommandTemplate> commands = new ArrayList<>();

		commands.add(_defaultTemplate);
		commands.add(new DMSendTellCommand(_dm));
		commands.add(new DisplayHelpCommand(_dm));
		commands.add(new DisplayHelpCommandShortcut(_dm));
		commands.add(new DMTimeCommand(_dm));
		commands.add(new DMRollDiceCommand(_dm));
		commands.add(new DMDrawCardCommand(_dm));
		commands.add(new DMShuffleDeckCommand(_dm));
		// The amounts are seconds: a minute is 60, an hour is 60 × 60 = 3600, and a day is 24 ×
		// 3600 = 86400.
		commands.add(new DMTimeChangeCommand(_dm, "newRound", 6L));// 6 seconds per round
		commands.add(new DMTimeChangeCommand(_dm, "newMin", 60L));
		commands.add(new DMTimeChangeCommand(_dm, "newHour", 3600L));
		commands.add(new DMTimeChangeCommand(_dm, "newDay", 86400L));
		commands.add(new WhatIsMyIpCommand(_dm));
		commands.add(new DMSnuffCreaturesCommand(_dm));

		return commands;
	}

	@Override
	public CommandTemplate defineDefaultCommand() {
		return _defaultTemplate;
	}

	/**
	 * Always true, so the panel always shows network activity for this app.
	 */
	@Override
	public boolean showNetworkBusy() {
		return true;
	}

}
