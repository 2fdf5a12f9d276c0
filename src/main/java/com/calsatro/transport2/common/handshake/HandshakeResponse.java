/*
 * Server reply to first contact, adding the new session id to the server secret. The getter checks
 * the message's age.
 */
package com.calsatro.transport2.common.handshake;

import com.calsatro.transport2.common.exceptions.AuthenticationException;

import java.io.Serializable;

public class HandshakeResponse extends HandshakeResumePromotionResponse implements Serializable {
	private String _sessionID;
	
	public HandshakeResponse(int sSecret, String sessionID) {
		super(sSecret);
		_sessionID = sessionID;
	}
	
	public final String getSessionID() throws AuthenticationException {
		validateTimestamp();
		return _sessionID;
	}
}
