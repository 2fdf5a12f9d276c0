package com.calsatro.d20.dm.map;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.scaling.AutoScalingImage;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.wall.GenericMapWall;
import com.calsatro.d20.dm.game.ItemInPlay;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Resizes a DM map in place. Every layer is shifted by the offset the chosen Mode implies, and the
 * grid scale can optionally switch between 1 and 10.
 */
public final class MapResizer {

	@SuppressWarnings("unused")
	public enum Mode {
		/**
		 * Each mode names the edge or corner that existing content stays pinned to. A mode that
		 * hugs neither side of an axis centres the content on that axis.
		 */
		NW(true, false, false, true), N(true, false, false, false), NE(true, false, true, false), W(false, false, false, true), C(false, false, false, false), E(false, false, true, false), SW(false, true, false, true), S(false, true, false, false), SE(false, true, true, false);

		private boolean _hugN, _hugS, _hugE, _hugW;

		private Mode(boolean hugNorth, boolean hugSouth, boolean hugEast, boolean hugWest) {
			_hugN = hugNorth;
			_hugS = hugSouth;
			_hugE = hugEast;
			_hugW = hugWest;
		}
	}

	/**
	 * This is static state shared across calls. Only the four-argument resize sets it, and every
	 * adjust step reads it, so the three-argument resize reuses whatever the last four-argument
	 * call left.
	 */
	private static int _scale = 0; // holds [0,1,10], 0 = no rescaling, 1 = lower by a factor of 10, 10 = raise by a factor of 10

	private MapResizer() {
	}

	/**
	 * Calculates the offset at which translation should be performed for the newly sized map. 
	 * 
	 * @param relativeTo The {@link Mode} to use.
	 * @param newSize The new image width & height for the new map. 
	 * @param originalSize The original image width & height.
	 * @return {@link Point} representing the # of points to translate to the right [x] & down [y].
	 */
	private static Point calcOffset(MapResizer.Mode relativeTo, Dimension newSize, Dimension originalSize) {
		Point offset = new Point();

		// Equal sizes always give (0,0), whatever the mode.
		if (originalSize.height == newSize.height && originalSize.width == newSize.width) {
			// neither shrunk or expanded
			 offset.y = 0;
			 offset.x = 0;
			 return offset;
		}
		
		if (relativeTo._hugN) {
			// never need to adjust up or down with north
			offset.y = 0;
		} else if (relativeTo._hugS) {

			// A shrink gives a negative offset. For example, 100 to 140 gives 40 and 140 to 100 gives -40.
			if (originalSize.height < newSize.height) {
				// expanded, adjust image down by the full amount grown
				offset.y = newSize.height - originalSize.height;
			} else {
				// contracted, adjust by the full amount shrunk
				offset.y = newSize.height - originalSize.height;
			}
		} else {

			// Integer division rounds down here. For example, a height change from 100 to 145
			// gives an offset of 22.
			if (originalSize.height < newSize.height) {
				// expanded, adjust image half way down the screen (as in grow from the center)
				offset.y = (newSize.height - originalSize.height) / 2;
			} else {
				// contracted, adjust image off top of the screen equal to amount grown from the center
				offset.y = (newSize.height - originalSize.height)/ 2;
			}
		}
		
		if (relativeTo._hugN) {
			// never need to adjust up or down with north
			offset.y = 0;
		} else if (relativeTo._hugS) {

			if (originalSize.height < newSize.height) {
				// expanded, adjust image down by the full amount grown
				offset.y = newSize.height - originalSize.height;
			} else {
				// contracted, adjust by the full amount shrunk
				offset.y = newSize.height - originalSize.height;
			}
		} else {

			if (originalSize.height < newSize.height) {
				// expanded, adjust image half way down the screen (as in grow from the center)
				offset.y = (newSize.height - originalSize.height) / 2;
			} else {
				// contracted, adjust image off top of the screen equal to amount grown from the center
				offset.y = (newSize.height - originalSize.height)/ 2;
			}
		}

		// East mirrors south on the x axis and uses the full width difference.
		if (relativeTo._hugE) {

			if (originalSize.width < newSize.width) {
				// expanded, adjust image to the right by the full amount grown
				offset.x = newSize.width - originalSize.width;
			} else {
				// contracted, adjust by the full amount shrunk
				offset.x = newSize.width - originalSize.width;
			}
		} else if (relativeTo._hugW) {
			// never need to adjust left or right with west
			offset.x = 0;
		} else {

			// For example, a width change from 30 to 20 gives an x offset of -5.
			if (originalSize.width < newSize.width) {
				// expanded, adjust image half way across the screen (as in grow from the center)
				offset.x = (newSize.width - originalSize.width) / 2;
			} else {
				// contracted, adjust image off the left of the screen equal to amount grown from the center
				offset.x = (newSize.width - originalSize.width) / 2;
			}
		}

		return offset;
	}

