/*
 * Works on fog regions in one of two forms, chosen once by _drawing. In the manipulate form,
 * leftPress decides what a gesture targets, in this order: a knot or a segment of the single
 * selected region, a region, or empty space, which starts a rubber band. mouseDrag then moves that
 * target, and leftRelease ends the band and calls regionsChanged once if anything moved. In the
 * drawing form each press adds a snapped corner to _drawn, and finishDrawing builds the region.
 * action tries ModeBase, then the shared keys, then selection-wide keys, then editActive for knot
 * and segment keys. _knot, _segment, _band and _dragFrom carry the gesture between press, drag,
 * release and draw.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.CommonKeyboardShortcuts;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.MathUtilities;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.geometry.Segment;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.DMMapView;
import com.calsatro.lf.HTMLBuilder;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Manipulates regions: click to select (Shift or W adds to the selection), drag a region, one of
 * its knots or a segment, and work on the selection with keys. In its drawing form the same mode
 * lays down a new region: each click adds a corner, clicking the first corner or pressing Enter
 * closes it, and a region of two corners becomes a wall line.
 */
class EditMode extends ModeBase {

	/**
	 * Moving a segment keeps to its normal while set.
	 */
	protected boolean _normalLockTranslation = false;
	/**
	 * The selected segment of the active region, or null.
	 */
	protected Segment _segment;
	/**
	 * The selected knot of the active region, or null.
	 */
	protected Knot _knot;
	/**
	 * True once the press that picked the selection has moved it.
	 */
	protected boolean _polygonDragged;

	/**
	 * Wide rounded stroke for the selected segment in draw.
	 */
	protected final Stroke _segmentStrokeActive = new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	protected final Color _activeSegmentHighlightColor = new Color(60, 255, 60, 220);
	protected final Color _invalidSegmentHighlightColor = new Color(255, 60, 60, 220);
	protected final Point2D.Double _mp1 = new Point2D.Double();
	protected final Point2D.Double _mp2 = new Point2D.Double();

	/**
	 * Knots within this many cells of the mouse catch it while knot snapping.
	 */
	private static final double KNOT_SNAP_RANGE = 0.3;

	/**
	 * Checked in editActive to toggle the selected segment's opaque flag.
	 */
	private static final KeyStroke ksTOGGLE_OPAQUE = CommonKeyboardShortcuts.normal(HotKeys.TOGGLE_OPAQUE);

	/**
	 * Fixed at construction; it picks the behaviour of nearly every method.
	 */
	private final boolean _drawing;
	/**
	 * Toggled by a key; while set, plain clicks add to or remove from the selection as
	 * Shift-clicks do.
	 */
	private boolean _forceMultiSelect;
	/**
	 * Reset at each press and checked on release to decide whether regionsChanged runs.
	 */
	private boolean _knotDragged;
	private boolean _segmentDragged;
	/**
	 * World point where the last applied move ended. It advances only by the delta actually
	 * applied, so a delta rounded away by snapping carries into the next drag event.
	 */
	private Point2D.Double _dragFrom;
	/**
	 * Rubber band in world cells; non-null only from a press on empty space until release.
	 */
	private Rectangle2D.Double _band;
	/**
	 * Corners placed so far in world cells; exit clears them.
	 */
	private final LinkedList<Point2D.Double> _drawn = new LinkedList<>();

	EditMode(MapInstrument_FogOfWar instrument) {
		// Defaults to the manipulate form.
		this(instrument, false);
	}

	/**
	 * @param drawing whether this is the drawing form of the mode
	 */
	EditMode(MapInstrument_FogOfWar instrument, boolean drawing) {
		super(instrument);
		_drawing = drawing;
	}

	@Override
	public String getName() {
		return _drawing ? "Draw" : "Manipulate";
	}

	@Override
	protected String defineAdditionalDetail() {
		return _drawing ? "Click to place the corners of a new Region; click the first corner or press Enter to finish."
				: "Select Regions and drag them, their corners or their edges.";
	}

