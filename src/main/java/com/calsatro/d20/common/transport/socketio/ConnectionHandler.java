/*
 * Callback that receives connection status text along with the SocketIO wrapper.
 */
package com.calsatro.d20.common.transport.socketio;

@FunctionalInterface
public interface ConnectionHandler {

	void status(SocketIO pubnub, String status);
}
