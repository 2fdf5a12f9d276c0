/*
 * Callback for connection status changes, true when connected.
 */
package com.calsatro.transport.client;

import java.util.EventListener;

public interface ConnectionListener extends EventListener {
    void updateConnectionStatus(boolean connected);
}
