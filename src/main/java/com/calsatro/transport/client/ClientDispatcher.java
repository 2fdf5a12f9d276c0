/*
 * Client-side AbstractDispatcher subclass whose constructor forwards its adapter, transmitter and
 * bridge table to the base class unchanged.
 */
package com.calsatro.transport.client;

import com.calsatro.transport.AbstractDispatcher;
import com.calsatro.transport.BridgeTable;
import com.calsatro.transport.Connection;

final class ClientDispatcher extends AbstractDispatcher {

	protected ClientDispatcher( final Object adapter,
								final ClientTransmitter transmitter,
								final BridgeTable bridgeTable ) {
		super("Client.Dispatcher", 5, 1, adapter, transmitter, bridgeTable );
	}

	protected void handleOther( final Connection conn,
								final int msgType,
								final Object msg ) {
		// Ignores conn and msgType, so every message passed here is treated as unknown.
		handleUnknown(msg);
	}
}
