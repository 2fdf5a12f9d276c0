/*
 * Immutable, serializable key for one library handout, copied from a stored reference's ID and
 * name.
 */
package com.calsatro.d20.common.handout;

import com.calsatro.d20.dm.handout.StoredHandoutReference;

import java.io.Serializable;

/**
 * Names one handout of the game master's library for the players: its library ID, with its name
 * for display. Two identifiers are the same handout when their IDs match.
 */
public final class HandoutIdentifier implements Serializable {
	private static final long serialVersionUID = -2817736164470933291L;

	private final short _id;
	private final String _name;

	public HandoutIdentifier(StoredHandoutReference reference) {
		_id = reference.accessID();
		_name = reference.getName();
	}

	public short accessID() {
		return _id;
	}

	public String accessName() {
		return _name;
	}

	@Override
	public boolean equals(Object o) {
		// The name is ignored, so a renamed handout still equals its old identifier; hashCode
		// returns the ID widened to int, which keeps it consistent with equals.
		return o instanceof HandoutIdentifier && ((HandoutIdentifier) o)._id == _id;
	}

	@Override
	public int hashCode() {
		return _id;
	}

	@Override
	public String toString() {
		return _name + " (ID: " + _id + ")";
	}
}
