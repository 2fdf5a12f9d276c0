/*
 * Wraps a UserDetails so a list shows it through AbstractUserActionArea.formatUser, with the user
 * still reachable in _user.
 */
package com.calsatro.d20.common.live.content;

import com.calsatro.d20server.communications.messages.UserDetails;

/**
 * A user as a list shows it: username and email.
 */
final class UserDetailsWrapper {
	final UserDetails _user;

	UserDetailsWrapper(UserDetails user) {
		_user = user;
	}

	@Override
	public String toString() {
		return AbstractUserActionArea.formatUser(_user);
	}
}
