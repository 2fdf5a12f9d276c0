/*
 * Numeric ids that tag encoded objects; StateSerializer keeps one prototype per id, so a repeated
 * id replaces the earlier entry.
 */
package com.calsatro.d20.common.serialization;

public interface StateSerializableIDs {
	int LOG_OFF = 1;
	int GET_ALL_CHANNELS = 2;
	int CHANNEL_INFO = 3;
	
	int REQUEST = 4;
	int CLIENT_ID =5;
	int RESPONSE = 6;
	int RESPONSE_OBJECT = 7;
	int RESPONSE_EXCEPTION = 8;
	int REQUEST_CHANNELS = 9;
	int LOG_ON = 10;
}
