/*
 * Helpers that let map objects ride along with a scaled map image. pickMobs gathers first the
 * creatures and then the items of a map whose footprints overlap the image footprint, or with
 * Above lie wholly inside it. translate and the rotate methods then move that same list so each
 * object keeps its place on the image. Rotation pivots each object about the image footprint's
 * top-left corner and also turns any creature's template by the same quarter turn.
 */
package com.calsatro.d20.dm.map.instrument;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.map.scaling.AutoScalingImage;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

final class CreatureTagAlongLogic {

	/**
	 * Decides whether a map object goes along with the image; pickMobs calls it once per creature
	 * and once per item.
	 */
	interface PickStrategy {
		boolean pick(AutoScalingImage asi, GenericMapObject mob);
	}

	/**
	 * Picks only objects whose footprint lies completely inside the image footprint.
	 */
	static class Above implements PickStrategy {
		public boolean pick(AutoScalingImage asi, GenericMapObject mob) {
			return asi.getFootprint().contains(mob.getFootprint());
		}
	}

	/**
	 * Picks objects whose footprint overlaps the image footprint at all; this is the default for
	 * the two-argument pickMobs.
	 */
	static class Touching implements PickStrategy {
		public boolean pick(AutoScalingImage asi, GenericMapObject mob) {
			return asi.getFootprint().intersects(mob.getFootprint());
		}
	}

	static List<GenericMapObject> pickMobs(AutoScalingImage asi, GenericMapModel map) {
		return pickMobs(asi, map, new Touching());
	}

	static List<GenericMapObject> pickMobs(AutoScalingImage asi, GenericMapModel map, PickStrategy strategy) {
		List<GenericMapObject> mobs = new ArrayList<GenericMapObject>();
		for (AbstractCreatureInPlay mob : map.getCreatures()) {
			if (strategy.pick(asi, mob)) {
				mobs.add(mob);
			}
		}

		for (PublicItemInPlay mob : map.getItems()) {
			if (strategy.pick(asi, mob)) {
				mobs.add(mob);
			}
		}

		return mobs;
	}

	/**
	 * Moves every object by the same vector, writing the shifted location back through setLocation
	 * so the object itself is updated.
	 */
	static void translate(Point vector, List<GenericMapObject> mobs) {
		for (GenericMapObject mob : mobs) {
			Point location = mob.getLocation();
			location.translate(vector.x, vector.y);
			mob.setLocation(location);
		}
	}

	/**
	 * Turns each object a quarter turn about (footprintX, footprintY) inside a box footprintW wide
	 * and footprintH high, so it lands in a box with swapped sides. Counterclockwise example: a
	 * 6x4 box at (10,10) and a 1x1 object at (12,11) give relative (2,1), then x=1 and y=-2+6-1=3,
	 * so the object lands at (11,13). Clockwise gives x=-1+4-1=2 and y=2, so it lands at (12,12).
	 */
	static void rotate(AutoScalingImage asi, List<GenericMapObject> mobs, int footprintX, int footprintY, int footprintW, int footprintH, boolean clockwise) {
		Point p = new Point();
		int x = 0, y = 0;
		for (GenericMapObject mob : mobs) {
			x = 0;
			y = 0;

			Rectangle mobFootprint = mob.getFootprint();

			//Translate mob to be relative to footprint
			int lmx = mobFootprint.x - footprintX, lmy = mobFootprint.y - footprintY;

			if (!clockwise) {
				x = lmy;
				y = -lmx;

				// Adding the box width minus the object width keeps the rotated top-left corner
				// inside the box instead of at a negative offset.
				y += footprintW - mobFootprint.width;
			} else {
				x = -lmy;
				x += footprintH - mobFootprint.height;
				y = lmx;
			}

			//Translate back to be relative to map
			x += footprintX;
			y += footprintY;

			p.setLocation(x, y);

			mob.setLocation(p);

			if (mob instanceof AbstractCreatureInPlay)
				((AbstractCreatureInPlay) mob).getTemplate().rotate(clockwise ? 90 : -90);
		}
	}

	static void rotateCounterClockwise90(AutoScalingImage asi, List<GenericMapObject> mobs) {
		Rectangle footprint = asi.getFootprint();
		rotate(asi, mobs, footprint.x, footprint.y, footprint.width, footprint.height, false);
	}

	static void rotateClockwise90(AutoScalingImage asi, List<GenericMapObject> mobs) {
		Rectangle footprint = asi.getFootprint();
		rotate(asi, mobs, footprint.x, footprint.y, footprint.width, footprint.height, true);
	}

	static void rotate180(AutoScalingImage asi, List<GenericMapObject> mobs) {
		Rectangle footprint = asi.getFootprint();
		rotate(asi, mobs, footprint.x, footprint.y, footprint.width, footprint.height, true);
		// The second quarter turn swaps width and height because after the first turn the box has
		// swapped sides.
		rotate(asi, mobs, footprint.x, footprint.y, footprint.height, footprint.width, true);
	}

}
