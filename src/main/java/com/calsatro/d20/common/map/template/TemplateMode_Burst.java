/*
 * Interactive placement of a burst template on the map view. Mouse moves and drags snap the centre
 * with placeAt, store it in the template together with the current map's UIN, rebuild the covered
 * cells in floodArea and repaint. A release commits once a centre exists. The field _at is shared
 * by all the handlers: while it is null, nothing is drawn and a release does nothing. draw paints
 * the template's cells first and then the target mark on top.
 */
package com.calsatro.d20.common.map.template;

import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.map.GenericMapView;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Places a burst: its centre follows the mouse, snapped to the nearest grid corner, and a release
 * commits it. On a grid of scale 1 the cells are counted the d20 way, every second diagonal step
 * costing two; on finer grids the cells whose centres lie within the radius are taken.
 */
public class TemplateMode_Burst extends TemplateMode_Abstract {

	/**
	 * Last snapped centre in map coordinates; it stays null until the mouse has been over the map
	 * or the template arrived with an origin.
	 */
	private Point2D _at;

	public TemplateMode_Burst(MapInstrument_Template instrument, MapTemplate template) {
		super(instrument);
		_template = template;
		// A template placed from a menu already has its centre, so it shows before the mouse moves.
		if (null != template.getOrigin() && accessMapView().hasMap()) {
			_at = new Point2D.Double(template.getOrigin().getX(), template.getOrigin().getY());
			floodArea(accessMapView(), _at);
		}
	}

	@Override
	public String formatDropBarMessage() {
		return "Place Burst center";
	}

	@Override
	public void pressed(MouseEvent me) {
	}

	@Override
	public void released(MouseEvent me) {
		if (null != _at)
			commit();
	}

	@Override
	public void moved(MouseEvent me) {
		GenericMapView mapView = accessMapView();
		Point2D at = mapView.resolveMapLocationFromPixelLocation(me.getPoint());
		// Off the map the resolved location is null; returning keeps the previous centre, so a
		// later release commits the last valid one.
		if (null == at)
			return;
		_at = placeAt(at);
		_template.setOrigin(_at);
		_template.setMapUIN(mapView.accessMap().getUIN());
		floodArea(mapView, _at);
		mapView.repaint_Instrument();
	}

	@Override
	public void dragged(MouseEvent me) {
		// Dragging takes the same path as moving, so the burst keeps tracking while a button is
		// held.
		moved(me);
	}

	/**
	 * Where the template goes for the map location under the mouse: the nearest grid corner.
	 */
	protected Point2D placeAt(Point2D at) {
		// Example: the map location (3.4, 5.6) rounds to the corner (3, 6).
		return new Point2D.Double(Math.round(at.getX()), Math.round(at.getY()));
	}

	/**
	 * Whether the target mark stands on the grid corner rather than over the cell.
	 */
	protected boolean isOnVertex() {
		return true;
	}

	/**
	 * Radius in map units: the vector's x in squares times the grid scale.
	 */
	private double resolveRadius(GenericMapView mapView) {
		return _template.getVector().x * mapView.getGridScale();
	}

	/**
	 * Rebuilds the cells around the centre, a grid corner. A cell's distance is the number of
	 * cells crossed to reach it, every second diagonal step counting two: with radius 2 from
	 * corner (0,0), cell (1,0) is 2 away and covered while cell (1,1) is 3 away and not, so the
	 * burst covers a 4 by 4 block less its corners, 12 cells.
	 */
	protected void floodArea(GenericMapView mapView, Point2D center) {
		// Cells are added by toggling, so the old set must be emptied first; otherwise a cell
		// covered both before and now would be toggled off.
		_template.clear();
		double radius = resolveRadius(mapView);
		boolean d20 = mapView.getGridScale() == 1;
		int reach = (int) Math.ceil(radius);
		int cx = (int) Math.round(center.getX());
		int cy = (int) Math.round(center.getY());

		// The ranges are half-open because a corner has reach cells on each side: radius 1 scans
		// cells cx-1 and cx on each axis, four cells, all at distance 1.
		for (int y = cy - reach; y < cy + reach; y++) {
			for (int x = cx - reach; x < cx + reach; x++) {
				boolean inside;
				if (d20) {
					// Cells crossed from the corner: the cell to the right of the corner is 1 away.
					int dx = (x >= cx) ? x - cx + 1 : cx - x;
					int dy = (y >= cy) ? y - cy + 1 : cy - y;
					int distance = Math.max(dx, dy) + Math.min(dx, dy) / 2;
					inside = distance <= radius;
				} else {
					// Other scales compare each cell's centre with the exact Euclidean distance to
					// the unrounded centre.
					inside = Point2D.distance(x + 0.5, y + 0.5, center.getX(), center.getY()) <= radius;
				}
				if (inside && mapView.isCellOnMap(x, y))
					_template.toggleCell(new Point2D.Double(x, y));
			}
		}
	}

	@Override
	public void draw(Graphics2D g2, GenericMapView mapView) {
		if (null == _at)
			return;
		_template.paintImmediate(g2, mapView);
		D20ImageEffects.drawTarget(g2, mapView, _at, isOnVertex());
	}
}
