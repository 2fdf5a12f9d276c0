/*
 * Client-side dispatcher that plugs client specifics into AbstractDispatcher. The master secret
 * comes from the client's identification, unrecognised message types go to the generic unknown
 * handler, and access checks admit only anonymous bridges. Filtered exception classes are taken
 * from the ClientConfig.
 */
package com.calsatro.transport2.client;

import com.calsatro.transport2.common.AbstractDispatcher;
import com.calsatro.transport2.common.BridgeTable;
import com.calsatro.transport2.common.Connection;
import com.calsatro.transport2.common.exceptions.AuthorizationException;

import java.util.HashSet;

import javolution.util.FastSet;

final class ClientDispatcher extends AbstractDispatcher {

	private TransportClient _client;

	protected ClientDispatcher(TransportClient client,
			HashSet bridgeSet, ClientTransmitter transmitter,
			BridgeTable bridgeTable, ClientConfig config) {
		super("Client.Dispatcher", 5, 1, bridgeSet, transmitter, bridgeTable, config.getFilteredExceptionClasses());
		_client = client;
	}

	protected final int[] lookupMasterSecret() {
		return _client.getClientID().getMasterSecret();
	}

	protected final void handleOther(Connection con, int type, Object unknown) {
		handleUnknown(unknown);
	}

	protected final void checkRoleAccess(String bridgeRole)
			throws AuthorizationException {
		// A null role fails as well as any other role, since the constant is the receiver of
		// equals.
		if (!"ROLE_ANONYMOUS".equals(bridgeRole)) {
			throw new AuthorizationException(
					"Client's only allow ANONYMOUS access control.");
		}
	}

	protected final void checkRoleAccess(FastSet bridgeRoles)
			throws AuthorizationException {
		// Passes when ROLE_ANONYMOUS is among the roles, even if other roles are present too.
		if (!bridgeRoles.contains("ROLE_ANONYMOUS")) {
			throw new AuthorizationException(
					"Client's only allow ANONYMOUS access control.");
		}
	}
}
