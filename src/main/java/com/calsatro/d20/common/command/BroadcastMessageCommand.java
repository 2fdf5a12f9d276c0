/*
 * Base for the "ooc" command, which sends its parameters through the subclass's broadcast unless
 * they begin with the command prefix.
 */
package com.calsatro.d20.common.command;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;

public abstract class BroadcastMessageCommand implements CommandTemplate {
	private static final String NAME = "ooc";
	
	private final AbstractApp _app;
	
	public BroadcastMessageCommand(AbstractApp app){
		_app=app;
	}

	public final String getName(){
		return NAME;
	}

	protected abstract void broadcast(String message);
	
	public final void execute( String parameters ){
		// Text such as "/rol 1d6" after ooc counts as a mistyped command: an error and a beep, and
		// nothing is sent. Null parameters go straight to broadcast.
		if( null != parameters && parameters.startsWith(CommandCluster.COMMAND_PREFIX) ){
			_app.accessGameLog().addEntry( GameLogTokenFactory.buildErrorMessage( "Unrecognized command: " + parameters ) );
			D20Sound.beep();
			
		}else{
			broadcast( parameters );
		}
	}
	
}
