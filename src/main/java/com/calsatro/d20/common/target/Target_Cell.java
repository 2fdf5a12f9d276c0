/*
 * A target at one map cell, given by coordinates and map name, optionally carrying an object. It
 * is always visible, is named "the ground", and its footprint is a 1x1 rectangle at the cell.
 */
package com.calsatro.d20.common.target;

import com.calsatro.d20.common.util.ImageProvider;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.Image;
import java.awt.Rectangle;

/**
 * Represents a particular cell on a map.
 */
public class Target_Cell extends Target_Abstract {
	private int _targetX;

	private int _targetY;

	private String _mapName;

	private Object _target;

	public Target_Cell(int targetX, int targetY, Object target, String mapName) {
		_targetX = targetX;
		_targetY = targetY;
		_mapName = mapName;
		_target = target;
	}

	/**
	 * This constructor leaves _target null, so getTarget returns null.
	 */
	public Target_Cell(int targetX, int targetY, String mapName) {
		_targetX = targetX;
		_targetY = targetY;
		_mapName = mapName;
	}

	public Object getTarget() {
		return _target;
	}

	public String declareName() {
		return "the ground";
	}

	public Image declareImage(ImageProvider imgProvider) {
		// Builds a new blank 10x10 ARGB image on each call.
		return JAdvImageFactory.newImageARGB(10, 10);
	}

	public int getTargetX() {
		return _targetX;
	}

	public int getTargetY() {
		return _targetY;
	}

	public String getMapName() {
		return _mapName;
	}

	public boolean isVisible() {
		return true;
	}

	public Rectangle accessFootprint() {
		return new Rectangle(_targetX, _targetY, 1, 1);
	}
}
