/*
 * A UserVisibleException subtype thrown by GameLobbySessionManager's checks, so callers can show
 * its message to the user as it stands.
 */
package com.calsatro.d20.common.live.lobby;

import com.sengent.common.control.exception.UserVisibleException;

/**
 * A lobby session could not be created or changed; the message says why.
 */
public class GameLobbySessionException extends UserVisibleException {

	public GameLobbySessionException(String message) {
		super(message);
	}
}
