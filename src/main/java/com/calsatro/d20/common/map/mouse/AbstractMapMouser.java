/*
 * Base for pluggable mouse handlers on a map view. It holds the view and a default cursor, and
 * declares a draw hook so the active handler can paint its own overlay. Activate and deactivate
 * are optional lifecycle hooks. The *_Override methods forward button events to leftPressed and
 * the other button handlers, which the cell and vertex adapters implement as final methods that
 * convert pixels to map coordinates.
 */
package com.calsatro.d20.common.map.mouse;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.GenericMapView;
import com.sengent.common.control.Named;
import com.sengent.jadvanced.event.EliteMouseAdapter;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * Base class for mouse handlers that operate on a {@link GenericMapView}.
 */
public abstract class AbstractMapMouser extends EliteMouseAdapter implements MouseMotionListener, Named {
	/**
	 * Sentinel meaning the pointer is not over a usable location; because it is null, every
	 * comparison against it is a plain null check.
	 */
	public static final Point INACTIVE_LOCATION = null;

	private Cursor _defaultCursor;
	protected GenericMapView _mapView;

	protected final void assignDefaultAsCurrent() {
	}

	protected final void setDefaultCursor(Cursor cursor) {
		_defaultCursor = cursor;
	}

	public AbstractMapMouser(GenericMapView mapView, Cursor defaultCursor) {
		_mapView = mapView;

		_defaultCursor = defaultCursor;
	}

	public AbstractMapMouser(GenericMapView mapView) {
		// Falls back to the standard arrow cursor.
		this(mapView, new Cursor(Cursor.DEFAULT_CURSOR));
	}

	public abstract void draw(Graphics2D g2, GenericMapView mapView);

	/**
	 * Hook called when this mouser becomes active; does nothing by default.
	 */
	public void activate() {
	}

	/**
	 * @see #activate
	 */
	public void deactivate() {
	}

	public Cursor getDefaultCursor() {
		return _defaultCursor;
	}

	/**
	 * Delegates to leftPressed(MouseEvent); in the cell and vertex adapters that method is final
	 * and resolves the map location before calling the subclass.
	 */
	public void leftPressed_Override(MouseEvent me) {
		leftPressed(me);
	}

	public void rightPressed_Override(MouseEvent me) {
		rightPressed(me);
	}

	public void leftReleased_Override(MouseEvent me) {
		leftReleased(me);
	}

	public void rightReleased_Override(MouseEvent me) {
		rightReleased(me);
	}

	/**
	 * Looks the creature up on the view's current map; a null result passes through the cast,
	 * while any non-creature object there would throw ClassCastException.
	 */
	protected AbstractCreatureInPlay accessTargetCreature(Point location) {
		return (AbstractCreatureInPlay) _mapView.accessMap().getCreature(location);
	}
}
