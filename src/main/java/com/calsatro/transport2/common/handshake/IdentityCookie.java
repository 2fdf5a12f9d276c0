/*
 * Identity sent when a cookie is set and no credentials are.
 */
package com.calsatro.transport2.common.handshake;

import java.io.Serializable;

public class IdentityCookie extends Identity implements Serializable {
	private String _cookie;
	
	public IdentityCookie(String cookie) {
		_cookie = cookie;
	}
	
	public final String getCookie() {
		return _cookie;
	}
}
