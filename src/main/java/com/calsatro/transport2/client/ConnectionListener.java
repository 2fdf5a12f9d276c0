/*
 * Callbacks for connection status changes and session invalidation; ClientMonitor.getConnection
 * registers one to wake its wait.
 */
package com.calsatro.transport2.client;

import java.util.EventListener;

public interface ConnectionListener extends EventListener {
	// Client listeners for notification to Connection Status
	void updateConnectionStatus(boolean connected);

	void sessionInvalidated();
}