	@Override
	protected void finishShowDropbarMessage(HTMLBuilder html) {
		html.ulOn();
		if (_drawing) {
			html.li().append("<b><font color=#F7FE2E>Enter</font></b> - Finish the Region; two corners make a wall line.");
			html.li().append("<b><font color=#F7FE2E>Backspace</font></b> - Remove the last corner.");
		} else {
			html.li().append("<b><font color=#F7FE2E>R / S / J</font></b> - Rotate, Scale, Unit Extend.");
			html.li().append("<b><font color=#F7FE2E>D / Delete</font></b> - Duplicate, Delete the selection.");
			html.li().append("<b><font color=#F7FE2E>G / U / V / L</font></b> - Type, Orientation, Visibility, Lock.");
			html.li().append("<b><font color=#F7FE2E>T / A / C / X / Q</font></b> - Split, Split at, Collapse, Extend, Opaque segment.");
			html.li().append("<b><font color=#F7FE2E>K / I / F</font></b> - Delete corner, Split Region, Fuse Regions.");
		}
		html.li().append("<b><font color=#F7FE2E>Tab</font></b> - Toggle snap to grid.");
		html.li().append("<b><font color=#F7FE2E>H</font></b> - Cycle to " + (_drawing ? "Paint" : "Visibility") + " Mode.");
		html.ulOff();
	}

	@Override
	public void enter() {
		// The drawing form starts from an empty selection, and finishDrawing later selects the new
		// region.
		if (_drawing)
			_instrument.clearSelection();
		super.enter();
	}

	@Override
	public void exit() {
		super.exit();
		// The segment is deactivated and any unfinished corners and band are dropped, so nothing
		// carries into the next mode.
		dropSegment();
		_knot = null;
		_drawn.clear();
		_band = null;
	}

	// ================================================
	// input

	private double ppc() {
		// Pixels per cell, passed to the knot and segment hit tests along with the world point.
		return accessMapView().accessState().getPixelsPerCell();
	}

	/**
	 * The mouse in cells, moved onto a nearby knot or the grid as the switches say.
	 */
	private Point2D.Double snapped(Point2D.Double world, Polygon ignore) {
		// Knot snapping wins over grid snapping. The first knot within 0.3 cells, in list order,
		// is used. For example, a mouse at (5.2, 3.1) near a knot at (5.0, 3.0) is about 0.22 away
		// and snaps to it.
		if (_instrument.peekKnotSnapping() && null != accessMap()) {
			for (Polygon polygon : accessMap().getFOWPolygons()) {
				// The region being edited is skipped, so a dragged knot snaps only to other
				// regions' knots.
				if (polygon == ignore)
					continue;
				for (Knot knot : polygon.getKnots()) {
					Point2D.Double at = polygon.localToWorldSpace(knot.X(), knot.Y());
					if (at.distance(world) <= KNOT_SNAP_RANGE)
						return at;
				}
			}
		}
		if (_instrument.peekGridSnapping())
			return new Point2D.Double(Math.round(world.x), Math.round(world.y));
		// A fresh point is returned, so callers never hold _wMouseAt itself.
		return new Point2D.Double(world.x, world.y);
	}

	@Override
	public void leftPress(MouseEvent me) {
		super.leftPress(me);
		if (null == accessMap())
			return;
		if (_drawing) {
			pressDrawing();
			return;
		}

		// Each press starts with no movement and no band; only a press on empty space sets a band
		// again.
		_polygonDragged = false;
		_knotDragged = false;
		_segmentDragged = false;
		_band = null;
		// The press point is copied because _wMouseAt moves with the mouse.
		_dragFrom = new Point2D.Double(_wMouseAt.x, _wMouseAt.y);

		Polygon active = getActivePolygon();
		// Knots and segments are picked only when exactly one region is selected. Knots are tested
		// before segments, so a corner wins over the edges meeting at it.
		if (null != active && _instrument.accessSelection().isSinglePolygonSelected()) {
			Knot knot = active.getKnotUnderCursor(_wMouseAt, ppc());
			if (null != knot) {
				_knot = knot;
				// Picking a knot drops any segment, so at most one of the two is selected.
				dropSegment();
				repaintInstrument();
				return;
			}
			Segment segment = active.getSegmentUnderCursor(_wMouseAt, ppc());
			if (null != segment) {
				dropSegment();
				_segment = segment;
				// The old segment was deactivated by dropSegment before this one is activated.
				_segment.activate();
				_knot = null;
				repaintInstrument();
				return;
			}
		}

		_knot = null;
		dropSegment();
		Polygon hit = findPolygon(_wMouseAt);
		boolean adding = me.isShiftDown() || _forceMultiSelect;
		PolySelection selection = _instrument.accessSelection();
		if (null != hit) {
			// Adding toggles membership. A plain click on a region already selected keeps the
			// whole selection, so a group drag can start from any member.
			if (adding) {
				if (selection.contains(hit))
					selection.remove(hit);
				else
					selection.add(hit);
			} else if (!selection.contains(hit)) {
				selection.clear();
				selection.add(hit);
			}
		} else {
			// A click on empty space clears the selection unless adding, then starts a zero-size
			// band at the press point.
			if (!adding)
				selection.clear();
			_band = new Rectangle2D.Double(_wMouseAt.x, _wMouseAt.y, 0, 0);
		}
		repaintMapView();
	}

