/*
 * Holds the role ids granted to a user and answers membership checks against them.
 */
package com.calsatro.userdb.communications.messages;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The roles granted to a user, by their numeric ids.
 */
public class CalsatroUserAuthorizations implements Serializable {
	private static final long serialVersionUID = -4043371911264813379L;

	private Set<Integer> _roles;

	public CalsatroUserAuthorizations(Set<Integer> roles) {
		// Copies the given set, so later changes by the caller don't show here; null becomes an
		// empty set, for which isAuthorizedForRole always returns false.
		_roles = (roles == null) ? new HashSet<Integer>() : new HashSet<Integer>(roles);
	}

	public boolean isAuthorizedForRole(int role) {
		return _roles.contains(Integer.valueOf(role));
	}

	@Override
	public String toString() {
		return "Roles " + _roles;
	}
}
