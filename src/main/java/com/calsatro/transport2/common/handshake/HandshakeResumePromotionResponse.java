/*
 * Server reply that carries the server secret, which fills slot 1 of the client's master secret.
 */
package com.calsatro.transport2.common.handshake;

import com.calsatro.transport2.common.exceptions.AuthenticationException;

import java.io.Serializable;

public class HandshakeResumePromotionResponse extends Handshake implements Serializable {
	private int _sSecret;
	
	public HandshakeResumePromotionResponse(int sSecret) {
		_sSecret = sSecret;
	}
	
	public final int getSSecret() throws AuthenticationException {
		validateTimestamp();
		return _sSecret;
	}
}
