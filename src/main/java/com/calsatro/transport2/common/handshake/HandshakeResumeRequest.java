/*
 * Resume message naming the session id. validateTimestampAndSession needs that id to match
 * exactly.
 */
package com.calsatro.transport2.common.handshake;

import com.calsatro.transport2.common.exceptions.AuthenticationException;

import java.io.Serializable;

public class HandshakeResumeRequest extends Handshake implements Serializable {
	private String _sessionID;
	
	HandshakeResumeRequest(String sessionID) {
		_sessionID = sessionID;
	}
	
	public final void validateTimestampAndSession(String sessionID) throws AuthenticationException {
		validateTimestamp();
		
		// A null argument fails this check and throws.
		if(!_sessionID.equals(sessionID))
			throw new AuthenticationException("Handshake request contains invalid sessionID.");
	}
}