	/**
	 * Resizes the given map, optionally switching its grid scale.
	 * 
	 * @param map
	 *            The {@link DMMapModel} to manipulate.
	 * @param newSize
	 *            the New {@link Dimension} to apply to {@link DMMapModel} .
	 * @param mode
	 *            The {@link Mode} of operation for the resizing.
	 * @param scaleMode
	 *            The grid scale to switch the map to.
	 * 
	 * @return The {@link Point} used to indicate an offset between the old map model & the new one.
	 * @throws UserVisibleException
	 */
	public static Point resize(DMMapModel map, Dimension newSize, Mode mode, int scaleMode) throws UserVisibleException {
		// Asking for the scale the map already has counts as no rescale.
		if(scaleMode == map.peekGridScale())
			//not scaling map so pass 0 for default value
			_scale = 0;
		else
			//grid scale to switch to
			_scale = scaleMode;
		return resize(map, newSize, mode);
	}
	
	/**
	 * Returns null when the size is unchanged and no rescale is pending, so callers must handle
	 * null.
	 */
	public static Point resize(DMMapModel map, Dimension newSize, Mode mode)
	throws UserVisibleException {

		Dimension originalSize = map.getSize();
		
		// true size needs to be computed as if the scaler was x1
		if (map.peekGridScale() != 1 && _scale != 0) {
			// While rescaling, the size is measured in x1 units. For example, 400x300 at grid
			// scale 10 becomes 40x30.
			originalSize = new Dimension(originalSize.width / map.peekGridScale(),
					originalSize.height / map.peekGridScale());
		}
		
		/*
		 * handle resize on map tenth or map ten X since they don't have fixed
		 * values, then all other floor  tile resizes are ignored from here since
		 *   auto scaling image will take care of them
		 */
		if (_scale > 0) {
			// Only the 1-to-10 and 10-to-1 transitions change newSize and the grid scale. Any
			// other pairing still runs every adjust step below.
			if (_scale == 10 && map.peekGridScale() == 1) {
				//scaling up
				newSize = new Dimension(newSize.width * 10, newSize.height * 10);
				// The grid scale is stored before the floors are rebuilt.
				map.pokeGridScale(_scale);
			} else if (_scale == 1 && map.peekGridScale() == 10) {
				// scaling down, do not allow size to ever go below 1
				newSize = new Dimension(Math.max(newSize.width, 1), Math.max(newSize.height, 1));
				map.pokeGridScale(_scale);
			}
		} else {
			// abort if no resize operation, saves some cycles
			if (newSize.equals(originalSize)) {
				return null;
			}
		}
		
		// One offset is computed and applied to every layer, so the layers stay aligned with each
		// other.
		Point offset = calcOffset(mode, newSize, originalSize);
		
		map.pokeFloor(resizeFloor(map.peekFloor(), newSize, offset));
		map.pokeFloor0(resizeFloor(map.peekFloor0(), newSize, offset));
		
		adjustCreatures(map, offset);
		adjustItems(map, offset);
		adjustTiles(map, offset);
		adjustWalls(map, offset);
		adjustLights(map, offset);
		adjustFoW(map, offset);
		adjustTemplates(map, offset);
		adjustMarkers(map, offset);

		return offset;
	}

