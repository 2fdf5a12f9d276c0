/*
 * Binds one application to a pair of HTML chat log files, current and backup, and forwards its
 * messages to the shared ChatLogger. init must run before log: it picks the files, creates their
 * folder and writes a start banner. When logging is off it leaves both files null, and every later
 * log call does nothing.
 */
package com.calsatro.d20.common.chat;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.sengent.common.Configuration;
import com.sengent.common.FileLibrary;

import java.io.File;
import java.io.IOException;

public class LogWrapper {
	private final AbstractApp _app;
	
	private final ChatLogger _logger;
	private File _logFile;
	private File _backupLogFile;
	
	public LogWrapper(AbstractApp app){
		_app = app;
		_logger=ChatLogger.getInstance();
	}
	
	public final void init(File logDir, String baseName){
		// Illegal filename characters are encoded, giving <name>.html and <name>.old.html inside
		// logDir.
		String encodedBaseName = FileLibrary.encodeIllegalCharacters( baseName );
		
		if( _logger.isLoggingEnabled() ){
			_logFile = new File( logDir, encodedBaseName + ".html");
			_backupLogFile = new File( logDir, encodedBaseName + ".old.html");
			
			try {
				FileLibrary.ensurePathExists(_logFile);
				tagLogFile();
				
			} catch(IOException ex){
				// The files stay set after a failed path creation, so later messages are still
				// queued and any write errors are reported by ChatLogger.
				LoggingManager.severe(LogWrapper.class,"Unable to create path for logfile: "+_logFile.getAbsolutePath(),ex);
			}
		}else{
			_logFile = null;
			_backupLogFile = null;
		}
	}
	
	private void tagLogFile(){
		final String NL= Configuration.NEW_LINE;
		// The two rule lines are written raw, and only the middle "Started." line gets the
		// timestamp markup.
		_logger.log(_logFile, _backupLogFile, NL+"<p><b>=====================================================================<br>"+NL, false);
		_logger.log(_logFile, _backupLogFile, _app.getAppName()+" Started.", true);
		_logger.log(_logFile, _backupLogFile, "=====================================================================</b><br><p>"+NL+NL, false);
	}
	
	public final void log( String message, boolean markUp ){
		if( _logFile != null ){
			_logger.log( _logFile, _backupLogFile, message, markUp );
		}
	}
}
