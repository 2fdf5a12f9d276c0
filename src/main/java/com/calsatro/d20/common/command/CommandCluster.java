/*
 * Holds the registered chat commands by name and turns a raw input line into a call on one of
 * them. A leading "/" picks a command by exact name or unique prefix, the rest becomes its
 * parameters, and execution is handed to D20LF.swingSafe. Lines without a recognized command go
 * whole to the default command. A name registered twice keeps only the later template.
 */
package com.calsatro.d20.common.command;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.sengent.common.threading.SafeRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CommandCluster {
	private final HashMap<String, CommandTemplate> _mapCommands;
	
	private final CommandTemplate _defaultCommand;
	
	public static final String COMMAND_PREFIX="/";
	public static final String HEADER_SYSTEM="SYSTEM >> ";
	
	private final AbstractApp _app;
	
	public CommandCluster(AbstractApp app, CommandTemplate defaultCommand){
		_app=app;
		_mapCommands=new HashMap<String, CommandTemplate>();
		
		registerCommand( new DisplayAllCommandsCommand( app, this ) );
		
		_defaultCommand=defaultCommand;
	}
	
	public void registerCommand(CommandTemplate command){
		String cmd=command.getName();
		
		// Keys are names exactly as getName returns them, while lookups lower-case the input, so a
		// name with capitals is reached only through the prefix search.
		if(_mapCommands.put(cmd, command)!=null)
			LoggingManager.warn(CommandCluster.class,"Replacing command "+cmd);
	}
	
	List<CommandTemplate> accessCommands(){
		// Returns a copy in HashMap order, so callers sort it when they need a stable listing.
		return Collections.unmodifiableList(new ArrayList<CommandTemplate>(_mapCommands.values()));
	}
	
	/**
	 * rawInput must be non-null. "/roll 2d6" gives "roll", "/help" gives "help", and "/ roll"
	 * gives an empty string; a bare "/" or text without the prefix gives null.
	 */
	private static String recognizeCommand(String rawInput){
		if((rawInput.equals(COMMAND_PREFIX)))return null;
		
		if(rawInput.startsWith(COMMAND_PREFIX)){
			int tail=rawInput.indexOf(" ");
			if(tail==-1)tail=rawInput.length();
			return rawInput.substring(rawInput.indexOf(COMMAND_PREFIX)+1,tail);
		}else return null;
	}
	
	public void parseCommand(String rawInput){
		String command=recognizeCommand(rawInput);

		CommandTemplate template;
		
		String parameters;
		
		if(null==command){
			template=_defaultCommand;
			
			parameters=rawInput;
			
		}else{
			String standardizedCommand=command.toLowerCase();
			
			template=_mapCommands.get(standardizedCommand);
			
			if(null==template){
				List<CommandTemplate> hits = new ArrayList<CommandTemplate>();
				
				// An empty command prefix-matches every name, so "/ x" reports multiple matches
				// whenever more than one command is registered.
				for(String knownCommand : _mapCommands.keySet()){
					if(knownCommand.toLowerCase().startsWith(standardizedCommand)){
						CommandTemplate commandHit = _mapCommands.get(knownCommand);
						
						LoggingManager.info(CommandCluster.class,"Found match: "+knownCommand+" for: "+standardizedCommand);
						hits.add(commandHit);
					}
				}
				
				int numHits = hits.size();
				if( numHits == 1 ){
					template = hits.get(0);
				}else if( numHits > 1 ){
					//More than one matches...notify the user
					ArrayList<String> names = new ArrayList<String>(numHits);
					for(CommandTemplate hit : hits)names.add(hit.getName());
					
					Collections.sort(names);
					StringBuilder msg = new StringBuilder("Multiple matches: ");
					msg.append( ObjectLibrary.formatCollection(names, ", ") );
					_app.accessGameLog().addEntry( GameLogTokenFactory.buildErrorMessage( msg.toString() ) );
					
					// An ambiguous prefix ends the parse here: no command runs and the line is not
					// echoed.
					return;
				}
			}
			
			if(template==null){
				template=_defaultCommand;
				
				parameters=rawInput;
				
			}else{
				int lenPlus1 = command.length()+1;
				boolean hasParameters=rawInput.length()>lenPlus1;
				// Uses the typed length, so abbreviations work: "/ro 2d6" gives lenPlus1 3 and
				// parameters "2d6"; "/roll" gives null and "/roll " an empty string.
				parameters=hasParameters?rawInput.substring(lenPlus1).trim():null;

				_app.accessGameLog().addEntry( GameLogTokenFactory.buildInfoMessage( "> " + rawInput ) );
			}
		}
		
		D20LF.swingSafe(new SafeRunCommand(template, parameters), true);
	}

	/**
	 * Looks up only the exact lower-cased name, with no prefix search and no echo, and falls back
	 * to the default command.
	 */
	public boolean parseCommand(String command, String parameters){
		String standardizedCommand=command.toLowerCase();
		CommandTemplate template=_mapCommands.get(standardizedCommand);
		
		if(template==null){
			template=_defaultCommand;
		}
		
		D20LF.swingSafe(new SafeRunCommand(template, parameters), true);
		return false;
	}
	
	private static class SafeRunCommand extends SafeRunnable {
		private final CommandTemplate _template;
		private final String _parameters;
		
		private SafeRunCommand(CommandTemplate template, String parameters){
			super("parseCommand: "+template.getName()+" "+parameters);
			_template=template;
			_parameters=parameters;
		}
		
		public void safeRun() {
			_template.execute(_parameters);
		}
	}
	
}
