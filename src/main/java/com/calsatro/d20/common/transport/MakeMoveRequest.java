/*
 * Record of one requested move: creature and map UINs, destination point and movement model, plus
 * an id and a sender name filled in at construction. There are no setters.
 */
package com.calsatro.d20.common.transport;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.map.movement.MapObjectMovementModel;

import java.awt.Point;
import java.io.Serializable;
import java.time.Instant;

public class MakeMoveRequest implements Serializable
{
	private static final long serialVersionUID = 4114935517513345984L;
	private Long _id;
	private String _username;
	private Long _UIN;
	private Long _MapUIN;
	private Point _destination;
	private MapObjectMovementModel _movement;

	public MakeMoveRequest(Long UIN, Long MapUIN, Point destination, MapObjectMovementModel movement)
	{
		// The id is the current time in epoch milliseconds, so two requests built in the same
		// millisecond get the same id.
		Instant instant = Instant.now();

		_id = instant.toEpochMilli();
		// Reads the sender from the app held by the Rules singleton, so that app must be set
		// before any request is built.
		_username = Rules.getInstance().getAbstractApp().accessUsername();
		_UIN = UIN;
		_MapUIN = MapUIN;
		_destination = destination;
		_movement = movement;
	}

	public Long getID()
	{
		return _id;
	}

	public String getUsername()
	{
		return _username;
	}

	public Point getDestination()
	{
		return _destination;
	}

	public MapObjectMovementModel getMovement()
	{
		return _movement;
	}

	public Long getUIN()
	{
		return _UIN;
	}

	public Long getMapUIN()
	{
		return _MapUIN;
	}
}
