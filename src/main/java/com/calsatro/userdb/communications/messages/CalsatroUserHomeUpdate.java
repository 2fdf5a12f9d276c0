/*
 * Pairs the home details with an optional auto-sign-in cookie, as returned by logon and autoLogon.
 */
package com.calsatro.userdb.communications.messages;

import java.io.Serializable;

/**
 * Returned by a sign-in or a refresh: the user's home details and, when one was asked for, the
 * cookie for a later automatic sign-in.
 */
public class CalsatroUserHomeUpdate implements Serializable {
	private static final long serialVersionUID = 2254816520398125371L;

	private CalsatroUserHomeDetails _userDetails;
	private String _cookie;

	/**
	 * This form leaves both fields null, so readers such as the test GUI must expect missing
	 * details.
	 */
	public CalsatroUserHomeUpdate() {
		this(null, null);
	}

	public CalsatroUserHomeUpdate(CalsatroUserHomeDetails userDetails, String cookie) {
		_userDetails = userDetails;
		_cookie = cookie;
	}

	public CalsatroUserHomeDetails getUserDetails() {
		return _userDetails;
	}

	public String getCookie() {
		return _cookie;
	}
}
