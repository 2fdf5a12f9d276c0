/*
 * A serializable snapshot of one lobby session, built by GameLobbySessionManager from a
 * GameSessionObject and read through its getters by the lobby panel. Every value, booleans and
 * numbers included, is kept as text.
 */
package com.calsatro.d20.common.live.lobby;

import java.io.Serializable;

/**
 * A game-master's session as the lobby lists it: who runs it, where players reach it and what it
 * offers. The values are kept as the lobby's text ("true", "6", ...).
 */
public class GameLobbySession implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults apply only to the no-argument constructor: empty text, "false" for the two flags
	 * and "0" seats.
	 */
	private String _sessionId = "";
	private String _owner = "";
	private String _name = "";
	private String _ip = "";
	private String _port = "";
	private String _version = "";
	private String _lfp = "false";
	private String _priv = "false";
	private String _privKey = "";
	private String _seats = "0";
	private String _system = "";
	private String _campaign = "";
	private String _desc = "";

	public GameLobbySession() {
	}

	GameLobbySession(String sessionId, GameLobbySessionManager.GameSessionObject values) {
		_sessionId = sessionId;
		_owner = values.owner;
		_name = values.sessionName;
		_ip = values.ip;
		_port = values.port;
		_version = values.appVersion;
		// The two flags become "true" or "false". The port and seat count are copied as the text
		// they were given.
		_lfp = Boolean.toString(values.lookingForPlayers);
		_priv = Boolean.toString(values.privateSession);
		_privKey = values.privateKey;
		_seats = values.openSeats;
		_system = values.gameSystem;
		_campaign = values.campaignName;
		_desc = values.description;
	}

	public String getSessionId() {
		return _sessionId;
	}

	public String getOwner() {
		return _owner;
	}

	public String getName() {
		return _name;
	}

	public String getIp() {
		return _ip;
	}

	public String getPort() {
		return _port;
	}

	public String getVersion() {
		return _version;
	}

	public String getLfp() {
		return _lfp;
	}

	public String getPriv() {
		return _priv;
	}

	public String getPrivKey() {
		return _privKey;
	}

	public String getSeats() {
		return _seats;
	}

	public String getSystem() {
		return _system;
	}

	public String getCampaign() {
		return _campaign;
	}

	public String getDesc() {
		return _desc;
	}

	@Override
	public String toString() {
		// For example, name "Crypt", owner "gm", ip "h" and port "6000" give "Crypt (gm @
		// h:6000)". The JList shows sessions this way.
		return _name + " (" + _owner + " @ " + _ip + ':' + _port + ')';
	}
}
