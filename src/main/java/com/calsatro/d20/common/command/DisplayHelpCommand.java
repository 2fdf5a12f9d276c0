/*
 * The "help" command, which shows the text of a help file in the game log. Its static displayHelp
 * is shared with the "?" shortcut, so both show the same text.
 */
package com.calsatro.d20.common.command;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;

import java.io.File;
import java.io.IOException;

public class DisplayHelpCommand implements CommandTemplate {
	private final AbstractApp _app;
	
	public DisplayHelpCommand(AbstractApp app){
		_app=app;
	}
	
	public static void displayHelp(AbstractApp app){
		byte[] data=null;
		try {
			// The path is resolved against the working directory, and a read failure leaves data
			// null, so the fallback message is shown.
			data = FileLibrary.getBytesFromSmallFile( new File( "res/cmdHelp.dat" ) );
		} catch (IOException ioe) {
			LoggingManager.warn(DisplayHelpCommandShortcut.class, "Failed to load help file", ioe);
		}
		
		String help;
		if( null == data ){
			help = "Sorry the help file is missing.";
		}else{
			// The bytes are decoded with the platform default charset.
			help=new String(data);
		}
		
		app.accessGameLog().addEntry( GameLogTokenFactory.buildInfoMessage( help ) );
	}

	public void execute(String parameters) {
		displayHelp( _app );
	}

	public String getName() {
		return "help";
	}

}
