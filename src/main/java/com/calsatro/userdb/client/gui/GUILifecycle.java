package com.calsatro.userdb.client.gui;

/**
 * UserDBClient calls initialize from initApp and shutdown from shutdownApp, the latter only when
 * non-null.
 */
public interface GUILifecycle
{
	/**
	 * Builds the gui; called once the transport client has been created.
	 */
	public void initialize();
	
	/**
	 * Tears down the gui when the application shuts down.
	 */
	public void shutdown();
}
