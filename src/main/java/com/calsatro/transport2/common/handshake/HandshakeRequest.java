/*
 * First-contact message carrying the client secret and an optional identity. Both getters check
 * the message's age.
 */
package com.calsatro.transport2.common.handshake;

import com.calsatro.transport2.common.exceptions.AuthenticationException;

import java.io.Serializable;

public class HandshakeRequest extends Handshake implements Serializable {
	private int _cSecret;
	private Identity _identity;
	
	HandshakeRequest(int cSecret, Identity identity) {
		_cSecret = cSecret;
		_identity = identity;
	}
	
	public final int getClientSecret() throws AuthenticationException {
		validateTimestamp();
		return _cSecret;
	}

	public final Identity getIdentity() throws AuthenticationException {
		validateTimestamp();
		return _identity;
	}
	
	/**
	 * Does not check the timestamp; a null identity means anonymous.
	 */
	public final boolean isAnonymous() {
		return _identity == null;
	}
}
