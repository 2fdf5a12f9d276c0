/*
 * Carries the account data sent with registerUser and updateUserDetails, which here is just an
 * email address.
 */
package com.calsatro.userdb.communications.messages;

import java.io.Serializable;

/**
 * The account details a user gives at registration and may update later.
 */
public class CalsatroUserDetails implements Serializable {
	private static final long serialVersionUID = 6935480036290733102L;

	private String _email;

	public CalsatroUserDetails(String email) {
		_email = email;
	}

	public String getEmail() {
		return _email;
	}
}