	@Override
	public void mouseDrag(MouseEvent me) {
		super.mouseDrag(me);
		if (_drawing || null == accessMap() || !isLeftPressed())
			return;

		Polygon active = getActivePolygon();
		// A knot drag sets the knot to the snapped mouse position in the region's local space.
		// Normals and bounds are then recomputed because the shape changed.
		if (null != _knot && null != active) {
			Point2D.Double at = snapped(_wMouseAt, active);
			Point2D.Double local = active.worldToLocalSpace(at.x, at.y);
			_knot.setKnot(local.x, local.y);
			active.calcNormals();
			active.calcBounds();
			_knotDragged = true;
			repaintMapView();
			return;
		}

		if (null != _segment && null != active) {
			double dx = _wMouseAt.x - _dragFrom.x;
			double dy = _wMouseAt.y - _dragFrom.y;
			// Normal lock keeps only the part of the delta along the segment's normal. With a
			// normal of (0, 1), a delta of (0.7, 0.4) becomes (0, 0.4).
			if (_normalLockTranslation) {
				_segment.calcNormal();
				Point2D.Double n = _segment.getNormal();
				double along = dx * n.x + dy * n.y;
				dx = n.x * along;
				dy = n.y * along;
			}
			// Rounding each axis means nothing moves until the mouse is at least half a cell from
			// _dragFrom.
			if (_instrument.peekGridSnapping()) {
				dx = Math.round(dx);
				dy = Math.round(dy);
			}
			if (dx != 0 || dy != 0) {
				_segment.getSegStart().setKnot(_segment.getSegStart().X() + dx, _segment.getSegStart().Y() + dy);
				// When start and end are the same knot it is moved once, not twice.
				if (_segment.getSegEnd() != _segment.getSegStart())
					_segment.getSegEnd().setKnot(_segment.getSegEnd().X() + dx, _segment.getSegEnd().Y() + dy);
				_dragFrom.setLocation(_dragFrom.x + dx, _dragFrom.y + dy);
				active.calcNormals();
				active.calcBounds();
				_segmentDragged = true;
				repaintMapView();
			}
			return;
		}

		// The band spans from the press point to the mouse, whichever way the drag goes.
		if (null != _band) {
			_band.setFrameFromDiagonal(_dragFrom, _wMouseAt);
			repaintInstrument();
			return;
		}

		PolySelection selection = _instrument.accessSelection();
		if (selection.isNoneSelected())
			return;
		double dx = _wMouseAt.x - _dragFrom.x;
		double dy = _wMouseAt.y - _dragFrom.y;
		// Snapping moves the draggable bounds' corner onto whole cells. For example, minX 2.3 with
		// dx 1.6 gives round(3.9) = 4, so tx = 1.7.
		if (_instrument.peekGridSnapping()) {
			// The draggable bounds' corner moves from grid corner to grid corner.
			Rectangle2D bounds = selection.getDraggableBounds();
			double tx = Math.round(bounds.getMinX() + dx) - bounds.getMinX();
			double ty = Math.round(bounds.getMinY() + dy) - bounds.getMinY();
			dx = tx;
			dy = ty;
		}
		if (dx == 0 && dy == 0)
			return;
		// Locked regions stay put while the others move, and the selection is still given the full
		// offset.
		for (Polygon polygon : selection.accessPolygons())
			if (!polygon.isTranslationLock())
				polygon.translateBy(dx, dy);
		selection.translateBy(new Point2D.Double(dx, dy));
		_dragFrom.setLocation(_dragFrom.x + dx, _dragFrom.y + dy);
		_polygonDragged = true;
		repaintMapView();
	}

