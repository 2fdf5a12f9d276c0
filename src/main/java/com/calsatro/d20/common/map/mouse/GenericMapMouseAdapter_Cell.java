/*
 * Turns raw pixel mouse events into map cell coordinates and forwards them to abstract per-cell
 * callbacks. Button flags are updated on every press and release, even when the view has no map,
 * so they stay accurate. Each callback is skipped while the view has no map. Drag events reach
 * leftDragged only while the left button is held. Locations come from getCellCoord, or from the
 * out-of-bounds variant once allowOutOfBounds has been called.
 */
package com.calsatro.d20.common.map.mouse;

import com.calsatro.d20.common.map.GenericMapView;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

public abstract class GenericMapMouseAdapter_Cell extends AbstractMapMouser {
	/**
	 * Held-button state, protected so subclasses can check it inside their callbacks.
	 */
	protected boolean _downLeft;
	protected boolean _downRight;
	private boolean _allowOutOfBounds;

	public GenericMapMouseAdapter_Cell(GenericMapView mapView) {
		this(mapView, new Cursor(Cursor.DEFAULT_CURSOR));
	}

	public GenericMapMouseAdapter_Cell(GenericMapView mapView, Cursor customCursor) {
		super(mapView, customCursor);
		// Unlike AbstractMapMouser, this constructor also applies the cursor to the view
		// immediately.
		mapView.setCursor(customCursor);
		_allowOutOfBounds = false;
	}

	/**
	 * A one-way switch: every later event resolves through getCellCoordIncludingOutOfBounds, and
	 * nothing here turns it back off.
	 */
	protected void allowOutOfBounds() {
		_allowOutOfBounds = true;
	}

	protected abstract void leftPressed(MouseEvent me, Point location);

	protected abstract void rightPressed(MouseEvent me, Point location);

	protected abstract void leftReleased(MouseEvent me, Point location);

	protected abstract void rightReleased(MouseEvent me, Point location);

	protected abstract void mouseMoved(MouseEvent me, Point location);

	protected abstract void leftDragged(MouseEvent me, Point location);

	///////////////// WORKERS /////////////////////////

	private Point resolveLocation(MouseEvent me) {
		// Event coordinates are view pixels; the view maps them to a cell.
		Point mouseAt = new Point(me.getX(), me.getY());
		if (!_allowOutOfBounds)
			return _mapView.getCellCoord(mouseAt);
		else
			return _mapView.getCellCoordIncludingOutOfBounds(mouseAt);
	}

	@Override
	public final void leftPressed(MouseEvent me) {

		// Set before the map check so drag gating follows the real button state.
		_downLeft = true;

		if (_mapView.hasMap()) {
			leftPressed(me, resolveLocation(me));
		}
	}

	@Override
	public final void rightPressed(MouseEvent me) {
		_downRight = true;

		if (_mapView.hasMap()) {
			rightPressed(me, resolveLocation(me));
		}
	}

	@Override
	public final void leftReleased(MouseEvent me) {
		_downLeft = false;

		if (_mapView.hasMap()) {
			leftReleased(me, resolveLocation(me));
		}
	}

	@Override
	public final void rightReleased(MouseEvent me) {
		_downRight = false;

		if (_mapView.hasMap()) {
			rightReleased(me, resolveLocation(me));
		}
	}

	@Override
	public final void mouseMoved(MouseEvent me) {
		if (_mapView.hasMap()) {
			mouseMoved(me, resolveLocation(me));
		}
	}

	@Override
	public final void mouseDragged(MouseEvent me) {

		// Right-button drags, and drags while the left button is up, are dropped.
		if (_mapView.hasMap() && _downLeft) {
			leftDragged(me, resolveLocation(me));
		}
	}
}
