/*
 * Keeps an ordered, duplicate-free list of selected polygons plus a cached union of their
 * transformed bounds. add, addAll and remove recompute that union and then call every listener
 * with an unmodifiable view; clear zeroes it. translateBy moves only the cached rectangle, while
 * getDraggableBounds is rebuilt on each call. Bounds and location are returned as shared objects
 * that later calls overwrite.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.geometry.Polygon;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This class maintains the state of ALL the selected polygons.
 * <p>
 * No need to differentiate behavior of single polygon vs multiple
 * polygon. One class takes care of both.
 * <p>
 * Polygons with a translation lock are left out of the draggable bounds.
 * <p>
 * Listeners can be attached to listen to all possible events with a single
 * listener.
 */
public final class PolySelection {
	private final LinkedList<Polygon> _polySelection;
	private final List<Listener> _listeners;
	/**
	 * Same instance is returned by getBounds, so callers see later updates; it is a zero frame
	 * when nothing is selected.
	 */
	private Rectangle2D.Double _totalBounds = new Rectangle2D.Double();
	private Rectangle2D.Double _totalDraggableBounds = new Rectangle2D.Double();
	/**
	 * Reused by getLocation, so each call overwrites the point returned before.
	 */
	private Point2D.Double _multiSelectPoint = new Point2D.Double();

	PolySelection() {
		_polySelection = new LinkedList<Polygon>();
		_listeners = new LinkedList<Listener>();
	}

	public void addChangeListener(Listener listener) {
		_listeners.add(listener);
	}

	private void updateListeners() {
		for (Listener listener : _listeners) {
			listener.updated(access());
		}
	}

	/**
	 * Live list: changes made through it bypass updateBounds and listener notification.
	 */
	public LinkedList<Polygon> accessPolygons() {
		return _polySelection;
	}

	public void clear() {
		_totalBounds.setFrame(0, 0, 0, 0);
		_polySelection.clear();
		updateListeners();
	}

	/**
	 * A duplicate is not added again, but bounds and listeners are still refreshed.
	 */
	public void add(Polygon p) {
		if (!_polySelection.contains(p))
			_polySelection.add(p);

		updateBounds();
		updateListeners();

	}

	public void remove(Polygon p) {
		_polySelection.remove(p);
		updateBounds();
		updateListeners();
	}

	/**
	 * The first polygon seeds the frame so the zero frame is not unioned in: boxes (2,2,1,1) and
	 * (5,5,1,1) give (2,2,4,4), not a box reaching back to (0,0).
	 */
	private void updateBounds() {
		_totalBounds.setFrame(0, 0, 0, 0);
		int index = 0;
		for (Polygon polygon : _polySelection) {
			Rectangle2D bounds = polygon.getBoundsTransformed();
			if (index == 0) {
				_totalBounds.setFrame(bounds);
			} else {
				Rectangle2D.union(bounds, _totalBounds, _totalBounds);
			}
			index++;
		}
	}

	public boolean contains(Polygon p) {
		return _polySelection.contains(p);
	}

	public void addAll(Collection<? extends Polygon> polygons) {
		for (Polygon p : polygons) {
			if (!_polySelection.contains(p))
				_polySelection.add(p);
		}
		updateBounds();
		updateListeners();
	}

	public int size() {
		return _polySelection.size();
	}

	/**
	 * LinkedList.getFirst throws NoSuchElementException when the selection is empty, and so does
	 * reduceSelectionToFirst.
	 */
	public Polygon getFirst() {
		return _polySelection.getFirst();
	}

	/**
	 * Listeners are notified twice: once with an empty list by clear, then with the single polygon
	 * by add.
	 */
	public void reduceSelectionToFirst() {
		Polygon first = getFirst();
		clear();
		this.add(first);
	}

	public Point2D.Double getLocation() {
		_multiSelectPoint.setLocation(_totalBounds.x, _totalBounds.y);
		return _multiSelectPoint;
	}

	/**
	 * Moves only the cached rectangle; polygons are untouched and the next updateBounds replaces
	 * this value.
	 */
	public void translateBy(Point2D.Double delta) {
		_totalBounds.setFrame(_totalBounds.x + delta.x, _totalBounds.y + delta.y, _totalBounds.width,
				_totalBounds.height);
	}

	public Rectangle2D.Double getBounds() {
		return _totalBounds;
	}

	/**
	 * Recomputed on every call; stays a zero frame when every selected polygon has a translation
	 * lock.
	 */
	public Rectangle2D.Double getDraggableBounds() {
		_totalDraggableBounds.setFrame(0, 0, 0, 0);
		int index = 0;
		for (Polygon polygon : _polySelection) {
			if (!polygon.isTranslationLock()) {
				Rectangle2D bounds = polygon.getBoundsTransformed();
				if (index == 0) {
					_totalDraggableBounds.setFrame(bounds);
				} else {
					Rectangle2D.union(bounds, _totalDraggableBounds, _totalDraggableBounds);
				}
				index++;
			}
		}

		return _totalDraggableBounds;
	}

	/**
	 * Read-only view that still reflects later changes to the selection.
	 */
	public List<Polygon> access() {
		return Collections.unmodifiableList(_polySelection);
	}

	public boolean isSinglePolygonSelected() {
		return _polySelection.size() == 1;
	}

	public boolean isMoreThanOnePolygonSelected() {
		return _polySelection.size() > 1;
	}

	public boolean isNoneSelected() {
		return _polySelection.size() == 0;
	}

	public interface Listener {
		public void updated(List<Polygon> polygons);
	}
}