	@Override
	public void leftRelease(MouseEvent me) {
		super.leftRelease(me);
		if (_drawing || null == accessMap())
			return;
		// The band only adds regions whose transformed bounds lie wholly inside it; it never
		// removes any.
		if (null != _band) {
			PolySelection selection = _instrument.accessSelection();
			for (Polygon polygon : accessMap().getFOWPolygons())
				if (_band.contains(polygon.getBoundsTransformed()) && !selection.contains(polygon))
					selection.add(polygon);
			_band = null;
		}
		// However many drag events moved things, the derived state is rebuilt once per gesture.
		if (_polygonDragged || _knotDragged || _segmentDragged)
			regionsChanged();
		_knotDragged = false;
		_segmentDragged = false;
		repaintMapView();
	}

	@Override
	public void rightRelease(MouseEvent me) {
		super.rightRelease(me);
		// In the drawing form a right click finishes the region; otherwise it drops the selection,
		// knot and segment.
		if (_drawing)
			finishDrawing();
		else {
			_instrument.clearSelection();
			_knot = null;
			dropSegment();
			repaintMapView();
		}
	}

	@Override
	public void mouseMove(MouseEvent me) {
		super.mouseMove(me);
		// Repaints only when an overlay follows the mouse: the drawing line to the cursor, or a
		// selected knot or segment.
		if (_drawing || null != _knot || null != _segment)
			repaintInstrument();
	}

	/**
	 * The frontmost region holding the point, or whose edge passes close to it.
	 */
	private Polygon findPolygon(Point2D.Double world) {
		DMMapModel map = accessMap();
		// List order decides the result, so regions at the front, where new and duplicated ones
		// are put, win. The cheap bounds test comes before the point-in-polygon test.
		for (Polygon polygon : map.getFOWPolygons())
			if (polygon.isPointInBounds(world.x, world.y) && polygon.isPointInPolygon(world.x, world.y))
				return polygon;
		// The second pass catches regions picked by an edge near the point, such as two-corner
		// wall lines, which enclose no area.
		for (Polygon polygon : map.getFOWPolygons())
			if (null != polygon.getSegmentUnderCursor(world, ppc()))
				return polygon;
		return null;
	}

	private void dropSegment() {
		if (null != _segment)
			_segment.deactivate();
		_segment = null;
	}

	// ================================================
	// drawing form

	private void pressDrawing() {
		Point2D.Double at = snapped(_wMouseAt, null);
		// Closing by click is possible only once three corners exist. A click within 8 view pixels
		// of the first corner finishes instead of adding, a distance measured on screen so it does
		// not change with zoom.
		if (_drawn.size() >= 3) {
			Point2D.Double first = _drawn.getFirst();
			Point2D.Double firstView = accessMapView().mapFromWorldToView(first);
			if (firstView.distance(_mouseAt.x, _mouseAt.y) <= 8.0) {
				finishDrawing();
				return;
			}
		}
		_drawn.add(at);
		repaintInstrument();
	}

	/**
	 * Turns the placed corners into a region at the front of the map's list and selects it.
	 */
	private void finishDrawing() {
		DMMapModel map = accessMap();
		// Fewer than two corners cannot form a region, so they are discarded.
		if (null == map || _drawn.size() < 2) {
			_drawn.clear();
			repaintInstrument();
			return;
		}
		// Knots are stored relative to the first corner. For example, corners (4,2), (7,2), (7,5)
		// become knots (0,0), (3,0), (3,3) with the region translated to (4,2).
		Point2D.Double origin = _drawn.getFirst();
		Polygon polygon = Polygon.instance();
		polygon.translateTo(origin.x, origin.y);
		for (Point2D.Double at : _drawn)
			polygon.addKnot(at.x - origin.x, at.y - origin.y, map);
		// Three or more corners make a closed mask; exactly two make an open wall that casts
		// shadow.
		if (_drawn.size() >= 3) {
			polygon.close();
			polygon.setType(Polygon.Types.MASK);
		} else {
			polygon.applyOpen(map);
			polygon.setType(Polygon.Types.WALL);
			polygon.setShadow(true);
		}
		// The number is the region count including the new one.
		polygon.setName("Region " + (map.getFOWPolygons().size() + 1));
		polygon.setGroup("Drawn");
		polygon.calcNormals();
		polygon.calcBounds();
		polygon.centerAnchor();
		// Putting the region at the front of the list makes findPolygon find it first.
		map.getFOWPolygons().addFirst(polygon);
		_drawn.clear();
		_instrument.clearSelection();
		_instrument.accessSelection().add(polygon);
		regionsChanged();
		repaintMapView();
	}

