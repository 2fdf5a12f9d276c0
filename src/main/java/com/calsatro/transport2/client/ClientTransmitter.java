/*
 * Sends queued DispatchObjects to the server. Pings, client identification and logoff are handled
 * here, and every other type goes to the shared handleDispatch of AbstractTransmitter.
 * ClientMonitor queues its keep-alive pings and handshake identification here.
 */
package com.calsatro.transport2.client;

import com.calsatro.transport2.common.AbstractTransmitter;
import com.calsatro.transport2.common.CommonProperties;
import com.calsatro.transport2.common.DispatchObject;
import com.calsatro.transport2.common.handshake.ClientIdentification;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientTransmitter extends AbstractTransmitter {
	
	private static final Log logger = LogFactory.getLog(ClientTransmitter.class);

	public ClientTransmitter() {
		super("Client.Transmitter", 1, 1);
	}

	/**
	 * Rechecks the age of the last outgoing write before sending, so a ping queued earlier is
	 * skipped if other traffic went out meanwhile. A failed ping closes the connection instead of
	 * propagating.
	 */
	private void sendPing(ConnectionToServer sCon) {
		long diff = System.currentTimeMillis() - sCon.getlastOutgoingTimestamp();
		// Are we too old and need a dispatch?
		if (diff > CommonProperties.getHeartbeatInterval()) {
			try {
				sCon.ping();
			} catch (Throwable t) {
				logger.warn("Error Sending Ping. Closing Connection.", t);

				// Close it hard and fast
				sCon.close();
			}
		}
	}

	/**
	 * Failures close the connection rather than propagate out of dispatch.
	 */
	private void sendLogoff(ConnectionToServer sCon) {
		try {
			sCon.logoff();
		} catch (Throwable t) {
			logger.warn("Error Sending Logoff. Closing Connection.", t);

			// Close it hard and fast
			sCon.close();
		}
	}

	private void sendClientID(ConnectionToServer sCon,
			ClientIdentification clientID) {
		if (logger.isDebugEnabled()) {
			logger.debug("Sending ClientID: " + clientID.toString());
		}
		transmitObject(sCon, clientID);
	}

	protected void dispatch(Object obj) {
		// Every queued item must be a DispatchObject whose connection is a ConnectionToServer, or
		// these casts throw.
		DispatchObject dObj = (DispatchObject) obj;

		ConnectionToServer sCon = (ConnectionToServer) dObj.getConnection();
		Object transmitObj = dObj.getObject();
		int type = dObj.getObjectType();

		switch (type) {
		case DispatchObject.PING: {
			sendPing(sCon);
			break;
		}
		case DispatchObject.CLIENT_ID: {
			sendClientID(sCon, (ClientIdentification) transmitObj);
			break;
		}
		case DispatchObject.LOGOFF: {
			sendLogoff(sCon);
			break;
		}
		default: {
			handleDispatch(type, dObj, sCon, transmitObj);
		}
		}
	}
}
