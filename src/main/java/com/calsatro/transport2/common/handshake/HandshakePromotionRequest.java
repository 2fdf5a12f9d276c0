/*
 * Promotion message: a resume request that also carries an identity. The session check is
 * inherited, and getIdentity checks the message's age.
 */
package com.calsatro.transport2.common.handshake;

import com.calsatro.transport2.common.exceptions.AuthenticationException;

import java.io.Serializable;

public class HandshakePromotionRequest extends HandshakeResumeRequest implements Serializable {
	private Identity _identity;
	
	HandshakePromotionRequest(String sessionID, Identity identity) {
		super(sessionID);
		_identity = identity;
	}
	
	public final Identity getIdentity() throws AuthenticationException {
		validateTimestamp();
		return _identity;
	}
}
