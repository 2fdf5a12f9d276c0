/*
 * Callback invoked with each message that passes a Channel's filters.
 */
package com.calsatro.d20.common.transport.socketio;

import com.calsatro.d20.common.transport.socketio.message.Message;

@FunctionalInterface
public interface MessageHandler {

	void message(SocketIO pubnub, Message message);
	
}