	/**
	 * Builds a new grid of newSize and copies each old cell to a mapped position. Unwritten cells
	 * stay 0, and when several cells land on one spot the last write wins. The input must have at
	 * least one row.
	 */
	private static short[][] resizeFloor(short[][] input, Dimension newSize, Point offset) {
		double scale = 1;
		if(_scale != 0) {
			if(_scale == 1) {
				scale = .1;
			}
			else
				scale = 1.0;
		}
		int h = newSize.height;
		int w = newSize.width;
		short[][] floor = new short[h][w];

		for (int y = 0; y < input.length; y++) {
			for (int x = 0; x < input[y].length; x++) {
				// translate old position to a new position, offset describes
				// jump in screen size (NW mode has offset of 0,0 always, SE has
				// exact expanded size if growing and exact contracted size if
				// shrinking)
				short nx = 1, ny = 1;
									
				nx = (short) Math.floor((x+offset.x)*scale);
				ny = (short) Math.floor((y+offset.y)*scale);
				// Cells that land outside the new grid are dropped.
				if (nx >= 0 && ny >= 0 && nx < w && ny < h)
					floor[ny][nx] = input[y][x];
			}
		}

		return floor;
	}

	/**
	 * The factor is 0.1 for _scale 1, 10 for _scale 10, and otherwise 1. Floor truncates, so x 37
	 * at 0.1 becomes 3.
	 */
	private static void adjustCreatures(DMMapModel mapModel, Point offset) {
		double scale = 1;
		if(_scale != 0) {
			if(_scale == 1) {
				scale = .1;
			}
			else
				scale = 10.0;
		}

		// Scaling happens before translating because the offset is measured against the new size.
		for (AbstractCreatureInPlay ctr : mapModel.getCreatures()) {

			//scale the original spot
			Point src = ctr.getLocation();
			src = new Point((int) Math.floor(src.x*scale), (int) Math.floor(src.y*scale));
			ctr.setLocation(src);
			// apply translation full force
			ctr.translate(offset);
			//clear the movement memory
			ctr.setMovement(null);
		}
	}
	
	/**
	 * Same scaling and translation as creatures, without clearing movement.
	 */
	private static void adjustItems(DMMapModel mapModel, Point offset) {
		double scale = 1;
		if(_scale != 0) {
			if(_scale == 1) {
				scale = .1;
			}
			else
				scale = 10.0;
		}

		for (ItemInPlay item : mapModel.getItems()) {

			//scale and translate the loc
			Point src = item.getLocation();
			
			System.out.println("[orig] item location " + src);
			
			src = new Point((int) Math.floor(src.x*scale), (int) Math.floor(src.y*scale));
			item.setLocation(src);
			
			System.out.println("[dest] item location " + src);
			
			// apply translation full force
			item.translate(offset);
		}
	}

	/**
	 * Here the offset is added before scaling, so it gets scaled too. For example, x 50 with
	 * offset 10 at 0.1 gives 6. The int cast truncates toward zero.
	 */
	private static void adjustTiles(DMMapModel mapModel, Point offset) {
		double scale = 1;
		if(_scale != 0) {
			if(_scale == 1) {
				scale = .1;
			}
			else
				scale = 10.0;
		}		
		
		for (AutoScalingImage asi : mapModel.accessBundle_AutoScalingImage().accessBundle()) {

			Rectangle originalFootprint = asi.getFootprint();
			
			// adjust the origin first based on offset
			Point at = new Point((int) ((originalFootprint.x + offset.x)*scale), (int) ((originalFootprint.y + offset.y)*scale));
			Dimension dim = new Dimension((int) (originalFootprint.getSize().width * scale), (int)(originalFootprint.getSize().height * scale));
			
			Rectangle footprint = new Rectangle(at, dim);
			
			asi.setFootprint(footprint);
		}
	}

	/**
	 * Both endpoints are scaled first, then shifted by the offset.
	 */
	private static void adjustWalls(DMMapModel mapModel, Point offset) {
		double scale = 1;
		if(_scale != 0) {
			if(_scale == 1) {
				scale = .1;
			}
			else
				scale = 10.0;
		}	
		
		for (GenericMapWall wall : mapModel.getWalls()) {
			
			//scale original position first
			Point from = wall.getFrom();
			
			from = new Point((int) Math.floor(from.x*scale), (int) Math.floor(from.y*scale));
			
			//apply translation
			from.translate(offset.x, offset.y);
			wall.setFrom(from);
			Point to = wall.getTo();
			
			to = new Point((int) Math.floor(to.x*scale), (int) Math.floor(to.y*scale));
			
			to.translate(offset.x, offset.y);
			wall.setTo(to);
		}
	}
	