	// ================================================
	// keys

	@Override
	public boolean action(KeyStroke key) {
		// ModeBase gets the first chance at every key.
		if (super.action(key))
			return true;

		// The mode key cycles to paint mode from the drawing form and to visibility mode from the
		// manipulate form.
		if (key.equals(HotKeys.ksTOGGLE_MODE)) {
			setMode(_drawing ? _instrument.getPaintMode() : _instrument.getVisibilityMode());
			return true;
		}

		if (_drawing) {
			if (key.equals(HotKeys.ksENTER) || key.equals(HotKeys.ksSPACE)) {
				finishDrawing();
				return true;
			}
			// In the drawing form Backspace and Delete undo the last corner; any other key not
			// handled here returns false.
			if (key.equals(HotKeys.ksBACKSPACE) || key.equals(HotKeys.ksDELETE)) {
				if (!_drawn.isEmpty())
					_drawn.removeLast();
				repaintInstrument();
				return true;
			}
			return false;
		}

		DMMapModel map = accessMap();
		if (null == map)
			return false;
		PolySelection selection = _instrument.accessSelection();
		Polygon active = getActivePolygon();

		// Rotate, scale and unit-extend modes need an active region.
		if (key.equals(HotKeys.ksTOGGLE_ROTATION) && null != active) {
			setMode(_instrument.getRotateMode());
			return true;
		}
		if (key.equals(HotKeys.ksTOGGLE_SCALE) && null != active) {
			setMode(_instrument.getScaleMode());
			return true;
		}
		if (key.equals(HotKeys.ksTOGGLE_UNIT_EXTEND) && null != active) {
			setMode(_instrument.getUnitExtendMode());
			return true;
		}
		if (key.equals(HotKeys.ksNORMAL_LOCK)) {
			_normalLockTranslation = !_normalLockTranslation;
			return true;
		}
		if (key.equals(HotKeys.ksFORCE_MULTISELECT)) {
			_forceMultiSelect = !_forceMultiSelect;
			return true;
		}

		// Every key below needs a selection; without one the key is left unhandled.
		if (selection.isNoneSelected())
			return false;

		if (key.equals(HotKeys.ksDELETE) || key.equals(HotKeys.ksBACKSPACE)) {
			if (D20LF.Dlg.showConfirmation(accessMapView(), "Delete the " + selection.size() + " selected Region(s)?")) {
				// The selection, knot and segment are cleared because they may belong to the
				// removed regions.
				map.getFOWPolygons().removeAll(selection.accessPolygons());
				selection.clear();
				_knot = null;
				dropSegment();
				regionsChanged();
			}
		} else if (key.equals(HotKeys.ksDUPLICATE)) {
			List<Polygon> copies = new ArrayList<>();
			for (Polygon polygon : selection.accessPolygons()) {
				// Each copy is offset one cell diagonally, unlocked, and put at the front of the
				// list, and the copies replace the selection.
				Polygon copy = createDeepClone(polygon);
				copy.translateBy(1.0, 1.0);
				copy.setTranslationLock(false);
				copies.add(copy);
				map.getFOWPolygons().addFirst(copy);
			}
			selection.clear();
			selection.addAll(copies);
			regionsChanged();
		} else if (key.equals(HotKeys.ksPOLYGON_TYPE_CYCLE)) {
			for (Polygon polygon : selection.accessPolygons())
				polygon.setType(polygon.getType().next());
			regionsChanged();
		} else if (key.equals(HotKeys.ksCHANGE_ORIENTATION)) {
			for (Polygon polygon : selection.accessPolygons())
				polygon.reverseOrientation();
			// The selected segment is dropped rather than kept across the reversal.
			dropSegment();
			regionsChanged();
		} else if (key.equals(HotKeys.ksTOGGLE_VISIBILITY)) {
			for (Polygon polygon : selection.accessPolygons())
				polygon.setVisible(!polygon.isVisible());
			regionsChanged();
		} else if (key.equals(HotKeys.ksTOGGLE_LOCK)) {
			for (Polygon polygon : selection.accessPolygons())
				polygon.setTranslationLock(!polygon.isTranslationLock());
			regionsChanged();
		} else if (key.equals(HotKeys.ksTOGGLE_LABEL)) {
			for (Polygon polygon : selection.accessPolygons())
				polygon.setShowLabel(!polygon.isShowLabel());
			regionsChanged();
		} else if (key.equals(HotKeys.ksTOGGLE_PUBLIC)) {
			for (Polygon polygon : selection.accessPolygons())
				polygon.setPublicLabel(!polygon.isPublicLabel());
			regionsChanged();
		} else if (key.equals(HotKeys.ksFUSE_POLYGON)) {
			fuseSelection(map, selection);
		} else if (!editActive(key, map, active))
			return false;

		// One repaint serves every branch above that handled the key.
		repaintMapView();
		return true;
	}

