/*
 * Holds a campaign's identifier and display name as an immutable, serializable pair. toString
 * returns the name, so a list or combo box holding these objects shows each campaign by its name
 * without a custom renderer.
 */
package com.calsatro.d20.common;

import java.io.Serializable;

/**
 * What a player is told about the game-master's campaign: the identifier that names the player's
 * own copy of its files, and the name to show.
 */
public final class CampaignDefinition implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _identifier;
	private final String _name;

	public CampaignDefinition(String identifier, String name) {
		_identifier = identifier;
		_name = name;
	}

	/**
	 * Safe as a folder name: it holds only hex digits.
	 */
	public String accessIdentifier() {
		return _identifier;
	}

	public String accessName() {
		return _name;
	}

	@Override
	public String toString() {
		return _name;
	}
}
