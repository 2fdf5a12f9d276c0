/*
 * Loads transport tuning values once, when the class is initialised, and serves them through
 * static getters next to fixed protocol constants. The values come from res/conf/transport.prp,
 * resolved against the working directory. If that file is missing or anything in loading it
 * throws, all six values fall back to their defaults together. Within a loaded file, each missing
 * or non-numeric key falls back to its own default, and each value is raised to a floor.
 */
package com.calsatro.transport2.common;

import com.calsatro.common.FileLibrary;

import java.io.File;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommonProperties {

	/** Logger for this class */
	private static final Log logger = LogFactory.getLog(CommonProperties.class);
	
	public static final int DEFAULT_PORT=14535;
	public static final int DEFAULT_MAX_SESSIONS_PER_USER=16;
	public static final long DEFAULT_INACTIVE_SESSION_TIMEOUT=600000;
	public static final int ASYNCHRONOUS=-1;
	public static final byte PING_CODE=90;
	public static final byte LOGOFF_CODE=101;
	public static final byte SESSION_CLOSED_CODE=33;
	public static final char SESSION_DATA_DELIM='~';
	public static final String NO_SESSION="noSession";
	public static final boolean DEFAULT_REMOTE_INVOCATION_ZIPPING = false;
	public static final boolean ZIPPED = true;
	public static final boolean NOT_ZIPPED = false;
	public static final long DEFAULT_REMOTE_INVOCATION_TIMEOUT = 20000L;
	
	private static final long HEARTBEAT_INTERVAL_DEFAULT = 5000L;
	private static final String HEARTBEAT_INTERVAL_KEY="HeartbeatInterval";
	/**
	 * 3 * 5000 + 1000 = 16000, three default intervals plus 1000.
	 */
	private static final long HEARTBEAT_TIMEOUT_INTERVAL_DEFAULT = 3*HEARTBEAT_INTERVAL_DEFAULT+1000L;
	private static final String HEARTBEAT_TIMEOUT_INTERVAL_KEY="HeartbeatIntervalTimeout";
	private static final int SERVER_TRANSMITTER_MAX_THREADS_DEFAULT = 7;
	private static final String SERVER_TRANSMITTER_MAX_THREADS_KEY="ServerTransmitterThreads_Max";
	private static final int SERVER_TRANSMITTER_MIN_THREADS_DEFAULT = 2;
	private static final String SERVER_TRANSMITTER_MIN_THREADS_KEY="ServerTransmitterThreads_Min";
	private static final int SERVER_RECEIVER_MAX_THREADS_DEFAULT = 7;
	private static final String SERVER_RECEIVER_MAX_THREADS_KEY="ServerReceiverThreads_Max";
	private static final int SERVER_RECEIVER_MIN_THREADS_DEFAULT = 2;
	private static final String SERVER_RECEIVER_MIN_THREADS_KEY="ServerReceiverThreads_Min";
	
	/**
	 * Written only by the static initialiser below, so the getters return values fixed for the
	 * life of the class.
	 */
	private static long _heartbeatTimeout;
	private static long _heartInterval;
	private static int _transmitterThreads_Max;
	private static int _transmitterThreads_Min;
	private static int _receiverThreads_Max;
	private static int _receiverThreads_Min;
	
	static {
		// The outer catch logs any failure instead of letting class initialisation fail.
		try {
			// Stays true unless every value was read, so a partial read is discarded as a whole.
			boolean setDefaults = true;
			File propFile = new File("res/conf/transport.prp");
			if(propFile.isFile()) {
				try {
					Properties props = new Properties();
					FileLibrary.loadProperties(props, propFile);
					
					// HeartbeatInterval
					_heartInterval = getPropertyValue(props, HEARTBEAT_INTERVAL_KEY, HEARTBEAT_INTERVAL_DEFAULT);
					// Floors: interval at least 200, timeout at least 1000, every thread count at
					// least 1; e.g. a configured interval of 50 becomes 200.
					_heartInterval = Math.max(_heartInterval, 200);
	
					//HeartbeatIntervalTimeout
					_heartbeatTimeout = getPropertyValue(props, HEARTBEAT_TIMEOUT_INTERVAL_KEY, HEARTBEAT_TIMEOUT_INTERVAL_DEFAULT);
					_heartbeatTimeout = Math.max(_heartbeatTimeout, 1000);
					
					//ServerTransmitterThreads_Max
					_transmitterThreads_Max = (int)getPropertyValue(props, SERVER_TRANSMITTER_MAX_THREADS_KEY, SERVER_TRANSMITTER_MAX_THREADS_DEFAULT);
					_transmitterThreads_Max = Math.max(_transmitterThreads_Max, 1);
					
					//ServerTransmitterThreads_Min
					_transmitterThreads_Min = (int)getPropertyValue(props, SERVER_TRANSMITTER_MIN_THREADS_KEY, SERVER_TRANSMITTER_MIN_THREADS_DEFAULT);
					_transmitterThreads_Min = Math.max(_transmitterThreads_Min, 1);
					
					//ServerReceiverThreads_Max
					_receiverThreads_Max = (int)getPropertyValue(props, SERVER_RECEIVER_MAX_THREADS_KEY, SERVER_RECEIVER_MAX_THREADS_DEFAULT);
					_receiverThreads_Max = Math.max(_receiverThreads_Max, 1);
					
					//ServerReceiverThreads_Min
					_receiverThreads_Min = (int)getPropertyValue(props, SERVER_RECEIVER_MIN_THREADS_KEY, SERVER_RECEIVER_MIN_THREADS_DEFAULT);
					_receiverThreads_Min = Math.max(_receiverThreads_Min, 1);
					
					// Reached only after all six values are read; an exception before this point
					// sends every value back to its default.
					setDefaults = false;
				}catch(Exception e) {
					setDefaults = true;
				}
			}
			
			if(setDefaults) {
				_heartInterval = HEARTBEAT_INTERVAL_DEFAULT;
				_heartbeatTimeout = HEARTBEAT_TIMEOUT_INTERVAL_DEFAULT;
				_transmitterThreads_Max = SERVER_TRANSMITTER_MAX_THREADS_DEFAULT;
				_transmitterThreads_Min = SERVER_TRANSMITTER_MIN_THREADS_DEFAULT;
				_receiverThreads_Max = SERVER_RECEIVER_MAX_THREADS_DEFAULT;
				_receiverThreads_Min = SERVER_RECEIVER_MIN_THREADS_DEFAULT;
			}
			
			logger.info("Transport properties set."+(setDefaults ? " Defaults were used." : "Properties read from file."));
		}catch(Throwable t) {
			logger.error("Error reading transport properties!", t);
		}
	}
	
	private CommonProperties(){}
	
	/**
	 * An absent key yields the default's own string. A value that is not a valid long, such as 5s
	 * or 2.5, also yields defaultValue.
	 */
	private static long getPropertyValue(Properties props, String key, long defaultValue) {
		String propValStr = props.getProperty(key, String.valueOf(defaultValue));
		long propVal;
		try{
			propVal = Long.parseLong(propValStr);
		}catch(NumberFormatException ex) {
			propVal = defaultValue;
		}
		return propVal;
	}
	
	public static final long getHeartbeatTimeoutInterval() { return _heartbeatTimeout; }
	public static final long getHeartbeatInterval() { return _heartInterval; }
	public static final int getMaxServerTransmitterThreads() { return _transmitterThreads_Max; }
	public static final int getMinServerTransmitterThreads() { return _transmitterThreads_Min; }
	public static final int getMaxServerReceiverThreads() { return _receiverThreads_Max; }
	public static final int getMinServerReceiverThreads() { return _receiverThreads_Min; }
	
}
