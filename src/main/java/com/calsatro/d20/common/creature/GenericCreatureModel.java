/*
 * Declares what both sides of a game read from a creature: its template and name, image id, map
 * location and movement, whether it is in limbo, and whether a user may command it.
 */
package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.map.movement.MapObjectMovementModel;
import com.calsatro.d20.common.util.Matchable;

import java.awt.Point;
import java.io.Serializable;

/**
 * A creature in a game, on the game master's side or a player's: its template, where it is and
 * who may command it.
 */
public interface GenericCreatureModel extends Matchable, Serializable {

	public CreatureTemplate getTemplate();

	public String getName();

	public short getImageID();

	/**
	 * True when the user may command the creature.
	 */
	public boolean isActionable(String username);

	public boolean inLimbo();

	public Point getLocation();

	public MapObjectMovementModel getMovement();
}
