/*
 * Identity sent when credentials are set; it takes priority over a cookie.
 */
package com.calsatro.transport2.common.handshake;

import java.io.Serializable;

public class IdentityCredentials extends Identity implements Serializable {
	private Credentials _credentials;
	
	public IdentityCredentials(Credentials credentials) {
		_credentials = credentials;
	}
	
	public final Credentials getCredentials() {
		return _credentials;
	}
}
