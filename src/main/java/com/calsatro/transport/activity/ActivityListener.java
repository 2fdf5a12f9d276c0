package com.calsatro.transport.activity;

/**
 * Event interface for listeners wishing to receive notifications of
 * Activity on any or all connections.
 * 
 * @see ActivityAdapter
 */
public interface ActivityListener {
	
	/**
	 * Incoming Activity has been started or stopped
	 * where keyOrServer will be a ConnectionToClient key
	 * or the String "Server" to indicate that this event
	 * applies to a client object
	 * @param keyOrServer
	 * @param hasActivity
	 */
	void inActivityStateChanged( Object keyOrServer, boolean hasActivity );
	
	/**
	 * Outgoing Activity has been started or stopped
	 * where keyOrServer will be a ConnectionToClient key
	 * or the String "Server" to indicate that this event
	 * applies to a client object.
	 * @param keyOrServer
	 * @param hasActivity
	 */
	void outActivityStateChanged( Object keyOrServer, boolean hasActivity );
	
	/**
	 * A Synchronous Method Invocation has been started or stopped
	 * where keyOrServer will be a ConnectionToClient key
	 * or the String "Server" to indicate that this event
	 * applies to a client object.
	 * @param keyOrServer
	 * @param hasActivity
	 */
	void synchronousMethodActivityStateChanged( Object keyOrServer, boolean hasActivity );
	
	/**
	 * Activity has been started or stopped, for which any state changed. This really
	 * represents incoming activity, outgoing activity, or synchronous method
	 * invocation being active.
	 * 
	 * @param keyOrServer
	 * @param recentActivity
	 */
	void observedActivityStateChanged( Object keyOrServer, boolean recentActivity );
}
