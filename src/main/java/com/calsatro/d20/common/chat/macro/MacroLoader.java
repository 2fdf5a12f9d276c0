/*
 * Reads a macro file line by line, trims each line and sends it to the category or macro parser
 * depending on how it starts. initialize must come first to set and check the file; load throws
 * IllegalStateException otherwise, and it closes the reader on every exit.
 */
package com.calsatro.d20.common.chat.macro;

import com.evrenix.util.LoggingManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class MacroLoader {

	private File _file;
	private ChatMacroMonitor _monitor;
	
	public void initialize( String pathname ) throws FileNotFoundException
	{
		_file = new File( pathname );
		// Fails early when the path does not exist, though _file is already set to it by then.
		if(!_file.exists()) throw new FileNotFoundException( pathname );
	}
	
	public void load() throws IOException
	{
		if(_file==null) throw new IllegalStateException( "Aborted attempt to load() before initialize()" ); 
		try( BufferedReader in = new BufferedReader(new FileReader( _file )) )
		{
			String line;
			while((line=in.readLine())!=null) parseLine( line.trim() );
		}
	}

	public static class Legend
	{
		public static final String CATEGORY = "[";
		public static final String MACRO = "]";
	}

	private void parseLine( String line )
	{
		// Lines starting with "[" are categories; all others, blank ones included, go to the macro
		// parser.
		if( line.startsWith(Legend.CATEGORY ) ) parseLine_Category( line );
		else parseLine_Macros( line );
	}

	private void parseLine_Category( String line )
	{
		if( line.equals( Legend.CATEGORY ) ) 
		{
			LoggingManager.info(MacroLoader.class, "Ignoring blank category" );
			return;
		}
		line.substring( Legend.CATEGORY.length() );
	}

	private void parseLine_Macros( String line )
	{
		if( line.length() == 0 )
		{
			LoggingManager.info(MacroLoader.class, "Ignoring blank line" );
			return;
		}
		// Each "]" separates macros on one line and StringTokenizer skips empty pieces, so "roll
		// /roll d20]hi /say hello" yields "roll /roll d20" and "hi /say hello".
		StringTokenizer sToke = new StringTokenizer(line,Legend.MACRO);
		while( sToke.hasMoreTokens() )
		{
			String macro = sToke.nextToken().trim();

			/* differentiate label and text */
			int indexOfSpace = macro.indexOf(" ");
			// The first space splits a token into label and text; a token with no space, such as
			// "roll", has no text and is skipped.
			if( indexOfSpace != -1 )
			{
				@SuppressWarnings("unused")
				String macroName = macro.substring(0,indexOfSpace);
				@SuppressWarnings("unused")
				String macroContent = macro.substring(indexOfSpace+1);
			}
			else LoggingManager.info(MacroLoader.class, "Ignoring macro " + macro + " because it has no text" );
		}
	}
}
