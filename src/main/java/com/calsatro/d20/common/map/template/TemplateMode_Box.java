/*
 * Places rectangular templates by mapping the pointer to the box's top-left corner and filling
 * cells from there. Mouse handling, drawing and committing are inherited, and this class overrides
 * only the corner, the vertex choice and the fill.
 */
package com.calsatro.d20.common.map.template;

import com.calsatro.d20.common.map.GenericMapView;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Places a box, square blast or square burst of vector.x by vector.y map units. A box or blast
 * hangs from the cell under the mouse; a square burst is centred on it. A release commits it.
 */
public class TemplateMode_Box extends TemplateMode_Burst {

	public TemplateMode_Box(MapInstrument_Template instrument, MapTemplate template) {
		super(instrument, template);
	}

	@Override
	public String formatDropBarMessage() {
		// The mode is clamped into the range of NAMES, so an out-of-range mode can't throw.
		return "Place " + MapTemplate.Modes.NAMES[Math.max(0, Math.min(_template.getMode(), MapTemplate.Modes.NAMES.length - 1))];
	}

	@Override
	protected Point2D placeAt(Point2D at) {
		Point size = _template.getVector();
		double x = Math.floor(at.getX());
		double y = Math.floor(at.getY());
		// A square burst covers its centre cell and the same number of cells on every side.
		if (_template.getMode() == MapTemplate.Modes.SQUARE_BURST) {
			// Uses integer division: a burst 3 wide pressed in cell (5, 5) starts at (4, 4), and
			// one 4 wide also shifts by 1, leaving the extra column and row to the right and
			// below. A y of 0 or less means the burst is square, sized by x.
			x -= (size.x - 1) / 2;
			y -= (((size.y > 0) ? size.y : size.x) - 1) / 2;
		}
		return snapToSegment(new Point2D.Double(x, y));
	}

	@Override
	protected boolean isOnVertex() {
		return false;
	}

	/**
	 * Rebuilds the cells of the box from its top-left corner; cells off the map are left out.
	 */
	@Override
	protected void floodArea(GenericMapView mapView, Point2D corner) {
		_template.clear();
		Point size = _template.getVector();
		int width = Math.max(1, size.x);
		// Sizes below one become one, and a y of 0 or less takes x: the vector (3, 0) fills 3 by
		// 3.
		int height = Math.max(1, (size.y > 0) ? size.y : size.x);
		for (int dy = 0; dy < height; dy++)
			for (int dx = 0; dx < width; dx++) {
				double x = corner.getX() + dx;
				double y = corner.getY() + dy;
				// The cell list was just cleared, so toggling always adds a cell here.
				if (mapView.isCellOnMap(x, y))
					_template.toggleCell(new Point2D.Double(x, y));
			}
	}
}
