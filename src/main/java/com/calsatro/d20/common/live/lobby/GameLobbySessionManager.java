/*
 * Holds an in-memory list of GameLobbySession objects, with every method synchronized on the
 * manager. createSession checks the address, the port and name uniqueness, then adds a session
 * with a random UUID. editSession swaps in a new session object for the one with the same private
 * key, keeping its id. peekSessions hands out copies, so callers never iterate the live list.
 */
package com.calsatro.d20.common.live.lobby;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The game sessions a game-master has opened in the lobby during this run. A session is found
 * again by its link code, which stays the same when the session is edited.
 */
public final class GameLobbySessionManager {

	/**
	 * The values of a session, read from the dialog before the work starts.
	 */
	public static final class GameSessionObject {
		/**
		 * Package-visible final fields, read directly by GameLobbySession's constructor and by
		 * validate.
		 */
		final String owner, sessionName, ip, port, appVersion;
		final boolean lookingForPlayers, privateSession;
		final String privateKey, openSeats, gameSystem, campaignName, description;

		public GameSessionObject(String owner, String sessionName, String ip, String port, String appVersion,
				boolean lookingForPlayers, boolean privateSession, String privateKey, String openSeats,
				String gameSystem, String campaignName, String description) {
			this.owner = owner;
			this.sessionName = sessionName;
			this.ip = ip;
			this.port = port;
			this.appVersion = appVersion;
			this.lookingForPlayers = lookingForPlayers;
			this.privateSession = privateSession;
			this.privateKey = privateKey;
			this.openSeats = openSeats;
			this.gameSystem = gameSystem;
			this.campaignName = campaignName;
			this.description = description;
		}
	}

	private final List<GameLobbySession> _sessions = new ArrayList<GameLobbySession>();

	public synchronized List<GameLobbySession> peekSessions() {
		// A copy, so callers can loop over it without holding the manager's lock.
		return new ArrayList<GameLobbySession>(_sessions);
	}

	public synchronized GameLobbySession createSession(GameSessionObject values) throws GameLobbySessionException {
		validate(values);
		// Names are compared ignoring case, so "Crypt" is refused when "crypt" already exists. The
		// name check is done only on create, not on edit.
		for (GameLobbySession session : _sessions)
			if (session.getName().equalsIgnoreCase(values.sessionName))
				throw new GameLobbySessionException("You already have a session named " + values.sessionName);

		// The id is a random UUID string, kept across edits.
		final GameLobbySession session = new GameLobbySession(UUID.randomUUID().toString(), values);
		_sessions.add(session);
		return session;
	}

	/**
	 * Replaces the session with the same link code; null when there is none.
	 */
	public synchronized GameLobbySession editSession(GameSessionObject values) throws GameLobbySessionException {
		validate(values);
		for (int i = 0; i < _sessions.size(); i++)
			if (_sessions.get(i).getPrivKey().equals(values.privateKey)) {
				// The old object is replaced, not changed. Anyone still holding it keeps seeing
				// the old values.
				final GameLobbySession edited = new GameLobbySession(_sessions.get(i).getSessionId(), values);
				_sessions.set(i, edited);
				return edited;
			}
		return null;
	}

	public synchronized void removeSession(GameLobbySession session) {
		// GameLobbySession does not override equals, so only the very instance in the list is
		// removed. An object replaced by editSession no longer matches.
		_sessions.remove(session);
	}

	private static void validate(GameSessionObject values) throws GameLobbySessionException {
		if (null == values.ip || values.ip.trim().isEmpty())
			throw new GameLobbySessionException("Please choose the address players reach your game at");
		try {
			// The port is trimmed and then parsed. " 6000 " passes, while "0", "70000" and "x" all
			// fail. The range failure is thrown as a NumberFormatException so both cases get the
			// same message.
			final int port = Integer.parseInt(values.port.trim());
			if (port < 1 || port > 65535)
				throw new NumberFormatException();
		} catch (NumberFormatException nfe) {
			throw new GameLobbySessionException("The port must be a number from 1 to 65535: " + values.port);
		}
	}
}
