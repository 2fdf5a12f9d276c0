package com.calsatro.d20.common.target;

import com.calsatro.d20.common.util.ImageProvider;

import java.awt.Image;
import java.awt.Rectangle;

/**
 * A way to represent a judge as a Target such that actions can target the
 * judge without coupling them tightly to Judge.
 */
public class Target_Judge extends Target_Abstract {
	/**
	 * The judge is identified by name alone, with no map position.
	 */
	private String _judgeName;

	public Target_Judge(String judgeName) {
		_judgeName = judgeName;
	}

	public String declareName() {
		return "GM " + _judgeName;
	}

	public Image declareImage(ImageProvider imgProvider) {
		return imgProvider.getCreatureImage((short) 0);
	}

	public String getJudgeName() {
		return _judgeName;
	}

	public boolean isVisible() {
		return true;
	}

	public Rectangle accessFootprint() {
		// A judge has no footprint, so callers receive null and must handle it.
		return null;
	}

	/**
	 * Uses the same text shown as the target's name.
	 */
	public String toString() {
		return declareName();
	}
}