	/**
	 * The keys that work on the active region's knot or segment.
	 */
	private boolean editActive(KeyStroke key, DMMapModel map, Polygon active) {
		// Without an active region none of these keys apply.
		if (null == active)
			return false;
		if (key.equals(HotKeys.ksDELETE_KNOT)) {
			// The knot is forgotten only when deleteKnot reports success.
			if (null != _knot && active.deleteKnot(_knot)) {
				_knot = null;
				regionsChanged();
			}
		} else if (key.equals(HotKeys.ksSPLIT_POLYGON)) {
			// Splits between the selected knot and the knot under the mouse. The new region is
			// inserted just after the active one in the list.
			Knot other = active.getKnotUnderCursor(_wMouseAt, ppc());
			Polygon split = (null == _knot || null == other) ? null : active.splitAlong(_knot, other, map);
			if (null != split) {
				map.getFOWPolygons().add(map.getFOWPolygons().indexOf(active) + 1, split);
				_knot = null;
				regionsChanged();
			}
		} else if (null == _segment) {
			return false;
		} else if (key.equals(HotKeys.ksSPLIT_SEGMENT)) {
			Point2D.Double mid = new Point2D.Double();
			MathUtilities.findMidPointOfSegment(_segment.peekStartPoint(), _segment.peekEndPoint(), mid);
			// The knot created at the midpoint becomes the selected knot.
			_knot = active.splitSegment(_segment, mid, map);
			dropSegment();
			regionsChanged();
		} else if (key.equals(HotKeys.ksSPLIT_SEGMENT_AT)) {
			// The mouse is brought into local space and then clamped onto the segment before
			// splitting.
			Point2D.Double local = active.worldToLocalSpace(_wMouseAt.x, _wMouseAt.y);
			_knot = active.splitSegment(_segment, closestOnSegment(_segment, local), map);
			dropSegment();
			regionsChanged();
		} else if (key.equals(HotKeys.ksDELETE_SEGMENT)) {
			// The segment is dropped only when collapsing succeeded.
			if (active.collapseSegment(_segment)) {
				dropSegment();
				regionsChanged();
			}
		} else if (key.equals(HotKeys.ksEXTEND_SEGMENT)) {
			// The extruded segment, one cell out, becomes the selected one when extrudeSegment
			// returns one.
			Segment extruded = active.extrudeSegment(_segment, 1.0, map);
			dropSegment();
			_segment = extruded;
			if (null != _segment)
				_segment.activate();
			regionsChanged();
		} else if (key.equals(ksTOGGLE_OPAQUE)) {
			_segment.toggleOpaque();
			regionsChanged();
		} else
			return false;
		return true;
	}

