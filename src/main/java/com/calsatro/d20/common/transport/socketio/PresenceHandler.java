/*
 * Callback for presence events: a member's UUID, username and occupancy count.
 */
package com.calsatro.d20.common.transport.socketio;

@FunctionalInterface
public interface PresenceHandler {
	
	void message(SocketIO pubnub, String uuid, String username, Integer occupancy);
	
}
