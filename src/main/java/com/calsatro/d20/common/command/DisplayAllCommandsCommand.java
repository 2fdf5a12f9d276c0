/*
 * The "commands" command, which every CommandCluster registers for itself. It posts all registered
 * command names in alphabetical order as one info entry in the game log and ignores its
 * parameters.
 */
package com.calsatro.d20.common.command;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;

import java.util.ArrayList;
import java.util.Collections;

final class DisplayAllCommandsCommand implements CommandTemplate {
	private static final String NAME = "commands";
	
	private final CommandCluster _cluster;
	
	private final AbstractApp _app;

	DisplayAllCommandsCommand(AbstractApp app, CommandCluster cluster) {
		_app = app;
		_cluster=cluster;
	}

	public String getName() {
		return NAME;
	}

	public void execute(String parameters) {
		ArrayList<String> names = new ArrayList<String>();
		// accessCommands returns names in map order, hence the sort, giving a listing such as
		// "commands, help, ooc".
		for(CommandTemplate command : _cluster.accessCommands())names.add(command.getName());
		Collections.sort(names);

		StringBuilder msg = new StringBuilder("Installed commands: ");
		msg.append( ObjectLibrary.formatCollection(names, ", ") );
		_app.accessGameLog().addEntry(GameLogTokenFactory.buildInfoMessage(msg.toString()));
	}
	
}