	/**
	 * Projects p onto the segment as t = (p - a)·(b - a) / |b - a|², clamped to [0.05, 0.95] so
	 * the split never lands on an endpoint. For example, a (0,0), b (10,0) and p (12,3) give t =
	 * 1.2, clamped to 0.95, so the point is (9.5, 0). A zero-length segment gives t = 0, clamped
	 * to 0.05, which is still a.
	 */
	private static Point2D.Double closestOnSegment(Segment segment, Point2D.Double p) {
		Point2D.Double a = segment.peekStartPoint();
		Point2D.Double b = segment.peekEndPoint();
		double dx = b.x - a.x;
		double dy = b.y - a.y;
		double length2 = dx * dx + dy * dy;
		double t = (length2 == 0.0) ? 0.0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / length2;
		t = Math.max(0.05, Math.min(0.95, t));
		return new Point2D.Double(a.x + t * dx, a.y + t * dy);
	}

	/**
	 * Replaces the selected regions by the outline of their union, named after the first.
	 */
	private void fuseSelection(DMMapModel map, PolySelection selection) {
		// Fusing needs at least two selected regions.
		if (!selection.isMoreThanOnePolygonSelected())
			return;
		Area union = new Area();
		for (Polygon polygon : selection.accessPolygons())
			union.add(new Area(GenericMapView.normalize(polygon)));
		List<Polygon> fused = GenericMapView.buildPolygonsFromArea(union, map);
		// An empty union leaves the map and the selection untouched.
		if (fused.isEmpty())
			return;
		Polygon first = selection.getFirst();
		// The fused outlines go where the first selected region was, or at the front if it is not
		// in the list.
		int at = Math.max(0, map.getFOWPolygons().indexOf(first));
		map.getFOWPolygons().removeAll(selection.accessPolygons());
		for (Polygon polygon : fused) {
			polygon.setName(first.getName());
			polygon.setGroup(first.getGroup());
			polygon.setType(first.getType());
			polygon.setVisible(first.isVisible());
			polygon.setShadow(first.isShadow());
			// Each outline takes the first region's name, group, type, visibility and shadow. Each
			// is inserted at the same index, so later outlines end up before earlier ones; the
			// index is capped at the list size because the removal may have shortened the list.
			map.getFOWPolygons().add(Math.min(at, map.getFOWPolygons().size()), polygon);
		}
		selection.clear();
		selection.addAll(fused);
		regionsChanged();
	}

	/**
	 * After regions change: the uncovered space is worked out again and the table refreshed.
	 */
	protected void regionsChanged() {
		DMMapModel map = accessMap();
		// Negative space is reset only when a map is present, but the table is refreshed either
		// way.
		if (null != map)
			map.resetNegativeSpace();
		_instrument._console.refreshTable();
	}

	// ================================================
	// drawing

