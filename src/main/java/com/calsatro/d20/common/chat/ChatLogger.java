/*
 * Appends chat messages to HTML log files from one shared queue and moves a file to its backup
 * once it grows past a configured size. Callers queue a LogEvent through log with the target file,
 * its backup and a markup flag, and dispatch later writes it either as a timestamped HTML line or
 * as raw text. Logging is off entirely when the configured size limit is zero or negative. Every
 * write and size check on a file runs under a lock on that File object.
 */
package com.calsatro.d20.common.chat;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.sengent.common.Configuration;
import com.sengent.common.FileLibrary;
import com.sengent.common.threading.threadedqueue.ThreadedQueue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatLogger extends ThreadedQueue {
	private static final String NL = Configuration.NEW_LINE;
	
	private final SimpleDateFormat _timestampFormatter;
	
	private final long _maxLogfileSizeBytes;
	
	private final boolean _loggingEnabled;
	
	/**
	 * Created lazily, and getInstance is synchronized, so concurrent first calls still build only
	 * one instance.
	 */
	private static ChatLogger _instance;
	
	protected static final synchronized ChatLogger getInstance(){
		if(_instance==null)_instance=new ChatLogger();
		
		return _instance;
	}
	
	private ChatLogger(){
		super( "ChatLogger", 1, 1, Thread.NORM_PRIORITY, true );
		setWaitTime( Long.MAX_VALUE );
		
		_timestampFormatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa");
		_maxLogfileSizeBytes = AbstractApp.getLogFileSize();
		
		// A limit of zero or less disables logging, so log drops every message and LogWrapper
		// leaves its files null.
		_loggingEnabled = _maxLogfileSizeBytes>0;
	}
	
	protected final boolean isLoggingEnabled(){
		return _loggingEnabled;
	}

	/**
	 * Silently discards the message when logging is off or either file is null; otherwise it is
	 * queued, and the file write happens later in dispatch.
	 */
	protected final void log( File file, File backupFile, String message, boolean markUp ){
		if( ! _loggingEnabled )return;
		if( file == null )return;
		if( backupFile == null )return;
		
		addForDispatching( new LogEvent( file, backupFile, message, markUp ) );
	}

	private static class LogEvent {
		private final File logFile;
		private final File backupLogFile;
		private final String message;
		private final boolean markUp;
		
		LogEvent(File file, File backupFile, String msg, boolean mark){
			logFile=file; backupLogFile=backupFile; message=msg; markUp=mark;
		}
	}

	protected void handleThreadException( Throwable t ){
		LoggingManager.warn( ChatLogger.class, "Uncaught Error in ChatLogger", t );
	}
	
	/**
	 * The cast is unchecked, so only LogEvent objects may be put on this queue; markUp chooses
	 * between timestamp and HTML wrapping or writing the text unchanged.
	 */
	protected void dispatch( Object obj ){
		LogEvent event = (LogEvent)obj;
		
		if( event.markUp ){
			log( event.logFile, event.backupLogFile, event.message );
		}else{
			logDirectly( event.logFile, event.backupLogFile, event.message );
		}
	}
	
	private void log(File file, File backupFile, String message){
		// Builds one HTML line: a small-font timestamp of month, day, year and 12-hour time with
		// AM/PM, then "] ", the message, a <br> and the platform newline. The 64 spare characters
		// cover the fixed parts.
		StringBuffer buf = new StringBuffer( 64 + message.length() );
		buf.append( "<font size=-3>" );
		buf.append(_timestampFormatter.format(new Date()));
		buf.append("</font>] ");
		buf.append(message);
		buf.append("<br>");
		buf.append(NL);
		logDirectly( file, backupFile, new String( buf ) );
	}
	
	private void logDirectly(File file, File backupFile, String message){
		FileWriter logger=null;
		try {
			// The lock is the File object itself, so writers passing the same instance never
			// interleave their appends and size checks, while a different File object for the same
			// path takes a different lock.
			synchronized(file){
				logger= new FileWriter(file, true);
				logger.write(message);
				logger.flush();
				logger.close();
				// Nulling after close stops the finally block from closing the writer a second
				// time.
				logger=null;
				
				// Example: with a 100000-byte limit, a write that leaves the file at 100050 bytes
				// copies it to the backup and deletes it, so the next write starts a fresh file.
				if(file.length()>_maxLogfileSizeBytes){
					try {
						FileLibrary.copyFile(file, backupFile);
						FileLibrary.deleteOrThrow(file);
					} catch(Exception e){
						LoggingManager.warn(ChatLogger.class,"Error backing up logFile: "+file.getAbsolutePath(), e);
						
						//We have to do something...otherwise the logFile just grows and grows forever
						if(file.length()>(2*_maxLogfileSizeBytes)){
							// When the backup fails, the file is kept until it passes twice the
							// limit, over 200000 bytes for a 100000-byte limit, and is then
							// deleted without a backup.
							FileLibrary.deleteOrThrow(file);
						}
					}
				}
			}
		} catch (IOException ioe){
			// Write failures are logged and swallowed here, so the caller that queued the message
			// never sees them.
			LoggingManager.warn(ChatLogger.class,"Error logging to logfile: "+file.getAbsolutePath(), ioe);
		} finally {
			if( logger != null ){
				try {
					logger.close();
				} catch( Exception e ) {
					;
				}
			}
		}
	}
}
