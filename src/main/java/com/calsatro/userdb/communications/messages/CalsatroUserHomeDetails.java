/*
 * Holds the signed-in username and the admin flag, read from a CalsatroUserHomeUpdate; the test
 * GUI shows both after a logon.
 */
package com.calsatro.userdb.communications.messages;

import java.io.Serializable;

/**
 * Who signed in, and whether as an administrator.
 */
public class CalsatroUserHomeDetails implements Serializable {
	private static final long serialVersionUID = -1380858786802612094L;

	private String _username;
	private boolean _isAdmin;

	public CalsatroUserHomeDetails(String username, boolean isAdmin) {
		_username = username;
		_isAdmin = isAdmin;
	}

	public String getUsername() {
		return _username;
	}

	public boolean isAdmin() {
		return _isAdmin;
	}
}