	@Override
	public void draw(Graphics2D g2) {
		DMMapView view = accessMapView();
		// The caller's stroke is saved so it can be restored after the thicker strokes below.
		Stroke stroke = g2.getStroke();

		if (_drawing) {
			// With no corners yet, only the snapping ring is shown.
			if (_drawn.isEmpty()) {
				if (_instrument.peekGridSnapping())
					drawGridSnappingRing(g2);
				return;
			}
			GeneralPath path = new GeneralPath();
			boolean first = true;
			for (Point2D.Double at : _drawn) {
				Point2D.Double v = view.mapFromWorldToView(at);
				if (first)
					path.moveTo(v.x, v.y);
				else
					path.lineTo(v.x, v.y);
				first = false;
			}
			// The path ends with a line to where the next corner would snap.
			if (null != _mouseAt) {
				Point2D.Double next = view.mapFromWorldToView(snapped(_wMouseAt, null));
				path.lineTo(next.x, next.y);
			}
			// The same path is drawn twice, a dark stroke then a light one over it.
			g2.setStroke(MapInstrument_FogOfWar.BOUNDS_STROKE);
			g2.setColor(_darkAntColor);
			g2.draw(path);
			g2.setStroke(MapInstrument_FogOfWar.BOUNDS_STROKE2);
			g2.setColor(_lightAntColor);
			g2.draw(path);
			g2.setStroke(stroke);
			return;
		}

		PolySelection selection = _instrument.accessSelection();
		for (Polygon polygon : selection.accessPolygons())
			drawPolygon(g2, _translucent, _lightColorEdit, polygon);

		if (!selection.isNoneSelected()) {
			// The selection's world bounds are converted corner by corner to view space before
			// framing.
			Rectangle2D bounds = selection.getBounds();
			Point2D.Double from = view.mapFromWorldToView(new Point2D.Double(bounds.getMinX(), bounds.getMinY()));
			Point2D.Double to = view.mapFromWorldToView(new Point2D.Double(bounds.getMaxX(), bounds.getMaxY()));
			Rectangle2D viewBounds = new Rectangle2D.Double();
			viewBounds.setFrameFromDiagonal(from, to);
			drawBounds(g2, viewBounds, _darkColor, _lightColor, null);
		}

		Polygon active = getActivePolygon();
		// Knots are drawn as 7-pixel squares centred on each corner, the selected knot in the
		// highlight colour.
		if (null != active && selection.isSinglePolygonSelected()) {
			for (Knot knot : active.getKnots()) {
				Point2D.Double at = view.mapFromWorldToView(active.localToWorldSpace(knot.X(), knot.Y()));
				g2.setColor(knot == _knot ? _activeSegmentHighlightColor : _lightColor);
				g2.fillRect((int) at.x - 3, (int) at.y - 3, 7, 7);
				g2.setColor(_darkColor);
				g2.drawRect((int) at.x - 3, (int) at.y - 3, 7, 7);
			}
			if (null != _segment) {
				Point2D.Double a = view.mapFromWorldToView(active.localToWorldSpace(_segment.peekStartPoint().x, _segment.peekStartPoint().y));
				Point2D.Double b = view.mapFromWorldToView(active.localToWorldSpace(_segment.peekEndPoint().x, _segment.peekEndPoint().y));
				g2.setStroke(_segmentStrokeActive);
				// The selected segment is green when opaque and red otherwise.
				g2.setColor(_segment.isOpaque() ? _activeSegmentHighlightColor : _invalidSegmentHighlightColor);
				g2.drawLine((int) a.x, (int) a.y, (int) b.x, (int) b.y);
				g2.setStroke(stroke);
			}
		}

		if (null != _band) {
			Point2D.Double from = view.mapFromWorldToView(new Point2D.Double(_band.getMinX(), _band.getMinY()));
			Point2D.Double to = view.mapFromWorldToView(new Point2D.Double(_band.getMaxX(), _band.getMaxY()));
			Rectangle2D viewBand = new Rectangle2D.Double();
			viewBand.setFrameFromDiagonal(from, to);
			drawBounds(g2, viewBand, _darkAntColor, _lightAntColor, _translucent);
		}

		// The ring shows only while a press is in progress with grid snapping on.
		if (_instrument.peekGridSnapping() && isLeftPressed())
			drawGridSnappingRing(g2);
	}

	// ================================================
	// console

	@Override
	public JComponent buildConsole() {
		JComponent area = LAF.Area.clear(new FlowLayout(FlowLayout.LEFT, 4, 4));
		// The drawing form offers Finish and Discard for the corners placed so far; the manipulate
		// form offers Deselect and Select All.
		if (_drawing) {
			area.add(LAF.Button.common(new AbstractAction("Finish") {
				@Override
				public void actionPerformed(ActionEvent ae) {
					finishDrawing();
				}
			}));
			area.add(LAF.Button.common(new AbstractAction("Discard") {
				@Override
				public void actionPerformed(ActionEvent ae) {
					_drawn.clear();
					repaintInstrument();
				}
			}));
		} else {
			area.add(LAF.Button.common(new AbstractAction("Deselect") {
				@Override
				public void actionPerformed(ActionEvent ae) {
					_instrument.clearSelection();
					_knot = null;
					dropSegment();
					repaintMapView();
				}
			}));
			area.add(LAF.Button.common(new AbstractAction("Select All") {
				@Override
				public void actionPerformed(ActionEvent ae) {
					if (null == accessMap())
						return;
					_instrument.clearSelection();
					_instrument.accessSelection().addAll(accessMap().getFOWPolygons());
					repaintMapView();
				}
			}));
		}
		JComponent wrap = LAF.Area.clear(new BorderLayout());
		wrap.add(area, BorderLayout.NORTH);
		return wrap;
	}
}
