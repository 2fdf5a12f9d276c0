/*
 * Holds one tell participant's client key, name and three role flags, with name matching that
 * ignores case. The flag setters reuse the getters' isX names and differ only by their boolean
 * parameter.
 */
package com.calsatro.d20.dm.transport;

import com.calsatro.transport.server.ConnectionToClient;

/**
 * One participant of a tell: a connected player (by client key) or the judge (null key), with the
 * flags PlayerMessenger sets while parsing the tell.
 */
public class PlayerInfo {

	private ConnectionToClient.ClientKey _key;
	private String _name;
	private boolean _judge;
	private boolean _origin;
	private boolean _recipient;

	public PlayerInfo(ConnectionToClient.ClientKey key, String name) {
		_key = key;
		_name = name;
		_judge = false;
		_origin = false;
		_recipient = false;
	}

	public ConnectionToClient.ClientKey getKey() {
		return _key;
	}

	public void setKey(ConnectionToClient.ClientKey key) {
		_key = key;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public boolean isJudge() {
		return _judge;
	}

	public void isJudge(boolean judge) {
		_judge = judge;
	}

	public boolean isOrigin() {
		return _origin;
	}

	public void isOrigin(boolean origin) {
		_origin = origin;
	}

	public boolean isRecipient() {
		return _recipient;
	}

	public void isRecipient(boolean recipient) {
		_recipient = recipient;
	}

	/**
	 * The whole name, ignoring case.
	 */
	public boolean isMatch(String name) {
		// A null stored name never matches, and a null argument gives false through
		// equalsIgnoreCase.
		return _name != null && _name.equalsIgnoreCase(name);
	}

	/**
	 * The start of the name, ignoring case.
	 */
	public boolean isPartialMatch(String name) {
		// Both sides are lower-cased before startsWith, so "ga" matches "Gandalf", and an empty
		// argument matches any non-null name.
		return _name != null && name != null && _name.toLowerCase().startsWith(name.toLowerCase());
	}

	public String print() {
		// Used for logging; null fields print as the word null.
		return "Player " + _name + " [judge: " + _judge + ", origin: " + _origin + ", recipient: " + _recipient + ", key: " + _key + "]";
	}
}
