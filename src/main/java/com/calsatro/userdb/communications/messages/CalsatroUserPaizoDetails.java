/*
 * Wraps the token returned by getPaizoDetails; the token may be null when none is saved for the
 * user.
 */
package com.calsatro.userdb.communications.messages;

import java.io.Serializable;

/**
 * The partner-store authorization token saved for the user, if any.
 */
public class CalsatroUserPaizoDetails implements Serializable {
	private static final long serialVersionUID = -8214302710961417208L;

	private String _authToken;

	public CalsatroUserPaizoDetails(String authToken) {
		_authToken = authToken;
	}

	public String getAuthToken() {
		return _authToken;
	}
}