	/**
	 * The radius is scaled before refreshLight. setScale receives the raw _scale value (0, 1 or
	 * 10), not the factor.
	 */
	private static void adjustLights(DMMapModel mapModel, Point offset) {
		float scale = 1;
		if(_scale != 0) {
			if(_scale == 1) {
				scale = .1f;
			}
			else
				scale = 10.0f;
		}	
		
		for (Light light : mapModel.getLights()) {
			
			light.setRadius(light.getRadius()*scale);
			light.refreshLight();
			
			Point2D.Double src = light.getPosition();
			
			src = new Point2D.Double(Math.floor(src.x*scale)+offset.getX(), Math.floor(src.y*scale)+offset.getY());
			
			light.setPosition(src);
			
			light.setScale(_scale);
		}
	}
	
	private static void adjustFoW(DMMapModel mapModel, Point offset) {
		float scale = 1;
		if(_scale != 0) {
			if(_scale == 1) {
				scale = .1f;
			}
			else
				scale = 10.0f;
		}	
		
		for (Polygon poly : mapModel.getFOWPolygons()) {
			
			// Bounds are computed before reading the upper-left corner and again after scaling,
			// because translateRelativeToBounds works from them.
			poly.calcBounds();
			poly.centerAnchor();

			poly.getBounds();

			Point2D.Double src = new Point2D.Double(poly.getPosition().getX() + poly.getUpperLeft().getX(), poly.getPosition().getY() + poly.getUpperLeft().getY());
			
			poly.scaleBy(scale);
			poly.calcBounds();
			poly.translateRelativeToBounds(src.getX()*scale + offset.getX(), src.getY()*scale + offset.getY());

		}
		// This runs once, after every polygon has been changed.
		mapModel.resetNegativeSpace();
	}

	/**
	 * The origin and cells are scaled, then offset. The vector is scaled and floored, and the
	 * width is scaled only when it is positive.
	 */
	private static void adjustTemplates(DMMapModel mapModel, Point2D offset) {

		float scale = 1;
		if(_scale != 0) {
			if(_scale == 1) {
				scale = .1f;
			}
			else
				scale = 10.0f;
		}	
		
		for (MapTemplate template : mapModel.getTemplates()) {

			Point2D at = template.getOrigin();
			at.setLocation(at.getX()*scale + offset.getX(), at.getY()*scale + offset.getY());
			template.setOrigin(at);
			template.setVector(new Point((int)Math.floor(template.getVector().getX()*scale), (int)Math.floor(template.getVector().getY()*scale)));
			
			if(template.getWidth() > 0)
				template.setWidth((int)Math.floor(template.getWidth()*scale));
			
			for (Point2D cell : template.accessCells()) {
				cell.setLocation(cell.getX()*scale + offset.getX(), cell.getY()*scale + offset.getY());
			}
		}
	}

	/**
	 * Markers are marked custom-size so the scaled width and height are kept.
	 */
	private static void adjustMarkers(DMMapModel mapModel, Point offset) {
		float scale = 1;
		if(_scale != 0) {
			if(_scale == 1) {
				scale = .1f;
			}
			else
				scale = 10.0f;
		}	
		
		for (MapMarker marker : mapModel.accessMarkers()) {

			marker.setX(marker.getX() * scale + offset.x);
			marker.setY(marker.getY() * scale + offset.y);
			marker.setCustomSize(true);
			marker.setWidth(marker.getWidth() * scale);
			marker.setHeight(marker.getHeight() * scale);
			// For example, a marker 20 wide at x 100 scaled by 10 ends up 200 wide at x 900. A
			// _scale of 1 shifts forward by half the size; a plain resize (0) only translates.
			if(_scale > 1) {
				marker.setX(marker.getX() - marker.getWidth() / 2);
				marker.setY(marker.getY() - marker.getHeight() / 2);
			} else if (_scale == 1) {
				marker.setX(marker.getX() + marker.getWidth() / 2);
				marker.setY(marker.getY() + marker.getHeight() / 2);
			}
			
			
		}
	}
}
