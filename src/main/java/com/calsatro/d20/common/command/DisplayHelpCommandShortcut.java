/*
 * Command named "?" that shows the same help text as the "help" command and ignores its
 * parameters.
 */
package com.calsatro.d20.common.command;

import com.calsatro.d20.common.AbstractApp;

public class DisplayHelpCommandShortcut implements CommandTemplate {
	private final AbstractApp _app;
	
	public DisplayHelpCommandShortcut(AbstractApp app){
		_app=app;
	}

	public void execute(String parameters) {
		DisplayHelpCommand.displayHelp( _app );
	}

	public String getName() {
		return "?";
	}

}
